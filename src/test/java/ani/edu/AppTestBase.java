package ani.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import ani.edu.activity.DetailActivity;
import ani.edu.activity.LessonActivity;
import ani.edu.activity.MainActivity;

import core.AdManager;
import core.AppGlobals;

import java.io.File;
import java.util.function.BooleanSupplier;

import mediaserver.MediaServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as a user does, from MainActivity, with the stand-in media server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static MediaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = MediaServer.start(new File("stubs/audio"), 0);
    }

    @Before
    public void resetGlobals() {
        ReflectionHelpers.setStaticField(AppGlobals.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "back_pressed", 0L);
        AppGlobals.audioTasks = null;
        AdManager.adsDisabled = false;
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppGlobals.serverUrl = server.url();
        return main;
    }

    /** The activity that `from` started, started with its intent. */
    protected <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the pack at the flat position of the main list (1 is the first pack). */
    protected LessonActivity openPack(int flatPosition) {
        return openPack(startMain(), flatPosition);
    }

    protected LessonActivity openPack(MainActivity main, int flatPosition) {
        ((ExpandableListView) main.findViewById(R.id.listGroup)).performItemClick(null, flatPosition, 0);
        return started(main, LessonActivity.class);
    }

    protected RecyclerView lessonList(LessonActivity lessons) {
        return lessons.findViewById(R.id.listLesson);
    }

    /** Opens the lesson at a row of the pack's list and waits until it is loaded. */
    protected DetailActivity openLesson(int flatPosition, int row) {
        return openLesson(openPack(flatPosition), row);
    }

    protected DetailActivity openLesson(LessonActivity lessons, int row) {
        lessonList(lessons).findViewHolderForAdapterPosition(row).itemView.performClick();
        DetailActivity detail = started(lessons, DetailActivity.class);
        waitForLoad(detail);
        return detail;
    }

    protected void waitForLoad(DetailActivity detail) {
        waitFor(() -> !((android.app.Dialog) ReflectionHelpers.getField(detail, "progress")).isShowing());
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
