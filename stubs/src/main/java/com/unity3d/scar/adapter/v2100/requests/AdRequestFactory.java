/* Stand-in for Unity's SCAR ad request factory (the Unity Ads SDK is not served): builds requests with its extras. */
package com.unity3d.scar.adapter.v2100.requests;

import android.os.Bundle;

import com.unity3d.scar.adapter.common.requests.RequestExtras;

public class AdRequestFactory {
    private final RequestExtras requestExtras;

    public AdRequestFactory(RequestExtras requestExtras) {
        this.requestExtras = requestExtras;
    }

    /** The extras of a new ad request. */
    public Bundle buildAdRequest() {
        return requestExtras.getExtras();
    }
}
