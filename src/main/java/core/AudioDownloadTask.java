/*
 * Runs in the background, fetching the lesson's audio paths one after another into part files,
 * then renaming each part file over its target. Progress across all the files goes to the row's
 * progress bar, and when the task ends it removes itself from AppGlobals.audioTasks and sets the
 * row's status and button. The task stops with false at the first file that fails or when
 * stopRequested is set; files that finished before that are kept.
 */
package core;

import android.os.AsyncTask;
import android.view.View;

import ani.edu.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads every audio file of a lesson from serverUrl + "/Data/Headway/" into audioPath (under
 * "Easy/" for such paths, where the lesson list and the lesson screen look for them), showing the
 * progress on the lesson's row. Setting stopRequested ends it.
 */
public class AudioDownloadTask extends AsyncTask<Void, Integer, Boolean>
{
    /**
     * Volatile because it is set on the main thread and read in the download loop on the worker
     * thread.
     */
    public volatile boolean stopRequested;
    private final LessonItem item;

    public AudioDownloadTask(LessonItem item)
    {
        this.item = item;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        // audioSrc holds one or more server paths separated by ";".
        String[] paths = item.getAudioSrc().split(";");
        for (int i = 0; i < paths.length; i++)
        {
            // The file name is the part after the last "/"; with no "/", lastIndexOf gives -1 and
            // the whole path is the name.
            String name = paths[i].substring(paths[i].lastIndexOf("/") + 1);
            File target = new File(AppGlobals.audioPath + (paths[i].contains("Easy/") ? "Easy/" : "") + name);
            // Written aside first, so a broken download never counts as downloaded.
            File part = new File(target.getPath() + ".part");
            // The rename runs only after a download succeeds; if either step fails the part file
            // is removed, and the files before it stay in place.
            if (!download(AppGlobals.joinPath(AppGlobals.serverUrl + "/Data/Headway/", paths[i]), part, i, paths.length)
                    || !part.renameTo(target))
            {
                part.delete();
                return false;
            }
        }
        return true;
    }

    private boolean download(String url, File file, int index, int count)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = FileUtils.openOutputStream(file))
            {
                // The content length is -1 when the server does not send it; in that case no
                // progress is published for this file.
                long length = connection.getContentLengthLong(), done = 0;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    // Checked before each write, so a stop ends the loop on the next read.
                    if (stopRequested) return false;
                    out.write(buffer, 0, n);
                    done += n;
                    // Each file gets an equal share of 0 to 100: with 2 files, halfway through the
                    // second gives (1*100 + 50) / 2 = 75.
                    if (length > 0) publishProgress((int) ((index * 100 + done * 100 / length) / count));
                }
            }
            finally
            {
                connection.disconnect();
            }
            // A stop that arrives during the last read still counts as a failure.
            return !stopRequested;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        item.getProgressBar().setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean done)
    {
        // Runs on the main thread; the list may be null when no downloads were started through it.
        if (AppGlobals.audioTasks != null) AppGlobals.audioTasks.remove(this);
        item.setStatus(done ? LessonItem.Status.COMPLETE : LessonItem.Status.FAILED);
        item.getProgressBar().setVisibility(View.INVISIBLE);
        // A finished lesson shows a play icon, and a failed one shows the download icon again so
        // it can be retried.
        item.getDownloadButton().setImageResource(done ? R.drawable.ic_play_filled : R.drawable.ic_download);
        item.getDownloadButton().setVisibility(View.VISIBLE);
    }
}
