/*
 * Starts the media server on a folder of audio files, builds MainActivity and lets pending
 * main-thread work run. It then prints the text of every visible view, indented by depth, and
 * writes a PNG of the whole window to target/main-screen.png. Native graphics mode is needed so
 * that drawing the decor view produces real pixels.
 */
package ani.edu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ani.edu.activity.MainActivity;

import core.AppGlobals;

import java.io.File;
import java.io.FileOutputStream;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches MainActivity in Robolectric, the app's host here, with the
 * stand-in media server on this machine, prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MediaServer server = MediaServer.start(new File("stubs/audio"), 0);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Set after setup, so it affects only requests made after this point, not any that
            // MainActivity's start-up already made.
            AppGlobals.serverUrl = server.url();
            // Runs queued main-thread work such as list loading before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Media server: " + server.url() + "\nThe main screen shows:");
            View root = activity.getWindow().getDecorView();
            print(root, "  ");
            // The bitmap takes the decor view's laid-out size, so this only works once setup has
            // measured and laid out the window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            // In finally, so the server stops even if building the activity or writing the file
            // throws.
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first; an invisible or gone view is skipped together with everything
     * under it.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Only text views that have text are printed, so empty labels do not add blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof TextView ? "" : " "));
    }
}
