/*
 * Plays one lesson's audio with ExoPlayer and shows its script as HTML in a WebView, with controls
 * to move through the other lessons of the same pack. onCreate takes the first lesson from the
 * launching intent and starts a worker thread that runs showData. showData marks the lesson as
 * read in the "MyLessonsFile" preferences, plays a local copy of the audio under
 * AppGlobals.audioPath if one exists or else the server URL, and renders the script. Later lessons
 * are read from the SQLCipher database by ID through previousLesson, nextLesson or the list
 * dialog. The activity is its own Player.Listener, so the end of playback can start the next
 * lesson, and a Handler loop redraws the time label and seek bar every 500 ms.
 */
package ani.edu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ani.edu.R;
import ani.edu.RecyclerItemClickListener;
import ani.edu.ShadowVerticalSpaceItemDecorator;
import ani.edu.VerticalSpaceItemDecorator;
import ani.edu.adapter.LessonArrayAdapter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import core.AdManager;
import core.AppGlobals;
import core.DatabaseOpener;
import core.LessonItem;
import core.TouchFeedbackListener;

/**
 * Registered with the player in playSong, so the ExoPlayer callbacks at the end of the class
 * arrive here.
 */
public class DetailActivity extends AppCompatActivity implements Player.Listener {
    private Context context;
    /**
     * Looping is not stored in preferences, so it starts off on each launch; playSong reapplies it
     * to every new media item.
     */
    private boolean isLoop = false;
    /**
     * Overwritten in Initializer from the "AutoNext" preference, which defaults to true.
     */
    private boolean isAutoNext = false;
    private ImageButton btnBack, btnPlay, btnSpeedDown, btnSpeedUp,
            btnTranslate, btnAutoNext, btnLoop, btnNext, btnPrevious;
    private Button btnName;
    private TextView textSpeed, textTime;
    private WebView textScript;

    // Media Player
    private SimpleExoPlayer player;
    private SeekBar seekBar;

    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();

    /**
     * Bundle keys for the player snapshot written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_AUTO_PLAY = "auto_play";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    /**
     * Filled by updateStartPosition or clearStartPosition and carried through the saved-state
     * bundle.
     */
    private boolean startAutoPlay = false;
    private int startWindow = 0;
    private long startPosition = 0;

    /**
     * Static, so every instance of this activity shares it; it is set in onPause and cleared in
     * onResume, and playSong shows no interstitial while it is true.
     */
    private static boolean inBackground;
    /**
     * Counts playSong calls, including calls made while an ad is skipped for being in the
     * background.
     */
    private int iCountPlay = 0;

    /**
     * Playback speed multiplier, loaded from the "AudioSpeed" preference and changed in steps of
     * 0.1 by the speed buttons.
     */
    private float fSpeed = 1;
    private static final int TIME_REWIND = 10000;
    /**
     * mKeyStore has the form "prefix-pack"; showData stores the last opened lesson ID under it and
     * the read flag under "mKeyStore-ID".
     */
    private String title, content, audioSrc,
            mID, mPackName, mKeyStore;
    /**
     * Both arrays are split from one database row or intent extra, but only index 0 of each is
     * ever used.
     */
    private String[] arrAudio, arrContent;
    /**
     * One shared dialog slot: the lesson loaders and TranslateTask each show a new dialog here,
     * and showData or onPostExecute dismisses whichever dialog is stored at the time.
     */
    private Dialog progress;
    private String htmlString;
    /**
     * Ordered IDs of every lesson in the pack; the current lesson's place is always found with
     * indexOf(mID).
     */
    private ArrayList<String> mArrayID;
    /**
     * Passed to the translator in TranslateTask as the activity context.
     */
    private Activity mActivity = DetailActivity.this;

    /**
     * Binds every view and wires all click handlers, so it must run after setContentView. It also
     * reads the language, auto-next and speed preferences into the UI before any lesson is loaded.
     */
    private void Initializer() {
        context = DetailActivity.this;
        btnBack = findViewById(R.id.detail_back);
        btnPlay = findViewById(R.id.detail_play_pause);
        btnSpeedDown = findViewById(R.id.detail_speed_down);
        btnSpeedUp = findViewById(R.id.detail_speed_up);
        btnTranslate = findViewById(R.id.detail_translate);
        btnAutoNext = findViewById(R.id.detail_autonext);
        btnLoop = findViewById(R.id.detail_loop);
        btnNext = findViewById(R.id.detail_next);
        btnPrevious = findViewById(R.id.detail_previous);
        btnName = findViewById(R.id.detail_name);
        textTime = findViewById(R.id.detail_time);
        textSpeed = findViewById(R.id.detail_speed);
        textScript = findViewById(R.id.detail_script);
        seekBar = findViewById(R.id.lesson_progressBar);

        // JavaScript and zoom are enabled on the script WebView, and the text is drawn at 110
        // percent.
        textScript.getSettings().setJavaScriptEnabled(true);
        textScript.getSettings().setBuiltInZoomControls(true);
        textScript.getSettings().setTextZoom(110);

        // Listening to button event
        btnBack.setOnTouchListener(new TouchFeedbackListener());
        btnPlay.setOnTouchListener(new TouchFeedbackListener());
        btnSpeedDown.setOnTouchListener(new TouchFeedbackListener());
        btnSpeedUp.setOnTouchListener(new TouchFeedbackListener());
        btnTranslate.setOnTouchListener(new TouchFeedbackListener());
        btnLoop.setOnTouchListener(new TouchFeedbackListener());
        btnNext.setOnTouchListener(new TouchFeedbackListener());
        btnPrevious.setOnTouchListener(new TouchFeedbackListener());
        btnName.setOnTouchListener(new TouchFeedbackListener());
        // Tapping the lesson name opens the dialog that lists all lessons of the pack.
        btnName.setOnClickListener(view -> listLesson());

        SharedPreferences mSharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);

        // Disable translate button for English
        String sLanguage = mSharedPreferences.getString("LanguageCode", "en");
        // English is also the fallback when no language is stored, so translation starts disabled
        // until another language code is saved.
        if ("en".equals(sLanguage)) {
            btnTranslate.setEnabled(false);
            btnTranslate.setAlpha(0.5f);
        }

        // Enable auto next audio
        isAutoNext = mSharedPreferences.getBoolean("AutoNext", true);
        // The selected state of the auto-next button mirrors isAutoNext, and the listener below
        // saves that selected state.
        if (isAutoNext)
            btnAutoNext.setSelected(true);
        else
            btnAutoNext.setSelected(false);

        // Speed audio
        fSpeed = mSharedPreferences.getFloat("AudioSpeed", 1.0f);
        // Locale.ENGLISH keeps a dot as the decimal mark, so 1.0f is shown as "1.0x" whatever the
        // device locale.
        textSpeed.setText(String.format(Locale.ENGLISH, "%.1f", fSpeed) + "x");

        btnBack.setOnClickListener(v -> onBackPressed());
        btnPlay.setOnClickListener(v -> {
            if (player != null) {
                if (player.isPlaying()) {
                    // Pausing song
                    player.setPlayWhenReady(false);
                    // Changing button image to play button
                    btnPlay.setImageResource(R.drawable.ic_play);
                } else {
                    // Resume song
                    player.setPlayWhenReady(true);
                    // Changing button image to pause button
                    btnPlay.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        // Speed down sound
        btnSpeedDown.setOnClickListener(v -> {
            // The check is on the speed before the 0.1 step is taken. The new value goes to the
            // player, the label and the preference, so later lessons and later launches start at
            // the same speed; nothing happens while no player exists.
            if (player != null && fSpeed > 0.3f) {
                fSpeed -= 0.1f;
                player.setPlaybackParameters(new PlaybackParameters(fSpeed));
                textSpeed.setText(String.format(Locale.ENGLISH, "%.1f", fSpeed) + "x");

                mSharedPreferences.edit().putFloat("AudioSpeed", fSpeed).apply();
            }
        });

        // Speed up sound
        btnSpeedUp.setOnClickListener(v -> {
            // Same pattern as speed down, with the upper check made before the step; from 1.0, ten
            // presses reach about 2.0.
            if (player != null && fSpeed < 2) {
                fSpeed += 0.1f;
                player.setPlaybackParameters(new PlaybackParameters(fSpeed));
                textSpeed.setText(String.format(Locale.ENGLISH, "%.1f", fSpeed) + "x");

                mSharedPreferences.edit().putFloat("AudioSpeed", fSpeed).apply();
            }
        });

        btnPrevious.setOnClickListener(v -> {
            previousLesson();
        });

        btnNext.setOnClickListener(v -> {
            nextLesson();
        });

        // Enable loop audio
        btnLoop.setOnClickListener(v -> {
            // Only the current player is updated here; playSong sets the repeat mode again for
            // each new lesson from this flag.
            isLoop = !isLoop;
            if (isLoop) {
                btnLoop.setSelected(true);
                if (player != null)
                    player.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                btnLoop.setSelected(false);
                if (player != null)
                    player.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
        });

        // Enable autoplay next audio
        btnAutoNext.setOnClickListener(v -> {
            // Unlike looping, auto-next survives restarts because the button's selected state is
            // written to preferences.
            isAutoNext = !isAutoNext;
            if (isAutoNext)
                btnAutoNext.setSelected(true);
            else
                btnAutoNext.setSelected(false);

            mSharedPreferences.edit().putBoolean("AutoNext", btnAutoNext.isSelected()).apply();
        });

        // Listener to change seekbar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromTouch) {
            }

            // Stops the 500 ms timer while the thumb is being dragged so the timer cannot move the
            // bar under the finger.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remove message Handler from updating progress bar
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    // With no player this throws and the catch below swallows it. The bar's
                    // progress and the total duration are turned into a position in milliseconds
                    // for seekTo, and updateProgressBar then restarts the timer.
                    int totalDuration = (int) player.getDuration();
                    int currentPosition = AppGlobals.seekPosition(seekBar.getProgress(), totalDuration);

                    // forward or backward to certain seconds
                    player.seekTo(currentPosition);

                    // update timer progress again
                    updateProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Translate button
        btnTranslate.setOnClickListener(view -> {
            // Playback is paused before translating or restoring the script, and the button is
            // switched to the play icon to match.
            if (player != null) {
                player.setPlayWhenReady(false);
                btnPlay.setImageResource(R.drawable.ic_play);
            }

            // The translate button's selected state is the toggle: off starts a translation, on
            // reloads the untranslated script held in content.
            if (!btnTranslate.isSelected()) {
                // Translate start
                btnTranslate.setSelected(true);
                new TranslateTask().execute();
            } else {
                // Translate stop
                btnTranslate.setSelected(false);
                // content still holds the processed script of the current lesson, so this redraws
                // the original text without re-reading the database.
                loadData(content, false);
            }
        });
    }

    /**
     * Resets the saved player snapshot to ExoPlayer's unset markers, with autoplay on.
     */
    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * Restores the audio folder and the ad flag saved in onSaveInstanceState. adsDisabled is only
     * ever switched on here, never off.
     */
    public void onRestoreData(Bundle bundle) {
        if (bundle != null) {
            AppGlobals.audioPath = bundle.getString("AUDIO_PATH");

            if (!AdManager.adsDisabled)
                AdManager.adsDisabled = bundle.getBoolean("DisableAds", false);
        }
        // The database is a static global, so it can be missing after the process is recreated;
        // SQLCipher's native libraries are loaded before the file is opened.
        if (AppGlobals.database == null) {
            // Database
            SQLiteDatabase.loadLibs(this);
            AppGlobals.database = DatabaseOpener.open(this, "Data.db").getDatabase();
        }
    }

    /**
     * Snapshots the player's play flag, window and position; Math.max clamps a negative content
     * position to 0.
     */
    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * All shown callers run this on a worker thread, so its UI work goes through runOnUiThread.
     * With isNeedRead false it uses the title, content and audioSrc that onCreate set; with true
     * it first reloads all of them from the database row whose ID is mID.
     */
    @SuppressLint("Range")
    public void showData(boolean isNeedRead) {
        SharedPreferences mSharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = mSharedPreferences.edit();
        // Example: mKeyStore "g-p1" and mID "12" write "g-p1" = "12" and "g-p1-12" = true. These
        // writes use mKeyStore as it stands before the row's PackID is applied below.
        myEdit.putString(mKeyStore, mID);
        myEdit.putBoolean(mKeyStore + "-" + mID, true);
        myEdit.apply();

        // The database is opened here too, in case it was still null when this thread started.
        if (isNeedRead) {
            if (AppGlobals.database == null) {
                // Database
                SQLiteDatabase.loadLibs(this);
                AppGlobals.database = DatabaseOpener.open(this, "Data.db").getDatabase();
            }
            // A single row is fetched by ID; its Title, Script, AudioSrc and PackID columns supply
            // this lesson's fields.
            Cursor mCursor = AppGlobals.database.rawQuery("SELECT * FROM tblData WHERE ID = ?;", new String[]{mID});
            mCursor.moveToFirst();
            title = mCursor.getString(mCursor.getColumnIndex("Title"));
            content = mCursor.getString(mCursor.getColumnIndex("Script"));
            // Script sections are separated by a line holding only ";": "A\n;\nB" gives ["A",
            // "B"], and only "A" is shown.
            arrContent = content.split("\n;\n");

            String sAudio = mCursor.getString(mCursor.getColumnIndex("AudioSrc"));
            // AudioSrc is a semicolon list of paths relative to the server's /Data/Headway/
            // folder.
            arrAudio = sAudio.split(";");
            // Rebuilt from the row's PackID under the same group prefix, so later writes use the
            // pack of the lesson just loaded.
            mKeyStore = mKeyStore.substring(0, mKeyStore.indexOf("-") + 1) + mCursor.getString(mCursor.getColumnIndex("PackID"));
            mCursor.close();

            // Each path is made absolute with the server URL so it can be streamed when no local
            // copy exists.
            for (int i = 0; i < arrAudio.length; i++) {
                // Add prefix for audio folder
                arrAudio[i] = AppGlobals.joinPath(AppGlobals.serverUrl + "/Data/Headway/", arrAudio[i]);
            }
            // Only the first audio file and the first script section of a lesson are played and
            // shown.
            audioSrc = arrAudio[0];
            content = arrContent[0];
        }

        // The title toast and the button text both reflect the lesson just loaded; the translate
        // toggle is reset because the new script is untranslated.
        showToastShort(title);
        runOnUiThread(() -> {
            btnTranslate.setSelected(false);
            btnName.setText(title);
        });

        // The greedy pattern removes everything up to the last "/Data/Headway/". For
        // "<server>/Data/Headway/u1/a.mp3" it leaves "u1/a.mp3", so audioPath must end with a
        // separator for the local lookup to find the file.
        String replacePath = audioSrc.replaceAll(".*/Data/Headway/", "");
        String sPath = AppGlobals.audioPath + replacePath;
        File file = new File(sPath);
        // A local file is preferred, the network is tried next, and with neither only a toast
        // appears while the script below is still shown.
        if (file.exists()) {
            playSong(sPath, true);
        } else if (AppGlobals.isNetworkAvailable(context)) {
            playSong(audioSrc, false);
        } else
            showToast("No internet connectivity detected. Please reconnect and try again.");

        // Content
        content = content.trim();
        // Each pass replaces pairs without overlap: "a\n\n\nb" becomes "a\n\nb", not "a\nb". A
        // doubled quote "" becomes a single ".
        content = content.replaceAll("\n\n", "\n");
        content = content.replaceAll("\"\"", "\"");
        loadData(content, false);

        // Dismissed last so the dialog covers the whole load; it runs on the UI thread because
        // this method runs on a worker.
        runOnUiThread(() -> {
            if (progress != null && progress.isShowing())
                progress.dismiss();
        });
    }

    /**
     * Shows the pack's lessons in a dialog and loads the tapped one. The query gets one
     * placeholder per ID, so three IDs give "IN (?, ?, ?)". Rows come back in the database's
     * order, and each item's ID is read from its own row.
     */
    private void listLesson() {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(DetailActivity.this);
        View mDialogView = getLayoutInflater().inflate(R.layout.dialog_content_list, null);
        mAlertDialog.setView(mDialogView);

        // Set dialog title, content
        TextView txtTitle = mDialogView.findViewById(R.id.dialog_lesson_title);
        RecyclerView recyclerView = mDialogView.findViewById(R.id.dialog_lesson_listview);

        txtTitle.setText(mPackName);
        // Database
        Cursor mCursor = AppGlobals.database.rawQuery("SELECT * FROM tblData WHERE ID IN (" +
                TextUtils.join(", ", Collections.nCopies(mArrayID.size(), "?")) + ");",
                mArrayID.toArray(new String[0]));
        //Move to first row
        mCursor.moveToFirst();

        // Build the lesson items for the adapter
        ArrayList<LessonItem> itemArrayList = new ArrayList<>();
        // Each row becomes the five strings LessonItem needs: ID, Title, Desc, Script and the
        // audio list.
        do {
            String[] data = {"", "", "", "", ""};
            data[0] = mCursor.getString(mCursor.getColumnIndex("ID"));
            data[1] = mCursor.getString(mCursor.getColumnIndex("Title"));
            data[2] = mCursor.getString(mCursor.getColumnIndex("Desc"));
            data[3] = mCursor.getString(mCursor.getColumnIndex("Script"));
            // Get audio url
            String sAudio = mCursor.getString(mCursor.getColumnIndex("AudioSrc"));
            String[] arrAudio = sAudio.split(";");
            // Rejoins the split audio parts with ";". Because split drops trailing empty parts,
            // "a.mp3;b.mp3;" is stored as "a.mp3;b.mp3".
            for (int i = 0; i < arrAudio.length; i++) {
                if (i > 0)
                    data[4] += ";";
                data[4] += arrAudio[i];
            }

            // Each item carries the pack name, key store and full ID list along with its own row
            // data.
            itemArrayList.add(new LessonItem(data[0], data[1], data[2], data[3], data[4],
                    mPackName, mKeyStore, mArrayID));
        } while (mCursor.moveToNext());
        mCursor.close();
        // Provide the custom adapter instance to list view

        LessonArrayAdapter mAdapterMainList = new LessonArrayAdapter(this, R.layout.item_pack_row, itemArrayList);
        recyclerView.setAdapter(mAdapterMainList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ShadowVerticalSpaceItemDecorator(this, 0));
        recyclerView.addItemDecoration(new VerticalSpaceItemDecorator(2));
        // Scrolls toward the lesson now playing, using its position in mArrayID.
        recyclerView.smoothScrollToPosition(mArrayID.indexOf(mID));

        AlertDialog mAlertDialogUserDetail = mAlertDialog.create();

        // A tap stops the current audio, switches mID, and reloads from the database on a worker
        // thread behind a progress dialog; the list dialog closes even if these steps throw.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(DetailActivity.this,
                (view, position) -> {
                    try {
                        if (player != null)
                            player.stop();
                        mID = itemArrayList.get(position).getId();
                        progress = ProgressDialog.show(this, "Loading data", "Please wait...");
                        new Thread(() -> showData(true)).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAlertDialogUserDetail.dismiss();
                }));

        mAlertDialogUserDetail.setCanceledOnTouchOutside(true);
        mAlertDialogUserDetail.show();
    }

    // Check previous
    public void previousLesson() {
        // Does nothing on the first lesson, and also when mID is not in the list, because indexOf
        // then returns -1.
        if (mArrayID.indexOf(mID) <= 0)
            return;
        if (player != null)
            player.stop();
        // Stops the player and sets mID before the worker starts, so showData reads the new
        // lesson's row.
        mID = mArrayID.get(mArrayID.indexOf(mID) - 1);
        progress = ProgressDialog.show(this, "Loading data", "Please wait...");
        new Thread(() -> showData(true)).start();
    }

    // Check next
    public void nextLesson() {
        // Does nothing on the last lesson. If mID is not in a non-empty list, indexOf gives -1,
        // the check fails and playback moves to the first ID.
        if (mArrayID.indexOf(mID) >= mArrayID.size() - 1)
            return;
        if (player != null)
            player.stop();
        mID = mArrayID.get(mArrayID.indexOf(mID) + 1);
        progress = ProgressDialog.show(this, "Loading data", "Please wait...");
        new Thread(() -> showData(true)).start();
    }

    // Translating
    private class TranslateTask extends AsyncTask<Void, Void, Void> {
        /**
         * original is the text sent for translation and translated is what came back; both are
         * compared line by line in onPostExecute.
         */
        String translated = "", original = "";

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts; onPostExecute dismisses it.
            progress = ProgressDialog.show(DetailActivity.this, "Translating data", "Please wait...");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The text is built from content, the processed script of the current lesson, and the
            // language is read from preferences on every run.
            original = AppGlobals.prepareTranslationText(content);
            SharedPreferences mSharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
            String sLanguage = mSharedPreferences.getString("LanguageCode", "en");
            // Runs on AsyncTask's background thread, so the translation call does not block the
            // UI.
            translated = AppGlobals.translator().translate(mActivity, original, sLanguage);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progress != null && progress.isShowing())
                progress.dismiss();

            String[] origin_lines = original.split("\n");
            String[] dest_lines = translated.split("\n");
            // A translation with fewer lines than the original is treated as a failure: the toggle
            // is reset and the shown script stays as it was. Extra translated lines are ignored by
            // mergeLines.
            if (origin_lines.length > dest_lines.length) {
                btnTranslate.setSelected(false);
                showToast("Translation errors! Please check your connection and try again.");
            } else {
                translated = mergeLines(original, translated);
                loadData(translated, true);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        /**
         * Pairs line i of the original with line i of the translation. "Hello" with "Bonjour"
         * becomes "Hello<BR><font color='#696969'><i>(Bonjour)</i></font><BR>". Section headings
         * are kept on their own without a translation.
         */
        String mergeLines(String one, String two) {
            String[] origin_lines = one.split("\n");
            String[] dest_lines = two.split("\n");
            String sMerge = "";
            for (int i = 0; i < origin_lines.length; i++) {
                if (dest_lines.length > i) {
                    if (origin_lines[i].contains("I. EXAMPLES:") || origin_lines[i].contains("II. DIALOGUES:")) {
                        // Title
                        sMerge += origin_lines[i] + "<BR>";
                    } else {
                        sMerge += origin_lines[i] +
                                "<BR><font color='#696969'><i>(" + dest_lines[i] + ")</i></font><BR>";
                    }
                } else {
                    // Covers a translation with fewer lines; onPostExecute already rejects that
                    // case before calling here.
                    sMerge += origin_lines[i] + "<BR>";
                }
            }
            return sMerge;
        }
    }

    /**
     * Wraps the given text in a UTF-8 HTML page with the centered title on top and blank lines
     * below. The isTranslate flag does not affect the output.
     */
    private void loadData(String content, boolean isTranslate) {
        htmlString = "<html>";
        htmlString += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
        htmlString += "<body> ";
        htmlString += "<center><b>" + title + "</b></center><br>";
        htmlString += content;
        htmlString += " <br><br><br><br></body></html>";

        // Posted to the UI thread because showData calls this from a worker. The runnable reads
        // htmlString when it runs, so if two loads are queued, both show the later page.
        runOnUiThread(() -> {
            // Loading about:blank first clears the previous page before the new HTML is set.
            textScript.loadUrl("about:blank");
            textScript.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "");
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // setContentView must come before Initializer's findViewById calls, and the database must
        // be open before any lesson can be read.
        super.onCreate(bundle);
        setContentView(R.layout.activity_detail);
        onRestoreData(bundle);

        setRequestedOrientation(AppGlobals.getScreenOrientation(this));

        AdManager.initialize(this);
        Initializer();

        // On a recreate the player snapshot comes from the bundle; on a fresh start it is reset to
        // the unset markers.
        if (bundle != null) {
            startAutoPlay = bundle.getBoolean(KEY_AUTO_PLAY);
            startWindow = bundle.getInt(KEY_WINDOW);
            startPosition = bundle.getLong(KEY_POSITION);
        } else {
            clearStartPosition();
        }

        Intent intent = getIntent();
        title = intent.getStringExtra("Title");
        content = intent.getStringExtra("Content");
        // The intent must carry Content and AudioSrc, since both are split here without a null
        // check.
        arrContent = content.split("\n;\n");

        String audio = intent.getStringExtra("AudioSrc");
        arrAudio = audio.split(";");

        mID = intent.getStringExtra("ID");
        // Get info to check running data
        mPackName = intent.getStringExtra("PackName");
        mKeyStore = intent.getStringExtra("KeyStore");
        mArrayID = intent.getStringArrayListExtra("ArrayID");

        progress = ProgressDialog.show(this, "Loading data", "Please wait...");
        // The intent's audio path is prefixed here because showData(false) skips the prefixing
        // that the database path gets.
        audioSrc = AppGlobals.joinPath(AppGlobals.serverUrl + "/Data/Headway/", arrAudio[0]);
        content = arrContent[0];
        // Loading runs off the UI thread behind the progress dialog; showData dismisses the dialog
        // when it finishes.
        new Thread(() -> showData(false)).start();
    }

    // Pause audio
    public void pause() {
        // Pauses only when audio is actually playing, and switches the button to the play icon.
        if (player != null && player.isPlaying()) {
            // Pausing song
            player.setPlayWhenReady(false);
            // Changing button image to play button
            btnPlay.setImageResource(R.drawable.ic_play);
        }
    }

    // Stop audio
    public void stop() {
        // Pauses without changing the button or releasing the player; the player stays allocated
        // until onDestroy.
        if (player != null)
            player.setPlayWhenReady(false);
    }

    // Released audio
    private void releasePlayer() {
        // Setting player to null makes every guard in this class treat the player as absent and
        // stops mUpdateTimeTask from rescheduling itself.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The audio folder and the ad flag are saved for onRestoreData, and the player snapshot is
     * taken just before its three values are written.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("AUDIO_PATH", AppGlobals.audioPath);
        bundle.putBoolean("DisableAds", AdManager.adsDisabled);
        updateStartPosition();
        bundle.putBoolean(KEY_AUTO_PLAY, startAutoPlay);
        bundle.putInt(KEY_WINDOW, startWindow);
        bundle.putLong(KEY_POSITION, startPosition);
    }

    /**
     * Both toast helpers post to the UI thread because showData calls them from a worker.
     */
    private void showToast(final String sRes){
        runOnUiThread(() -> {
            Toast.makeText(context, sRes, Toast.LENGTH_LONG).show();
        });
    }

    private void showToastShort(final String sRes){
        runOnUiThread(() -> {
            Toast.makeText(context, sRes, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Runs on the UI thread. The first call builds the player and registers this activity as its
     * listener; later calls stop and reuse that same player. isLocal picks Uri.fromFile for a file
     * path and Uri.parse for a URL.
     */
    private void playSong(String sAudio, boolean isLocal) {
        runOnUiThread(() -> {
            // Play song
            try {
                if (player == null) {
                    player = new SimpleExoPlayer.Builder(context).build();
                    player.addListener(this);
                    player.setPlayWhenReady(true);
                }
                else
                    player.stop();

                Uri uri;
                if (isLocal) {
                    uri = Uri.fromFile(new File(sAudio));
                } else {
                    uri = Uri.parse(sAudio);
                }

                // Show interstitial ad
                if (iCountPlay % 2 == 0 && !inBackground) {
                    // Shown when the play count is even: on counts 0, 2 and 4 but not 1 or 3. The
                    // count still goes up while in the background, which shifts which plays get an
                    // ad.
                    AdManager.showInterstitial(this, new AdManager.AdListener() {
                    });
                }
                iCountPlay++;

                // Setting the item and preparing it replaces whatever the player held before, and
                // play starts it at once.
                player.setMediaItem(MediaItem.fromUri(uri));
                player.prepare();
                player.play();

                // The repeat mode and speed are reapplied for every lesson, so the loop toggle and
                // the saved speed apply to the new item.
                if (isLoop)
                    player.setRepeatMode(Player.REPEAT_MODE_ONE);
                else
                    player.setRepeatMode(Player.REPEAT_MODE_OFF);

                // Update speed
                player.setPlaybackParameters(new PlaybackParameters(fSpeed));
                // change button
                btnPlay.setImageResource(R.drawable.ic_pause);

                // Make sure the progress bar is 0
                seekBar.setProgress(0);
                // The bar runs from 0 to 100, which is the scale the timer and the seek listener
                // use.
                seekBar.setMax(100);
                // Update progress bar
                updateProgressBar();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // Playing events listener
    @Override
    public void onPlaybackStateChanged(@Player.State int playbackState) {
        // Catches any exception so a failing callback cannot crash the app. Buffering updates the
        // bar's secondary progress from the buffered position and the duration.
        try {
            if (playbackState == Player.STATE_ENDED) {
                // Music is over now, so change button image to play button
                btnPlay.setImageResource(R.drawable.ic_play);
                // Set seek bar back to beginning
                seekBar.setProgress(0);
                // With REPEAT_MODE_ONE the player restarts the item instead of ending, so this
                // branch runs only when looping is off. On the last lesson, nextLesson returns and
                // playback stays ended. Without auto next, the lesson waits paused at its start,
                // so play replays it.
                if (isAutoNext)
                    nextLesson();
                else {
                    player.setPlayWhenReady(false);
                    player.seekTo(0);
                }
            }

            if (playbackState == Player.STATE_BUFFERING) {
                // Get buffering percentage
                int progress = AppGlobals.progressPercent(player.getBufferedPosition(), player.getDuration());
                seekBar.setSecondaryProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isBehindLiveWindow always returns false, so every error takes the second branch and only
     * snapshots the current position.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (isBehindLiveWindow(error)) {
            clearStartPosition();
            loadData(content, false);
        } else {
            updateStartPosition();
        }
    }

    @Override
    public void onPositionDiscontinuity(
            Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // A position jump while the player is in an error state refreshes the saved snapshot.
        if (player.getPlayerError() != null) {
            // Remember the current position while the player is in the error state
            updateStartPosition();
        }
    }

    private static boolean isBehindLiveWindow(PlaybackException e) {
        return false;
    }

    // Schedule progress bar updates
    public void updateProgressBar() {
        // Each call posts one more run; the seek listener removes pending runs before calling this
        // again.
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Updates the time label and progress bar while a player exists
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Runs on the main thread every 500 ms while a player exists and stops once releasePlayer
        // nulls it. Reaching 100 resets the bar to 0, and without looping it also shows the play
        // icon.
        public void run() {
            if (player != null) {
                long totalDuration = player.getDuration();
                long currentDuration = player.getCurrentPosition();

                textTime.setText(AppGlobals.formatTime(currentDuration));
                // Updating progress bar
                int progress = AppGlobals.progressPercent(currentDuration, totalDuration);
                seekBar.setProgress(progress);
                if (progress == 100) {
                    seekBar.setProgress(0);
                    if (player.getRepeatMode() == Player.REPEAT_MODE_OFF)
                        btnPlay.setImageResource(R.drawable.ic_play);
                }
                // Running this thread after 500 milliseconds
                mHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The activity finishes first and the player is only paused here; it is released in
        // onDestroy.
        super.onBackPressed();
        stop();
    }

    @Override
    protected void onDestroy() {
        // Ads are torn down before the player is released.
        AdManager.destroy(this);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // This flag is shared by all instances and read by playSong to decide whether to show an
        // interstitial.
        inBackground = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (inBackground)
            inBackground = false;
        super.onResume();
    }

    // Events
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        // This override and every listener override after it only forward to the Player.Listener
        // default method and add no behavior of their own.
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public void onSeekProcessed() {
        Player.Listener.super.onSeekProcessed();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.Listener.super.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onTracksInfoChanged(TracksInfo tracksInfo) {
        Player.Listener.super.onTracksInfoChanged(tracksInfo);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }
}
