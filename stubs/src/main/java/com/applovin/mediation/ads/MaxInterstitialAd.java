/*
 * Stand-in for an AppLovin MAX interstitial ad (the ad SDK is not served and its servers are not
 * reached here). It loads nothing: it is ready once loaded, "shows" by logging that it was shown
 * and then reports itself closed.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MaxInterstitialAd {
    public interface Listener {
        void onAdHidden();
    }

    private final String adUnitId;
    private Listener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        Log.i("AppLovinSdk", "Interstitial " + adUnitId + " shown");
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onAdHidden);
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
