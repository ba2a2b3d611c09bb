/*
 * Robolectric tests for the lesson list screen. Each test starts from the inherited helpers that
 * launch the main screen and open a pack by id. Preferences and audio files are written before the
 * list opens, because rows read that state when they bind. The row and icon helpers reach bound
 * view holders and the drawable resource each button was made from. Downloads are started through
 * row buttons and awaited with waitFor on the item status, while the shared AppGlobals server URL
 * and task list are set or checked directly.
 */
package ani.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ani.edu.AppTestBase;
import ani.edu.R;
import ani.edu.adapter.LessonArrayAdapter;
import ani.edu.adapter.LessonHolder;

import core.AppGlobals;
import core.LessonItem;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LessonActivityTest extends AppTestBase {

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
     * helper only reaches rows currently on screen.
     */
    private static LessonHolder row(RecyclerView list, int position) {
        return (LessonHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Compares by resource id rather than by drawable instance: the shadow records which resource
     * the drawable was loaded from, for example R.drawable.ic_play_filled on a finished row.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsLessonsDimmingReadOnesAndMarkingDownloads() throws Exception {
        // The preference flag and the audio file are put in place before openPack so they already
        // exist when the rows are first bound.
        MainActivity main = startMain();
        main.getSharedPreferences("MyLessonsFile", 0).edit().putBoolean("1-1-2", true).apply();
        FileUtils.writeStringToFile(new File(AppGlobals.audioPath + "Thanks.mp3"), "audio", "UTF-8");
        LessonActivity lessons = openPack(main, 1);

        assertEquals("Greetings", ((TextView) lessons.findViewById(R.id.Lesson)).getText().toString());
        RecyclerView list = lessonList(lessons);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Saying Hello", row(list, 0).textLesson.getText().toString());
        assertEquals("Hello and hi", row(list, 0).textDesc.getText().toString());
        // Row 0 keeps full opacity, while row 1 is expected to be dimmed to 0.6 after the flag set
        // above.
        assertEquals(1f, row(list, 0).textLesson.getAlpha(), 0);
        assertEquals(0.6f, row(list, 1).textLesson.getAlpha(), 0);
        // Row 0 has no audio on disk and shows the download icon, while row 2 shows play, which
        // the test expects from the Thanks.mp3 written before opening.
        assertEquals(R.drawable.ic_download, icon(row(list, 0).btnDownload));
        assertEquals(R.drawable.ic_play_filled, icon(row(list, 2).btnDownload));

        // The back image finishes the activity.
        lessons.findViewById(R.id.imgBack).performClick();
        assertTrue(lessons.isFinishing());
    }

    /**
     * The h140dp qualifier gives a short screen, so row 2 is only visible if the list has scrolled
     * to it.
     */
    @Test
    @Config(qualifiers = "h140dp")
    public void resumeScrollsToTheLastPlayedLesson() {
        MainActivity main = startMain();
        // Stores "3" under "1-1", which the test expects to bring row index 2 into view, one less
        // than the stored value.
        main.getSharedPreferences("MyLessonsFile", 0).edit().putString("1-1", "3").apply();
        LessonActivity lessons = openPack(main, 1);
        // Advances the main looper clock by two seconds so that work posted or delayed while
        // opening the screen runs before positions are read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        LinearLayoutManager layout = (LinearLayoutManager) lessonList(lessons).getLayoutManager();
        assertEquals(2, layout.findLastVisibleItemPosition());
    }

    @Test
    public void downloadsEveryAudioFileWithProgressThenShowsPlay() {
        RecyclerView list = lessonList(openPack(1));
        LessonHolder first = row(list, 0);
        first.btnDownload.performClick();
        assertEquals(View.VISIBLE, first.progressBar.getVisibility());
        // While the download runs, tapping the row only shows a toast instead of opening the
        // lesson.
        first.itemView.performClick();
        assertEquals("Downloading ...", ShadowToast.getTextOfLatestToast());

        // waitFor polls the item status; afterwards both files named in the lesson's audio source
        // must exist and the progress bar must end at 100.
        waitFor(() -> first.info.getStatus() == LessonItem.Status.COMPLETE);
        assertTrue(new File(AppGlobals.audioPath + "Hello.mp3").exists());
        assertTrue(new File(AppGlobals.audioPath + "Hello_Dialogue.mp3").exists());
        assertEquals(100, first.progressBar.getProgress());
        assertEquals(R.drawable.ic_play_filled, icon(first.btnDownload));
        // The finished task must be taken out of the shared AppGlobals.audioTasks list.
        assertTrue(AppGlobals.audioTasks.isEmpty());
    }

    @Test
    public void easyAudioGoesUnderEasy() {
        RecyclerView list = lessonList(openPack(4));
        // Pack 4's audio is expected under an Easy subfolder of the audio path, not at its top
        // level.
        row(list, 0).btnDownload.performClick();
        waitFor(() -> row(list, 0).info.getStatus() == LessonItem.Status.COMPLETE);
        assertTrue(new File(AppGlobals.audioPath + "Easy/LostCat.mp3").exists());
    }

    @Test
    public void failedDownloadCanBeRetried() {
        RecyclerView list = lessonList(openPack(1));
        LessonHolder first = row(list, 0);
        // Points the shared server URL at a path the test server does not serve, so the download
        // fails.
        AppGlobals.serverUrl = server.url() + "/missing";
        first.btnDownload.performClick();
        // Rebinding the holder while the download is in progress must keep the progress bar
        // visible.
        list.getAdapter().onBindViewHolder(first, 0);
        assertEquals(View.VISIBLE, first.progressBar.getVisibility());
        // A second click during the download must not start another task, so the shared list still
        // holds one.
        first.btnDownload.performClick();
        assertEquals(1, AppGlobals.audioTasks.size());
        waitFor(() -> first.info.getStatus() == LessonItem.Status.FAILED);
        assertEquals(R.drawable.ic_download, icon(first.btnDownload));
        // The failure must leave no partial files in the audio folder.
        assertEquals(0, new File(AppGlobals.audioPath).list().length);

        // Restoring the URL and clicking again shows that a failed item can be restarted and
        // completed.
        AppGlobals.serverUrl = server.url();
        first.btnDownload.performClick();
        waitFor(() -> first.info.getStatus() == LessonItem.Status.COMPLETE);
    }

    @Test
    public void aPackWithoutLessonsOpensEmpty() {
        startMain();
        // Pack id 99 is expected to have no lessons; startMain runs first so the state the main
        // screen sets up exists before this activity is built.
        Intent intent = new Intent().putExtra("PackID", 99).putExtra("PackName", "Empty");
        LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
        assertEquals(0, lessonList(lessons).getAdapter().getItemCount());
    }

    @Test
    public void noNetworkShowsConnectionError() {
        LessonActivity lessons = openPack(1);
        ConnectivityManager manager = (ConnectivityManager) lessons.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the download click shows the error dialog instead of starting,
        // and the status stays NOT_STARTED.
        shadowOf(manager).setActiveNetworkInfo(null);
        row(lessonList(lessons), 0).btnDownload.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connection Error!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(LessonItem.Status.NOT_STARTED, row(lessonList(lessons), 0).info.getStatus());
    }

    @Test
    public void tappingALessonOpensItWithTheShownIds() {
        LessonActivity lessons = openPack(1);
        row(lessonList(lessons), 0).itemView.performClick();
        Intent intent = shadowOf(lessons).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the tapped row's id, title and audio sources joined by ';', the pack
        // name, the key "1-1" and the ids of every row in list order.
        assertEquals("1", intent.getStringExtra("ID"));
        assertEquals("Saying Hello", intent.getStringExtra("Title"));
        assertEquals("Hello.mp3;Hello_Dialogue.mp3", intent.getStringExtra("AudioSrc"));
        assertEquals("Greetings", intent.getStringExtra("PackName"));
        assertEquals("1-1", intent.getStringExtra("KeyStore"));
        assertEquals(Arrays.asList("1", "2", "3"), intent.getStringArrayListExtra("ArrayID"));
    }

    @Test
    public void filterMatchesTitleOrContentInAnyCase() {
        RecyclerView list = lessonList(openPack(1));
        LessonArrayAdapter adapter = (LessonArrayAdapter) list.getAdapter();
        // Each query is expected to match exactly one row whatever its case, and the empty string
        // restores all three.
        adapter.filter("GOODBYE");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("anna");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("");
        assertEquals(3, adapter.getItemCount());
    }
}
