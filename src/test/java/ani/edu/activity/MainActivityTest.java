/*
 * Robolectric tests for the main screen. They cover the expandable pack list, opening a pack, the
 * language picker, the settings button, the double back press and the first-start check of the
 * data file. Most tests start from the inherited startMain helper. They then read views, started
 * intents, toasts, dialogs and the "MyLessonsFile" preferences that the activity writes. Shared
 * AppGlobals state, such as the download task list, is filled directly before the activity acts on
 * it.
 */
package ani.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import ani.edu.AppTestBase;
import ani.edu.R;

import core.AppGlobals;
import core.AudioDownloadTask;
import core.PackGroup;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void listsGroupsAndPacksExpandedWithoutGroupTwo() {
        ExpandableListView list = startMain().findViewById(R.id.listGroup);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The adapter is expected to hold two groups, both expanded.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Everyday English", ((PackGroup) adapter.getGroup(0)).name);
        assertEquals("Easy Stories", ((PackGroup) adapter.getGroup(1)).name);
        PackGroup.PackItem greetings = (PackGroup.PackItem) adapter.getChild(0, 0);
        assertEquals("Greetings", greetings.name);
        // The first pack's description is a lesson count, while the first pack of the second group
        // shows a duration and carries a product id.
        assertEquals("(3 lessons)", greetings.description);
        PackGroup.PackItem stories = (PackGroup.PackItem) adapter.getChild(1, 0);
        assertEquals("Duration: 12 minutes", stories.description);
        assertEquals("stories", stories.productId);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
    }

    @Test
    public void tappingAPackOpensItsLessons() {
        MainActivity main = startMain();
        ((ExpandableListView) main.findViewById(R.id.listGroup)).performItemClick(null, 4, 0);
        // Flat position 4 counts group headers and children together in the expanded list; it is
        // expected to hit pack 4 of group 3.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("PackID", 0));
        assertEquals(3, intent.getIntExtra("PackGroupID", 0));
        assertEquals("Short Stories", intent.getStringExtra("PackName"));
    }

    @Test
    public void pickedLanguageIsSavedAndShown() {
        MainActivity main = startMain();
        Button language = main.findViewById(R.id.btnLanguage);
        assertEquals("English", language.getText().toString());
        language.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 of the language dialog is saved under LanguageCode as "vi", and a freshly started
        // main screen shows the same label again.
        shadowOf(dialog.getListView()).performItemClick(4);
        assertEquals("Tiếng Việt", language.getText().toString());
        assertEquals("vi", main.getSharedPreferences("MyLessonsFile", 0).getString("LanguageCode", null));
        assertEquals("Tiếng Việt", ((Button) startMain().findViewById(R.id.btnLanguage)).getText().toString());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity main = startMain();
        main.findViewById(R.id.BottomSettingButton).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExitsAndStopsDownloads() {
        MainActivity main = startMain();
        // The task is built with a null argument only so that it sits in the shared list; the
        // second back press must request it to stop and clear the list.
        AudioDownloadTask task = new AudioDownloadTask(null);
        AppGlobals.audioTasks.add(task);
        // The first press only shows a toast and leaves the screen open.
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(task.stopRequested);
        assertTrue(AppGlobals.audioTasks.isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstStartChecksTheDataOnce() {
        MainActivity main = startMain();
        // A normal start records ValidData as true in the preferences.
        assertTrue(main.getSharedPreferences("MyLessonsFile", 0).getBoolean("ValidData", false));
        assertFalse(main.isFinishing());
    }

    @Test
    public void unreadableDataFinishesTheScreenAndIsCopiedAgainNextStart() throws Exception {
        // The activity is fetched before create so the database file can be filled with garbage
        // before onCreate opens it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        File data = controller.get().getDatabasePath("Data.db");
        FileUtils.writeStringToFile(data, "not a database", "UTF-8");
        // The unreadable file makes onCreate finish the screen and delete the file, and the next
        // startMain copies the data again and lists both groups.
        assertTrue(controller.create().get().isFinishing());
        assertFalse(data.exists());
        assertEquals(2, ((ExpandableListView) startMain().findViewById(R.id.listGroup)).getExpandableListAdapter().getGroupCount());
    }
}
