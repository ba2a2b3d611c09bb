/*
 * Stand-in for Unity's SCAR adapter base (the Unity Ads SDK is not served): holds the signals
 * collector that each versioned adapter sets.
 */
package com.unity3d.scar.adapter.common;

import android.content.Context;

import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;
import com.unity3d.scar.adapter.common.signals.ISignalsCollector;

public abstract class ScarAdapterBase {
    protected ISignalsCollector _signalCollector;

    public ScarAdapterBase(IAdsErrorHandler errorHandler) {
    }

    public abstract void loadInterstitialAd(Context context, ScarAdMetadata scarAdMetadata,
                                            IScarInterstitialAdListenerWrapper adListenerWrapper);

    public abstract void loadRewardedAd(Context context, ScarAdMetadata scarAdMetadata,
                                        IScarRewardedAdListenerWrapper rewardedAdListenerWrapper);
}
