/*
 * Robolectric tests for the settings list. The screen is reached by clicking the settings button
 * on the main screen and starting the activity from the intent that click sent. Helpers read a
 * row's displayed value from its adapter item, and they click a row to get the next intent it
 * starts. The tests change shared state, such as audio files on disk, cached product details and
 * purchase updates. They then check the row values, dialogs, toasts and intents that result.
 */
package ani.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import ani.edu.AppTestBase;
import ani.edu.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import core.AdManager;
import core.AppGlobals;

import java.io.File;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestBase {

    /**
     * Goes through the main screen so the settings activity receives the same intent the button
     * sends, using the inherited started helper.
     */
    private SettingActivity openSettings() {
        MainActivity main = startMain();
        main.findViewById(R.id.BottomSettingButton).performClick();
        return started(main, SettingActivity.class);
    }

    private static ListView list(SettingActivity settings) {
        return settings.findViewById(R.id.listSetting);
    }

    private static String value(SettingActivity settings, int row) {
        return ((SettingActivity.SettingItem) list(settings).getAdapter().getItem(row)).value;
    }

    /**
     * getNextStartedActivity gives null when the click started nothing.
     */
    private static Intent clickRow(SettingActivity settings, int row) {
        shadowOf(list(settings)).performItemClick(row);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void storageShowsTheAudioSizeAndIsFreedAfterAsking() throws Exception {
        startMain();
        // A 2048-byte file inside a subfolder shows as "2 KB", so the size includes nested
        // folders.
        FileUtils.writeByteArrayToFile(new File(AppGlobals.audioPath + "Easy/a.mp3"), new byte[2048]);
        SettingActivity settings = openSettings();
        assertEquals("2 KB", value(settings, 0));
        clickRow(settings, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog deletes the audio, and idling the main looper lets the posted
        // refresh run before the value is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0 bytes", value(settings, 0));
        assertEquals(0, new File(AppGlobals.audioPath).list().length);
    }

    @Test
    public void removeAdsShowsThePriceFromBillingThenTheCacheThenTheDefault() {
        // With no product details the row shows the default price; once removeads details are set
        // it shows their price, and after they are cleared it keeps the last price seen, so the
        // order of these checks matters.
        assertEquals("$4.5", value(openSettings(), 2));
        AppGlobals.getInstance().skuDetailsList = Collections.singletonList(
                newSkuDetails("{\"productId\":\"removeads\",\"type\":\"inapp\",\"price\":\"$1.99\"}"));
        assertEquals("$1.99", value(openSettings(), 2));
        AppGlobals.getInstance().skuDetailsList = null;
        assertEquals("$1.99", value(openSettings(), 2));
    }

    /**
     * Turns the checked JSONException into an AssertionError so the helper can be used inline, and
     * bad JSON fails the test.
     */
    private static SkuDetails newSkuDetails(String json) {
        try {
            return new SkuDetails(json);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void purchaseStaysUnpaidWithoutBillingAndOnlyAReportedPurchaseRemovesAds() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.BottomSettingButton).performClick();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SettingActivity settings = controller.get();
        // The click only shows a toast, and ads stay enabled.
        clickRow(settings, 2);
        assertEquals("Purchase is not available now. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(AdManager.adsDisabled);

        // A purchase passed to onPurchasesUpdated with response OK is expected to set
        // AdManager.adsDisabled.
        Purchase purchase = new Purchase("{\"productId\":\"removeads\",\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        AppGlobals.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        assertTrue(AdManager.adsDisabled);
        // Pausing and resuming is expected to refresh the list, so the row shows a check mark.
        controller.pause().resume();
        assertEquals("\u2714", value(settings, 2));
    }

    @Test
    public void linksShareEmailVersionSpacersAndBack() {
        SettingActivity settings = openSettings();
        String store = "https://play.google.com/store/apps/details?id=ani.edu";
        // With activity checking on, startActivity needs something that resolves the intent, so a
        // browser entry is registered for the store link before row 4 is clicked, and checking is
        // turned off again afterwards.
        shadowOf(settings.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(store));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(store, clickRow(settings, 4).getDataString());
        shadowOf(settings.getApplication()).checkActivities(false);

        // Rows 5 and 8 start chooser intents, so the share and email intents are read from
        // EXTRA_INTENT.
        Intent share = clickRow(settings, 5).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("English Lessons", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://more-apps.example/get_moreapp.php?package=ani.edu", clickRow(settings, 6).getDataString());
        Intent email = clickRow(settings, 8).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@apps.example", email.getData().getSchemeSpecificPart());
        assertEquals("2.15.0", value(settings, 9));

        // Row 1 is a disabled spacer row.
        assertFalse(list(settings).getAdapter().isEnabled(1));
        settings.findViewById(R.id.imgBack).performClick();
        assertTrue(settings.isFinishing());
    }
}
