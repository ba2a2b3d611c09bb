/*
 * Adapter for one SCAR version that wires request building and signal collection together. The
 * constructor wraps the given version string in RequestExtras, builds one AdRequestFactory from
 * it, and hands that factory to a SignalsCollector stored in the inherited _signalCollector field.
 * The interstitial and rewarded load overrides each take a context, ad metadata and a listener
 * wrapper.
 */
package com.unity3d.scar.adapter.v2100;

import android.content.Context;

import com.unity3d.scar.adapter.common.IAdsErrorHandler;
import com.unity3d.scar.adapter.common.IScarInterstitialAdListenerWrapper;
import com.unity3d.scar.adapter.common.IScarRewardedAdListenerWrapper;
import com.unity3d.scar.adapter.common.ScarAdapterBase;
import com.unity3d.scar.adapter.common.requests.RequestExtras;
import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;
import com.unity3d.scar.adapter.v2100.requests.AdRequestFactory;
import com.unity3d.scar.adapter.v2100.signals.SignalsCollector;

public class ScarAdapter extends ScarAdapterBase {

    private AdRequestFactory _adRequestFactory;

    public ScarAdapter(IAdsErrorHandler errorHandler, String gmAdapterVersion) {
        super(errorHandler);

        _adRequestFactory = new AdRequestFactory(new RequestExtras(gmAdapterVersion));

        // Passing the same factory means signal collection builds its requests with the same
        // version extras.
        _signalCollector = new SignalsCollector(_adRequestFactory);
    }

    @Override
    public void loadInterstitialAd(
            Context context,
            ScarAdMetadata scarAdMetadata,


            IScarInterstitialAdListenerWrapper adListenerWrapper) {

    }

    @Override
    public void loadRewardedAd(
            Context context,
            ScarAdMetadata scarAdMetadata,

            IScarRewardedAdListenerWrapper rewardedAdListenerWrapper) {

    }

}
