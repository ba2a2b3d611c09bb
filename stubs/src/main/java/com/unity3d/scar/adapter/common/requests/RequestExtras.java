/* Stand-in for Unity's SCAR request extras (the Unity Ads SDK is not served): carries the adapter version. */
package com.unity3d.scar.adapter.common.requests;

import android.os.Bundle;

public class RequestExtras {
    private final String version;

    public RequestExtras(String version) {
        this.version = version;
    }

    public Bundle getExtras() {
        Bundle extras = new Bundle();
        extras.putString("adapter_version", version);
        return extras;
    }
}
