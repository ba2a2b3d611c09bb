package core;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

/**
 * Interstitial ads through the AppLovin MAX network. Nothing is loaded or shown while adsDisabled.
 */
public final class AdManager
{
    private static final String INTERSTITIAL_UNIT = "interstitial";

    public static boolean adsDisabled;
    private static MaxInterstitialAd interstitial;
    private static Activity interstitialActivity;

    /** Told when the interstitial closes, or at once when none is shown. */
    public static class AdListener
    {
        public void onAdClosed()
        {
        }
    }

    /** Starts the ad network and then loads an interstitial for the activity. */
    public static void initialize(Activity activity)
    {
        initialize(activity, () -> loadAds(activity));
    }

    public static void initialize(Activity activity, Runnable onInitialized)
    {
        if (!adsDisabled) AppLovinSdk.initialize(activity, onInitialized);
    }

    public static void loadAds(Activity activity)
    {
        if (adsDisabled) return;
        if (interstitial != null) interstitial.destroy();
        interstitial = new MaxInterstitialAd(INTERSTITIAL_UNIT, activity);
        interstitialActivity = activity;
        interstitial.loadAd();
    }

    /** Shows the loaded interstitial, then loads the next one once it closes. */
    public static void showInterstitial(Activity activity, AdListener listener)
    {
        if (adsDisabled || interstitial == null || !interstitial.isReady())
        {
            listener.onAdClosed();
            return;
        }
        interstitial.setListener(() ->
        {
            listener.onAdClosed();
            if (!activity.isFinishing()) loadAds(activity);
        });
        interstitial.showAd();
    }

    public static void destroy(Activity activity)
    {
        if (interstitial != null && interstitialActivity == activity)
        {
            interstitial.destroy();
            interstitial = null;
            interstitialActivity = null;
        }
    }
}
