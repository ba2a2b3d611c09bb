/*
 * Settings screen shown as a ListView of SettingItem rows: storage used, remove ads, rate, share,
 * more apps, email support and version. Separator rows with icon 0 are disabled. Clicks are
 * dispatched by the row's icon resource, not by its position. The remove-ads price comes from the
 * billing SKU details when they are loaded and is cached in preferences. Otherwise the cached
 * value or a default is used. The storage row clears the audio folder after confirmation and shows
 * the new size.
 */
package ani.edu.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ani.edu.R;

import com.android.billingclient.api.SkuDetails;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import core.AppGlobals;
import core.AdManager;
import core.TouchFeedbackListener;

import org.apache.commons.io.FileUtils;

public class SettingActivity extends AppCompatActivity
{
    ImageButton Back;
    ListView listSetting;
    /**
     * Row order is relied on elsewhere: index 0 is the storage row (cleanData) and index 2 is the
     * remove-ads row (onResume).
     */
    ArrayList<SettingItem> m_settings = new ArrayList<SettingItem>();
    SettingAdapter m_adapter;
    /**
     * Holds this activity for the anonymous click listener, which passes it to purchaseRemoveAds.
     */
    Activity mActivity;

    private void Initializer()
    {
        listSetting = findViewById(R.id.listSetting);
        Back = findViewById(R.id.imgBack);
        Back.setOnTouchListener(new TouchFeedbackListener());
    }

    /**
     * Asks for confirmation, then empties the audio folder and refreshes the storage row.
     */
    public void cleanData()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(SettingActivity.this).create();
        alertDialog.setMessage("Do you want delete all data?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                (dialog, which) ->
                {
                    File audioDir = new File(AppGlobals.audioPath);
                    try
                    {
                        // cleanDirectory deletes the folder's contents but keeps the folder. A
                        // failure, such as a missing folder, is logged, and the size is still
                        // recomputed.
                        FileUtils.cleanDirectory(audioDir);
                    }
                    catch (Exception ex)
                    {
                        Log.e("cleanDirectory", ex.getMessage());
                        ex.printStackTrace();
                    }
                    // The size stays 0 when the folder does not exist, which displays as "0
                    // bytes".
                    long size = 0;
                    if (audioDir.exists())
                    {
                        size = FileUtils.sizeOfDirectory(audioDir);
                    }
                    m_settings.get(0).value = FileUtils.byteCountToDisplaySize(size);
                    m_adapter.notifyDataSetChanged();
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                (dialog, which) ->
                {
                    dialog.dismiss();
                });
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setRequestedOrientation(AppGlobals.getScreenOrientation(this));
        mActivity = this;
        Initializer();
        // Fallback price when nothing has been cached under "removeads".
        String price = "$4.5";
        AppGlobals mAppGlobals = AppGlobals.getInstance();
        SharedPreferences settings = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        String selfPrice = settings.getString("removeads", price);

        // Runs only while ads are on and the SKU list is loaded. Every SKU overwrites price, but
        // only the "removeads" entry is cached and shown.
        if(!AdManager.adsDisabled)
            if (mAppGlobals.skuDetailsList != null)
            {
                for (SkuDetails skuDetails : mAppGlobals.skuDetailsList)
                {
                    String sku = skuDetails.getSku();
                    price = skuDetails.getPrice();
                    if (sku.equals("removeads"))
                    {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("removeads", price);
                        editor.apply();
                        selfPrice = price;
                    }
                }
            }

        long size = 0;
        File audioDir = new File(AppGlobals.audioPath);
        if (audioDir.exists())
        {
            size = FileUtils.sizeOfDirectory(audioDir);
        }
        // byteCountToDisplaySize rounds down to whole units: 2,500,000 bytes is about 2.38 MB and
        // shows as "2 MB".
        String audioDataSize = FileUtils.byteCountToDisplaySize(size);

        m_settings.add(new SettingItem(R.drawable.storageiconb, "Storage used", audioDataSize));
        // Rows with icon 0 act as separators. The adapter draws them as thin bars and disables
        // them.
        m_settings.add(new SettingItem(0, "", ""));
        // Once ads are disabled, the row shows a check mark instead of a price.
        if(AdManager.adsDisabled)
            m_settings.add(new SettingItem(R.drawable.adremover,  "Remove Ads", "✔"));
        else
            m_settings.add(new SettingItem(R.drawable.adremover,  "Remove Ads", selfPrice));
        m_settings.add(new SettingItem(0, "", ""));
        m_settings.add(new SettingItem(R.drawable.rateplaystore,"Rate/review app", ""));
        m_settings.add(new SettingItem(R.drawable.share,        "Share app", ""));
        m_settings.add(new SettingItem(R.drawable.moreapp,      "More apps ...", ""));
        m_settings.add(new SettingItem(0, "", ""));
        m_settings.add(new SettingItem(R.drawable.email,        "Email support", ""));
        m_settings.add(new SettingItem(R.drawable.versioncontrol,"Version", "2.15.0"));

        m_adapter = new SettingAdapter(this, R.layout.listsetting_item, m_settings);
        listSetting.setAdapter(m_adapter);

        listSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each icon appears on only one row, so at most one branch runs per click.
                // Separator rows never reach here, because isEnabled returns false for them.
                if (m_settings.get(position).icon == R.drawable.storageiconb) cleanData();
                if (m_settings.get(position).icon == R.drawable.rateplaystore)
                {
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // market: link. The catch then opens the web store page instead.
                    try {
                        startActivitySafely(SettingActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe)
                    {
                        startActivitySafely(SettingActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
                if (m_settings.get(position).icon == R.drawable.share)
                {
                    // Shares the store link as plain text through a chooser, with the app name as
                    // the subject.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());

                    startActivitySafely(SettingActivity.this, Intent.createChooser(sendIntent, "Share..."));
                }
                if (m_settings.get(position).icon == R.drawable.moreapp)
                {
                    startActivitySafely(SettingActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://more-apps.example/get_moreapp.php?package=" + getPackageName())));
                }
                if (m_settings.get(position).icon == R.drawable.adremover)
                {
                    // A purchase is started only while ads are still on.
                    if (!AdManager.adsDisabled) AppGlobals.getInstance().purchaseRemoveAds(mActivity);
                }
                if (m_settings.get(position).icon == R.drawable.email)
                {
                    // The mailto: scheme limits the chooser to email apps.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@apps.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    startActivitySafely(SettingActivity.this, Intent.createChooser(emailIntent, "Choose an Email client :"));
                }
            }

            // Logs the call and starts the activity unless the intent is null.
            public static void startActivitySafely(Activity activity, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                activity.startActivity(intent);
            }
       });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Index 2 is the remove-ads row. When ads were disabled while the screen was away, its
        // value switches to the check mark. The row is then redrawn, but only if it actually
        // changed.
        if (AdManager.adsDisabled && !m_settings.get(2).value.equalsIgnoreCase("\u2714"))
        {
            m_settings.get(2).value = "\u2714";
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * One row of the settings list. An icon of 0 marks a separator, and the icon also decides what
     * a click does.
     */
    public class SettingItem
    {
        public int icon;
        public String title;
        public String value;

        public SettingItem(int icon, String title, String value)
        {
            this.icon = icon;
            this.title = title;
            this.value = value;
        }
    }

    private class SettingAdapter extends ArrayAdapter<SettingItem>
    {

        Context context;
        private List<SettingItem> items;
        private int layoutResourceId;

        /**
         * Separator rows, with icon 0, cannot be clicked or selected.
         */
        @Override
        public boolean isEnabled(int pos) {
            return (items.get(pos).icon != 0);
        }

        public SettingAdapter(Context context, int layoutResourceId, List<SettingItem> items)
        {
            super(context, layoutResourceId, items);
            this.items = items;
            this.layoutResourceId = layoutResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The cast relies on the adapter being built with an Activity as its context, which
            // onCreate does.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Each call inflates a new row, so the height and background set for separator rows
            // never carry over to other rows.
            View row = inflater.inflate(layoutResourceId, parent, false);

            SettingItem item = items.get(position);
            ImageView image = row.findViewById(R.id.lst_ImageSetting);
            TextView txtTitle = row.findViewById(R.id.txtTitle);
            TextView txtValue = row.findViewById(R.id.txtValue);
            RadioGroup rgSetting = row.findViewById(R.id.rgSetting);

            // All three views start visible. Only separator rows hide them.
            image.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.VISIBLE);
            txtValue.setVisibility(View.VISIBLE);
            if (item.icon == 0)
            {
                // Separator rows are 40 pixels high and show only the gradient background.
                ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
                layoutParams.height = 40;
                row.setLayoutParams(layoutParams);
                row.setBackgroundResource(R.drawable.gradientlesson_singleitem);
                image.setVisibility(View.GONE);
                txtTitle.setVisibility(View.GONE);
                txtValue.setVisibility(View.GONE);
            }
            else
            {
                image.setImageResource(item.icon);
                txtTitle.setText(item.title);
                txtValue.setText(item.value);

            }
            // The radio group is hidden on every row.
            rgSetting.setVisibility(View.INVISIBLE);
            return row;
        }
    }

    /**
     * Closes the screen. The View parameter lets it act as a click handler.
     */
    public void finish(View view)
    {
        this.finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


}
