/*
 * Stand-in for Mintegral's native video player view (the Mintegral SDK is not served). It shows
 * its pause view and, as the SDK's host part, has GonePauseTask hide it again after a delay.
 */
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;

public class MediaViewPlayerView extends FrameLayout {
    private static final long PAUSE_VIEW_MILLIS = 3000;

    private View pauseView;
    private final Timer timer = new Timer(true);

    public MediaViewPlayerView(Context context) {
        super(context);
    }

    /** Shows the pause view, made on first use, and schedules its hiding. */
    public void showPauseView() {
        if (pauseView == null) {
            pauseView = new View(getContext());
            addView(pauseView);
        }
        pauseView.setVisibility(VISIBLE);
        timer.schedule(new GonePauseTask(this), PAUSE_VIEW_MILLIS);
    }

    /** Hides the pause view; it fails while the view has never been shown. */
    public void gonePauseView() {
        pauseView.setVisibility(GONE);
    }
}
