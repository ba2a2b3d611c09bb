package core;

import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.List;

/**
 * One lesson row of tblData, with its download state and the row views that show that state.
 */
public class LessonItem
{
    public enum Status { NOT_STARTED, QUEUED, COMPLETE, FAILED }

    private final String id, title, desc, content, audioSrc, packName, keyStore;
    private Status status = Status.NOT_STARTED;
    private ProgressBar progressBar;
    private ImageButton downloadButton;

    /**
     * arrayID, the ids of the pack's lessons, is taken for the callers' sake and not kept.
     */
    public LessonItem(String id, String title, String desc, String content, String audioSrc,
                      String packName, String keyStore, List<String> arrayID)
    {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.content = content;
        this.audioSrc = audioSrc;
        this.packName = packName;
        this.keyStore = keyStore;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getContent() { return content; }
    public String getAudioSrc() { return audioSrc; }
    public String getPackName() { return packName; }
    public String getKeyStore() { return keyStore; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
    public ProgressBar getProgressBar() { return progressBar; }
    public void setProgressBar(ProgressBar progressBar) { this.progressBar = progressBar; }
    public ImageButton getDownloadButton() { return downloadButton; }
    public void setDownloadButton(ImageButton downloadButton) { this.downloadButton = downloadButton; }
}
