package core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.widget.Toast;

import ani.edu.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * State shared by the screens (database, audio folder, server, download tasks), the ad-removal
 * purchase through Google Play Billing, and small helpers for time, paths and translation text.
 */
public class AppGlobals implements PurchasesUpdatedListener
{
    private static final String REMOVE_ADS = "removeads";
    private static AppGlobals instance;

    public static SQLiteDatabase database;
    /** The folder downloaded audio is kept in, ending with "/". */
    public static String audioPath;
    /** The media and translation server. */
    public static String serverUrl;
    /** The running audio downloads. */
    public static List<AudioDownloadTask> audioTasks;

    /** Billing details of "removeads", null until billing answers. */
    public List<SkuDetails> skuDetailsList;
    private BillingClient billingClient;
    private List<String> languageNames = new ArrayList<>();
    private List<String> languageCodes = new ArrayList<>();

    public static AppGlobals getInstance()
    {
        if (instance == null) instance = new AppGlobals();
        return instance;
    }

    /**
     * Connects to Google Play Billing, fetches the "removeads" details and disables ads when that
     * purchase is owned.
     */
    public void init(Activity activity)
    {
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this).enablePendingPurchases().build();
        if (billingClient.isReady()) return;
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult result)
            {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(REMOVE_ADS))
                        .setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, (r, list) ->
                {
                    if (r.getResponseCode() == BillingClient.BillingResponseCode.OK) skuDetailsList = list;
                });
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, purchases) -> onPurchasesUpdated(r, purchases));
            }

            @Override
            public void onBillingServiceDisconnected()
            {
            }
        });
    }

    /** Owned "removeads" purchases disable ads; new ones are acknowledged. */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        for (Purchase purchase : purchases)
        {
            if (!purchase.getSkus().contains(REMOVE_ADS) || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;
            AdManager.adsDisabled = true;
            if (!purchase.isAcknowledged())
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
        }
    }

    public void purchaseRemoveAds(Activity activity)
    {
        SkuDetails details = null;
        if (skuDetailsList != null)
            for (SkuDetails skuDetails : skuDetailsList)
                if (REMOVE_ADS.equals(skuDetails.getSku())) details = skuDetails;
        if (details == null || billingClient == null || !billingClient.isReady())
        {
            Toast.makeText(activity, "Purchase is not available now. Please try again later.", Toast.LENGTH_SHORT).show();
            init(activity);
            return;
        }
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    /**
     * Makes sure the lesson database is in place and can be read, and records ValidData. A copy
     * that cannot be read is deleted, so the next start copies it again from assets.
     */
    public boolean validateData(Activity activity)
    {
        SQLiteDatabase db = null;
        boolean valid = false;
        try
        {
            SQLiteDatabase.loadLibs(activity);
            db = DatabaseOpener.open(activity, "Data.db").getDatabase();
            Cursor cursor = db.rawQuery("SELECT count(*) FROM tblData", null);
            valid = cursor.moveToFirst() && cursor.getInt(0) > 0;
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (db != null) db.close();
        if (valid) activity.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE).edit().putBoolean("ValidData", true).apply();
        else activity.deleteDatabase("Data.db");
        return valid;
    }

    /** Reads the translation languages: names and codes in the same order. */
    public void prepare(Activity activity)
    {
        languageNames = Arrays.asList(activity.getResources().getStringArray(R.array.language_names));
        languageCodes = Arrays.asList(activity.getResources().getStringArray(R.array.language_codes));
    }

    public List<String> getLanguageList(boolean codes)
    {
        return new ArrayList<>(codes ? languageCodes : languageNames);
    }

    /** Phones stay in portrait; tablets follow the device. */
    public static int getScreenOrientation(Activity activity)
    {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The position in ms at a progress percentage of the duration. */
    public static int seekPosition(int percent, int totalDuration)
    {
        return (int) ((long) totalDuration * percent / 100);
    }

    /** Progress as a percentage, 0 while the duration is unknown. */
    public static int progressPercent(long current, long total)
    {
        return total <= 0 ? 0 : (int) Math.min(100, current * 100 / total);
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long millis)
    {
        long seconds = Math.max(0, millis) / 1000;
        if (seconds >= 3600)
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Joins two path parts with a single "/". */
    public static String joinPath(String base, String path)
    {
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        if (path.startsWith("/")) path = path.substring(1);
        return base + "/" + path;
    }

    /** The script's HTML as plain text: one line for each line shown, blank lines left out. */
    @SuppressWarnings("deprecation")
    public static String prepareTranslationText(String content)
    {
        StringBuilder text = new StringBuilder();
        for (String line : Html.fromHtml(content).toString().split("\n"))
        {
            if (!line.trim().isEmpty()) text.append(line.trim()).append('\n');
        }
        return text.toString().trim();
    }

    public static Translator translator()
    {
        return new Translator();
    }
}
