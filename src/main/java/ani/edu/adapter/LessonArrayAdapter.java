/*
 * Shows a list of lessons in a RecyclerView with a search filter, and shows each row's audio
 * download state. The adapter keeps a full copy of the lessons and a filtered view that drives the
 * row count and binding; filter rebuilds the filtered view and redraws. Binding checks the disk
 * for each lesson's audio files to pick a play button, a progress bar or a download button. A
 * click on a row or its button either starts an AudioDownloadTask or opens DetailActivity, passing
 * the lesson and the IDs of the currently filtered lessons.
 */
package ani.edu.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ani.edu.R;
import ani.edu.activity.DetailActivity;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import core.AppGlobals;
import core.AudioDownloadTask;
import core.LessonItem;

public class LessonArrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Drives getItemCount and binding; at first it is the caller's own list, not a copy.
   */
  private List<LessonItem> filterItems;
  /**
   * Full copy that filter always searches, so earlier filters never narrow later ones.
   */
  private List<LessonItem> items;
  private int layoutResourceId;
  private Context context;

  public LessonArrayAdapter(Context context, int layoutResourceId, List<LessonItem> items) {
    super();
    this.filterItems = items;
    this.items = new ArrayList<>();
    this.items.addAll(filterItems);
    this.layoutResourceId = layoutResourceId;
    this.context = context;
  }

  // Keeps the lessons whose title or content contains the given text
  public void filter(String charText) {
    // Both the query and each field are lowercased with the default locale, so matching ignores
    // case; empty text restores every lesson.
    charText = charText.toLowerCase(Locale.getDefault());
    filterItems = new ArrayList<>();
    if (charText.length() == 0) {
      filterItems.addAll(items);
    } else {
      for (LessonItem lesson : items) {
        if (lesson.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
          filterItems.add(lesson);
        } else if (lesson.getContent().toLowerCase(Locale.getDefault()).contains(charText)) {
          filterItems.add(lesson);
        }
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int iPosition) {
    final LessonHolder lessonHolder = (LessonHolder) holder;
    // A position past the filtered list returns without binding.
    if (iPosition >= filterItems.size()) return;
    lessonHolder.iPosition = iPosition;
    final LessonItem item = filterItems.get(iPosition);
    if (item == null) return;

    lessonHolder.textLesson.setText(item.getTitle());
    lessonHolder.textDesc.setText(item.getDesc());
    if (lessonHolder.textPack != null) {
      lessonHolder.textPack.setText(item.getPackName());
    }

    // Check download status of AudioSrc
    String[] arrFilePath = item.getAudioSrc().split(";");
    boolean bFound = true;
    for (int k = 0; k < arrFilePath.length; k ++) {
      String name = arrFilePath[k].substring(arrFilePath[k].lastIndexOf("/") + 1);
      String filename = AppGlobals.audioPath + name;
      // For "x/Easy/a.mp3;y/b.mp3" the files checked are audioPath+"Easy/a.mp3" and
      // audioPath+"b.mp3".
      if (arrFilePath[k].contains("Easy/")) {
        filename = AppGlobals.audioPath + "Easy/" + name;
      }
      File file = new File(filename);
      if (!file.exists()) {
        bFound = false;
      }
    }
    if (bFound) {
      // Show Play button
      lessonHolder.btnDownload.setVisibility(View.VISIBLE);
      lessonHolder.btnDownload.setImageResource(R.drawable.ic_play_filled);
      lessonHolder.progressBar.setVisibility(View.INVISIBLE);
      // Files on disk override any stored status, including queued or failed.
      item.setStatus(LessonItem.Status.COMPLETE);
    } else if (item.getStatus() == LessonItem.Status.QUEUED) {
      // A download still running keeps its progress bar and status
      lessonHolder.btnDownload.setVisibility(View.INVISIBLE);
      lessonHolder.progressBar.setVisibility(View.VISIBLE);
    } else {
      // Show Download button
      lessonHolder.btnDownload.setVisibility(View.VISIBLE);
      lessonHolder.btnDownload.setImageResource(R.drawable.ic_download);
      lessonHolder.progressBar.setVisibility(View.INVISIBLE);
      // Covers failed, and complete with files missing, resetting both so the button can start a
      // new download.
      item.setStatus(LessonItem.Status.NOT_STARTED);
    }

    // The item keeps this row's bar and button; a recycled holder rebinding another item repoints
    // them there.
    item.setProgressBar(lessonHolder.progressBar);
    item.setDownloadButton(lessonHolder.btnDownload);
    lessonHolder.info = item;
    lessonHolder.btnDownload.setTag(item.getId());

    lessonHolder.itemView.setOnClickListener(v -> {
      v.setSelected(true);
      // Queued or failed lessons only get a toast here; the detail screen opens for not-started or
      // complete ones.
      if (lessonHolder.info.getStatus() == LessonItem.Status.NOT_STARTED ||
              lessonHolder.info.getStatus() == LessonItem.Status.COMPLETE) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("ID", item.getId());
        intent.putExtra("Title", item.getTitle());
        intent.putExtra("Content", item.getContent());
        intent.putExtra("AudioSrc", item.getAudioSrc());
        intent.putExtra("PackName", item.getPackName());
        intent.putExtra("KeyStore", item.getKeyStore());

        // IDs follow the current filter order, so the detail screen sees only the lessons on
        // screen.
        ArrayList<String> arrayIDs = new ArrayList<>();
        for (LessonItem lesson : filterItems) {
          arrayIDs.add(lesson.getId());
        }
        intent.putStringArrayListExtra("ArrayID", arrayIDs);
        startActivitySafely(context, intent);
      } else {
        Toast.makeText(context, "Downloading ...", Toast.LENGTH_SHORT).show();
      }
    });

    lessonHolder.btnDownload.setOnClickListener(view -> {
      // Downloads start only from not-started or failed; without network an alert is shown and the
      // status stays unchanged.
      if (item.getStatus() == LessonItem.Status.NOT_STARTED || item.getStatus() == LessonItem.Status.FAILED) {
        // if network is on
        if (AppGlobals.isNetworkAvailable(context)) {
          lessonHolder.progressBar.setVisibility(View.VISIBLE);
          lessonHolder.btnDownload.setVisibility(View.INVISIBLE);
          item.setDownloadButton(lessonHolder.btnDownload);
          item.setProgressBar(lessonHolder.progressBar);
          // Marking queued before execute makes rebinds keep the progress bar rather than offering
          // another download.
          item.setStatus(LessonItem.Status.QUEUED);

          AudioDownloadTask task = new AudioDownloadTask(item);
          // The shared task list is created on first use and collects every task this adapter
          // starts.
          if (AppGlobals.audioTasks == null) {
            AppGlobals.audioTasks = new ArrayList<>();
          }
          AppGlobals.audioTasks.add(task);
          task.execute();
        }
        else {
          // if network is off
          AlertDialog alertDialog = new AlertDialog.Builder(context).create();
          alertDialog.setTitle("Connection Error!");
          alertDialog.setMessage("No internet connectivity detected. Please reconnect and try again.");
          alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                  (dialog, which) -> dialog.dismiss());
          alertDialog.show();
        }
      }
      else if (item.getStatus() == LessonItem.Status.COMPLETE) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("ID", item.getId());
        intent.putExtra("Title", item.getTitle());
        intent.putExtra("Content", item.getContent());
        intent.putExtra("AudioSrc", item.getAudioSrc());
        intent.putExtra("PackName", item.getPackName());
        intent.putExtra("KeyStore", item.getKeyStore());

        ArrayList<String> arrayIDs = new ArrayList<>();
        for (LessonItem lesson : filterItems) {
          arrayIDs.add(lesson.getId());
        }
        intent.putStringArrayListExtra("ArrayID", arrayIDs);
        startActivitySafely(context, intent);
      }
      else {
        Toast.makeText(context, "Downloading ...", Toast.LENGTH_SHORT).show();
      }
    });

    SharedPreferences mPrefs = context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
    // The flag is keyed "<keyStore>-<id>"; true dims the title and description to 0.6 alpha.
    if (mPrefs.getBoolean(item.getKeyStore() + "-" + item.getId(), false)) {
      lessonHolder.textLesson.setAlpha(0.6f);
      lessonHolder.textDesc.setAlpha(0.6f);
    } else {
      // Alpha is reset explicitly because recycled holders keep the previous row's alpha.
      lessonHolder.textLesson.setAlpha(1f);
      lessonHolder.textDesc.setAlpha(1f);
    }
    // Clears the selected state the click listener sets, since holders are reused for other rows.
    lessonHolder.itemView.setSelected(false);
  }

  @Override
  public LessonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(layoutResourceId, parent, false);
    // The holder gets the adapter's context, not the parent's.
    return new LessonHolder(context, view);
  }

  @Override
  public int getItemCount() {
    return filterItems.size();
  }

  @Override
  public long getItemId(int position) {
    // Every position reports the same ID.
    return 0;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  public static void startActivitySafely(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null){
      return;
    }
    // A null intent is ignored; otherwise the activity starts from the given context.
    context.startActivity(intent);
  }
}
