/*
 * Home screen of the app. onCreate sets up the globals and ads, validates the data once, chooses
 * the audio download folder and sets the server URL. prepareResource then loads every pack group
 * except group 2, with its packs, from the database. initPage binds these groups to an expandable
 * list and fills the language button. Tapping a pack starts LessonActivity with the group id, pack
 * id and pack name as extras. Choosing a language stores its code in preferences. Leaving the app
 * needs two back presses within three seconds, and it flags all running audio downloads to stop.
 */
package ani.edu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ani.edu.R;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import core.AppGlobals;
import core.PackGroupAdapter;
import core.DatabaseOpener;
import core.AdManager;
import core.TouchFeedbackListener;
import core.PackGroup;
import core.AudioDownloadTask;

public class MainActivity extends AppCompatActivity
{
    /**
     * Filled in prepareResource from AppGlobals. It must stay index-aligned with m_languageCode.
     */
    public List<String> m_language = new ArrayList<String>();
    public List<String> m_languageCode = new ArrayList<String>();
    public Button btnLanguage;
    private ExpandableListView mExpandableListView;
    private List<PackGroup> mGroupCollection;
    /**
     * Static, so it starts at 0 and keeps its value across instances within the process.
     */
    private static long back_pressed;

    /**
     * Must run after prepareResource, because it reads mGroupCollection and both language lists.
     */
    private void initPage()
    {
        btnLanguage = findViewById(R.id.btnLanguage);
        ImageButton Setting = findViewById(R.id.BottomSettingButton);

        Setting.setOnTouchListener(new TouchFeedbackListener());
        btnLanguage.setOnTouchListener(new TouchFeedbackListener());

        mExpandableListView = findViewById(R.id.listGroup);
        PackGroupAdapter adapter = new PackGroupAdapter(this, mExpandableListView, mGroupCollection);
        mExpandableListView.setAdapter(adapter);
        mExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) ->
        {
            Intent i = new Intent(MainActivity.this, LessonActivity.class);
            // The extra names match those read in LessonActivity.onCreate.
            i.putExtra("PackID", mGroupCollection.get(groupPosition).items.get(childPosition).id);
            i.putExtra("PackGroupID", mGroupCollection.get(groupPosition).id);
            i.putExtra("PackName", mGroupCollection.get(groupPosition).items.get(childPosition).name);
            startActivitySafely(MainActivity.this, i);
            return true;
        });

        // Every group starts expanded.
        for (int i = 0; i < mGroupCollection.size(); i++)
        {
            mExpandableListView.expandGroup(i);
        }

        btnLanguage.setOnClickListener((View v) ->
        {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(MainActivity.this);
            // m_language and m_languageCode are parallel lists, so the dialog index picks the same
            // language in both.
            builderSingle.setItems(m_language.toArray(new CharSequence[m_language.size()]), (DialogInterface dialog, int which) ->
            {
                SharedPreferences settings = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("LanguageCode", m_languageCode.get(which));
                editor.apply();
                btnLanguage.setText(this.m_language.get(which));
            });
            builderSingle.show();
        });

        // Looks up the stored language code, or "en" when none is saved, and shows the name at the
        // same index.
        SharedPreferences settings = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        String s = settings.getString("LanguageCode", "en");
        int indx = m_languageCode.indexOf(s);
        btnLanguage.setText(m_language.get(indx));
    }

    @SuppressLint("Range")
    private void prepareResource()
    {
        // The argument picks between the two lists. true fills the code list and false fills the
        // name list.
        m_languageCode = AppGlobals.getInstance().getLanguageList(true);
        m_language = AppGlobals.getInstance().getLanguageList(false);

        // The native SQLCipher libraries must be loaded before the database is opened.
        SQLiteDatabase.loadLibs(this);
        AppGlobals.database = DatabaseOpener.open(this, "Data.db").getDatabase();
        Cursor cursorGroup = AppGlobals.database.rawQuery("SELECT * FROM tblPackageGroup WHERE PackGroupID != 2 ORDER BY PackGroupID", null);
        mGroupCollection = new ArrayList<PackGroup>();

        // The do-while reads the first row without checking moveToFirst, so the query must return
        // at least one group. The same holds for the packs of each group.
        cursorGroup.moveToFirst();
        do
        {
            PackGroup packGroup = new PackGroup();
            packGroup.id = cursorGroup.getInt(cursorGroup.getColumnIndex("PackGroupID"));
            packGroup.name = cursorGroup.getString(cursorGroup.getColumnIndex("PackGroupName"));
            // The LEFT JOIN matches tblData rows only when the group id is 1. Packs of other
            // groups still get one row each, with cNumber 0. GROUP BY PackID gives one row per
            // pack.
            Cursor cursorPack = AppGlobals.database.rawQuery("SELECT T1.*, count(T2.ID) cNumber " +
                    "FROM tblPackage as T1 " +
                    "LEFT JOIN tblData as T2 ON T1.PackID = T2.PackID AND T1.PackGroupID = 1 " +
                    "WHERE T1.PackGroupID = " + packGroup.id + " GROUP BY T1.PackID;", null);
            cursorPack.moveToFirst();
            do
            {
                PackGroup.PackItem pi = packGroup.new PackItem();
                pi.id = cursorPack.getInt(cursorPack.getColumnIndex("PackID"));
                pi.name = cursorPack.getString(cursorPack.getColumnIndex("PackName"));
                // Group 1 packs show their lesson count, so 12 matching rows give "(12 lessons)".
                // Packs of other groups carry a ProductID and show "Duration: " followed by the
                // Note column.
                if (packGroup.id == 1)
                {
                    pi.description = "(" + cursorPack.getInt(cursorPack.getColumnIndex("cNumber")) +" lessons)";
                }
                else
                {
                    pi.productId =  cursorPack.getString(cursorPack.getColumnIndex("ProductID"));
                    pi.description = "Duration: " + cursorPack.getString(cursorPack.getColumnIndex("Note"));
                }

                packGroup.items.add(pi);
            } while (cursorPack.moveToNext());
            cursorPack.close();
            mGroupCollection.add(packGroup);
        } while (cursorGroup.moveToNext());

        cursorGroup.close();
        // Starts an empty task list, which onBackPressed later walks to stop downloads.
        AppGlobals.audioTasks = new ArrayList<>();
    }

    @Override
    public void onBackPressed()
    {
        // Exits only when the previous press was less than 3000 ms ago. With a press at 10000 and
        // another at 12000, 13000 > 12000, so the app exits. A press at 14000 instead shows the
        // toast again.
        if (back_pressed + 3000 > System.currentTimeMillis())
        {
            try
            {
                // Every download task is flagged to stop before the list is cleared and the task
                // is removed.
                for (AudioDownloadTask downloadTask : AppGlobals.audioTasks)
                {
                    downloadTask.stopRequested = true;
                }
                AppGlobals.audioTasks.clear();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            super.onBackPressed();
            // Also removes the task from the recent-apps list.
            finishAndRemoveTask();
        }
        else Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
        // Updated on every press, so the three-second window always counts from the latest press.
        back_pressed = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppGlobals.getInstance().init(this);
        // Ads are loaded in the callback, only after initialization finishes, and only while ads
        // are not disabled.
        if (!AdManager.adsDisabled) AdManager.initialize(this, () -> AdManager.loadAds(this));
        // The "ValidData" preference lets later launches skip validation.
        boolean validData = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE).getBoolean("ValidData", false);
        if (!validData)
        {
            // permitAll lets validateData do disk or network work on the main thread without
            // StrictMode penalties.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            if (!AppGlobals.getInstance().validateData(this))
            {
                // finish() does not return from onCreate, so return here: the setup below needs
                // the database.
                this.finish();
                return;
            }
        }
        AppGlobals.getInstance().prepare(this);

        try
        {
            // getExternalFilesDir can return null when external storage is unavailable. The
            // exception from getPath then falls back to the cache directory.
            AppGlobals.audioPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        } catch (Exception ex)
        {
            AppGlobals.audioPath = getCacheDir().getPath();
            ex.printStackTrace();
        }
        // A trailing slash lets file names be appended directly: ".../Download" becomes
        // ".../Download/".
        if (!AppGlobals.audioPath.endsWith("/")) AppGlobals.audioPath = AppGlobals.audioPath + "/";
        AppGlobals.serverUrl = "https://media-server.example";

        // The order matters: prepareResource fills the lists that initPage binds.
        prepareResource();
        initPage();
    }

    @Override
    protected void onDestroy()
    {
        // Ads are released before the activity itself is torn down.
        AdManager.destroy(MainActivity.this);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setRequestedOrientation(AppGlobals.getScreenOrientation(this));
    }

    /**
     * Opens SettingActivity. The View parameter lets it act as a click handler.
     */
    public void setting(View view)
    {
        startActivitySafely(MainActivity.this, new Intent(MainActivity.this, SettingActivity.class));
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
