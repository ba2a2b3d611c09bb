/*
 * Drives the lesson screen end to end: lessons are opened from the main list, and the test then
 * works its play, seek, speed, loop, auto-next, previous/next, lesson-list, translate and ad
 * controls. The player, its progress dialog and the script page are read through reflection and
 * the WebView shadow, and waits run the main looper until background loading ends. Timing checks
 * use the audio served for the first lessons, whose durations are 2002 and 3042 ms.
 */
package ani.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ani.edu.AppTestBase;
import ani.edu.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import core.AdManager;
import core.AppGlobals;

import java.io.File;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DetailActivityTest extends AppTestBase {

    private static SimpleExoPlayer player(DetailActivity detail) {
        // Reads the activity's private player field, which is null until a lesson has been loaded.
        return ReflectionHelpers.getField(detail, "player");
    }

    /** Waits until the lesson's audio plays, and gives its duration. */
    private static long playing(DetailActivity detail) {
        waitFor(() -> player(detail) != null && player(detail).isPlaying());
        return player(detail).getDuration();
    }

    private static String title(DetailActivity detail) {
        return ((Button) detail.findViewById(R.id.detail_name)).getText().toString();
    }

    private static String page(DetailActivity detail) {
        // The page is the data from the last loadDataWithBaseURL call, meaning the HTML that is
        // shown now.
        return shadowOf((WebView) detail.findViewById(R.id.detail_script)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private void click(DetailActivity detail, int id) {
        // After the click, this waits for the loading dialog to close, so the next assertion sees
        // the new lesson.
        detail.findViewById(id).performClick();
        waitForLoad(detail);
    }

    @Test
    public void showsTheFirstScriptPartAndRecordsTheLesson() {
        DetailActivity detail = openLesson(1, 0);
        assertEquals("Saying Hello", title(detail));
        assertTrue(page(detail).contains("<center><b>Saying Hello</b></center>"));
        assertTrue(page(detail).contains("Hello, my name is Anna."));
        // The page holds the first part of the script only, so text from a later part such as the
        // vocabulary line is absent.
        assertFalse(page(detail).contains("hello: a greeting"));
        // Opening the lesson saves "1" under "1-1" and sets the flag "1-1-1".
        assertEquals("1", detail.getSharedPreferences("MyLessonsFile", 0).getString("1-1", null));
        assertTrue(detail.getSharedPreferences("MyLessonsFile", 0).getBoolean("1-1-1", false));
    }

    @Test
    public void streamsWhenNotDownloadedAndControlsPlayback() {
        DetailActivity detail = openLesson(1, 0);
        assertEquals(2002, playing(detail));
        // After 1600 ms of the 2002 ms track, the time label floors to 1 second, and the bar,
        // about 79 percent, falls between 50 and 90.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("00:01", text(detail, R.id.detail_time));
        SeekBar seekBar = detail.findViewById(R.id.lesson_progressBar);
        assertTrue(seekBar.getProgress() >= 50 && seekBar.getProgress() < 90);

        seekBar.setProgress(25);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The seek happens when the touch ends: 25 percent of 2002 ms with integer division is 500
        // ms.
        assertEquals(500, player(detail).getCurrentPosition());

        ImageButton play = detail.findViewById(R.id.detail_play_pause);
        play.performClick();
        assertFalse(player(detail).isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player(detail).isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playsTheDownloadedCopyFirst() throws Exception {
        MainActivity main = startMain();
        // A local copy of another length than the server's Goodbye.mp3 (3042 ms).
        FileUtils.copyFile(new File("stubs/audio/Hello.mp3"), new File(AppGlobals.audioPath + "Goodbye.mp3"));
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the audio can come only from disk, and moving on to a lesson with
        // no local copy has to give the toast rather than a player error.
        shadowOf(manager).setActiveNetworkInfo(null);
        DetailActivity detail = openLesson(openPack(main, 1), 1);
        assertEquals(2002, playing(detail));

        click(detail, R.id.detail_next);
        assertNull(player(detail).getPlayerError());
        assertEquals("No internet connectivity detected. Please reconnect and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speedStepsByATenthWithinLimitsAndIsSaved() {
        DetailActivity detail = openLesson(1, 0);
        playing(detail);
        detail.findViewById(R.id.detail_speed_up).performClick();
        assertEquals("1.1x", text(detail, R.id.detail_speed));
        assertEquals(1.1f, detail.getSharedPreferences("MyLessonsFile", 0).getFloat("AudioSpeed", 0), 0.001f);
        // Starting from 1.1x, fifteen more steps would reach 2.6x, so the display stops at the
        // 2.0x limit.
        for (int i = 0; i < 15; i++) detail.findViewById(R.id.detail_speed_up).performClick();
        assertEquals("2.0x", text(detail, R.id.detail_speed));
        // Twenty-five steps down from 2.0x would pass zero, so the display stops at the 0.3x
        // floor.
        for (int i = 0; i < 25; i++) detail.findViewById(R.id.detail_speed_down).performClick();
        assertEquals("0.3x", text(detail, R.id.detail_speed));
    }

    @Test
    public void loopRepeatsAndAutoNextLoadsTheNextLessonAtTheEnd() {
        DetailActivity detail = openLesson(1, 0);
        long duration = playing(detail);
        detail.findViewById(R.id.detail_loop).performClick();
        assertEquals(Player.REPEAT_MODE_ONE, player(detail).getRepeatMode());
        // Idling past the end with repeat-one set keeps the same lesson playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration + 100));
        assertEquals("Saying Hello", title(detail));
        assertTrue(player(detail).isPlaying());

        detail.findViewById(R.id.detail_loop).performClick();
        // With the loop off, reaching the end loads the next lesson, since auto-next is on at the
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration + 100));
        waitForLoad(detail);
        assertEquals("Saying Goodbye", title(detail));

        detail.findViewById(R.id.detail_autonext).performClick();
        assertFalse(detail.getSharedPreferences("MyLessonsFile", 0).getBoolean("AutoNext", true));
        // With auto-next off, the end of Goodbye leaves the screen on it, stopped, until play is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playing(detail) + 100));
        assertEquals("Saying Goodbye", title(detail));
        detail.findViewById(R.id.detail_play_pause).performClick();
        assertTrue(player(detail).isPlaying());
    }

    @Test
    public void previousAndNextMoveWithinTheListAndStopAtItsEnds() {
        DetailActivity detail = openLesson(1, 0);
        // Previous on the first lesson and next on the last one both leave the lesson unchanged.
        click(detail, R.id.detail_previous);
        assertEquals("Saying Hello", title(detail));
        click(detail, R.id.detail_next);
        click(detail, R.id.detail_next);
        assertEquals("Thank You", title(detail));
        assertTrue(page(detail).contains("Thank you very much."));
        assertEquals("3", detail.getSharedPreferences("MyLessonsFile", 0).getString("1-1", null));
        click(detail, R.id.detail_next);
        assertEquals("Thank You", title(detail));
        click(detail, R.id.detail_previous);
        assertEquals("Saying Goodbye", title(detail));
    }

    @Test
    public void navigationRecordsUnderThePacksOwnGroup() {
        DetailActivity detail = openLesson(4, 0);
        click(detail, R.id.detail_next);
        click(detail, R.id.detail_previous);
        // The pack at flat position 4 saves its lesson under "3-4", and after stepping forward and
        // back the saved value is "8".
        assertEquals("8", detail.getSharedPreferences("MyLessonsFile", 0).getString("3-4", null));
    }

    @Test
    public void lessonListDialogLoadsTheTappedLesson() {
        DetailActivity detail = openLesson(1, 0);
        detail.findViewById(R.id.detail_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Greetings", ((TextView) dialog.findViewById(R.id.dialog_lesson_title)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.dialog_lesson_listview);
        assertEquals(3, list.getAdapter().getItemCount());
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        float x = third.getLeft() + 5, y = third.getTop() + 5;
        // A real down and up pair 10 ms apart on the third row, rather than performClick, because
        // the rows react to a tap through the list's touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        waitForLoad(detail);
        assertFalse(dialog.isShowing());
        assertEquals("Thank You", title(detail));
    }

    @Test
    public void translateShowsEachLineAboveItsTranslationAndRestores() {
        // Saves Vietnamese as the target language before the lesson opens, so the translate button
        // is enabled.
        startMain().getSharedPreferences("MyLessonsFile", 0).edit().putString("LanguageCode", "vi").apply();
        DetailActivity detail = openLesson(1, 0);
        ImageButton translate = detail.findViewById(R.id.detail_translate);
        String original = page(detail);
        translate.performClick();
        waitForLoad(detail);
        // Each script line is followed by its translation in grey italics; the test server answers
        // each line with "[vi] " and the line.
        assertTrue(page(detail).contains("I. EXAMPLES:<BR>Hello, my name is Anna.<BR><font color='#696969'><i>([vi] Hello, my name is Anna.)</i></font><BR>"));
        translate.performClick();
        // Pressing translate a second time puts back the page as it was, without a new request.
        assertEquals(original, page(detail));

        // A path the server does not serve makes the request fail, which must leave the button
        // unselected and the page unchanged.
        AppGlobals.serverUrl = server.url() + "/missing";
        translate.performClick();
        waitForLoad(detail);
        assertEquals("Translation errors! Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(translate.isSelected());
        assertEquals(original, page(detail));
    }

    @Test
    public void translateIsOffForEnglish() {
        // No language code is saved in this test, and in that case the button is disabled.
        assertFalse(openLesson(1, 0).findViewById(R.id.detail_translate).isEnabled());
    }

    @Test
    public void interstitialOnEveryOtherPlayUnlessAdsAreRemoved() {
        DetailActivity detail = openLesson(1, 0);
        click(detail, R.id.detail_next);
        click(detail, R.id.detail_next);
        // Three plays, the opening one and two from next, give two AppLovinSdk log entries.
        assertEquals(2, ShadowLog.getLogsForTag("AppLovinSdk").size());

        ShadowLog.clear();
        AdManager.adsDisabled = true;
        click(detail, R.id.detail_previous);
        click(detail, R.id.detail_previous);
        // With ads disabled, two more plays log nothing from the ad SDK.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").isEmpty());
    }
}
