/*
 * Holds one lesson row's views for LessonArrayAdapter, looked up once in the constructor. textPack
 * is never assigned here, so the adapter's null check skips it. The adapter writes iPosition and
 * info on each bind. A null context leaves every view field null.
 */
package ani.edu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ani.edu.R;

import core.LessonItem;

public class LessonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  private Context mContext;
  public TextView textLesson;
  public TextView textDesc;
  public ImageButton btnDownload;
  public ProgressBar progressBar;
  public TextView textPack;
  public int iPosition;
  public LessonItem info;

  public LessonHolder(Context context, View itemView) {
    super(itemView);
    if (context == null) return;
    mContext = context;

    textLesson = itemView.findViewById(R.id.text_lesson_title);
    textDesc = itemView.findViewById(R.id.text_lesson_desc);
    btnDownload = itemView.findViewById(R.id.btn_download);
    progressBar = itemView.findViewById(R.id.progressBar);
  }

  public void bindLesson(LessonItem lessonRes) {
  }

  @Override
  public void onClick(View v) {

  }
}
