/*
 * Stand-in for the AppLovin MAX ad network's start-up (the ad SDK is not served and its servers
 * are not reached here). Nothing goes over the network: the network is ready at once.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    /** Tells onInitialized, on the main thread, that the network is ready. */
    public static void initialize(Context context, Runnable onInitialized) {
        if (onInitialized != null) new Handler(Looper.getMainLooper()).post(onInitialized);
    }
}
