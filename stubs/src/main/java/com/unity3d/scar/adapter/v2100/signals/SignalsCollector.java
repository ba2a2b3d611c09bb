/* Stand-in for Unity's SCAR signals collector (the Unity Ads SDK is not served): collects through the factory's requests. */
package com.unity3d.scar.adapter.v2100.signals;

import android.os.Bundle;

import com.unity3d.scar.adapter.common.signals.ISignalsCollector;
import com.unity3d.scar.adapter.v2100.requests.AdRequestFactory;

public class SignalsCollector implements ISignalsCollector {
    private final AdRequestFactory adRequestFactory;

    public SignalsCollector(AdRequestFactory adRequestFactory) {
        this.adRequestFactory = adRequestFactory;
    }

    @Override
    public Bundle collectSignals() {
        return adRequestFactory.buildAdRequest();
    }
}
