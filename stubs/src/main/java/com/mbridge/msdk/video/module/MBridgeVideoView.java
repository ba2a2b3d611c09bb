/*
 * Stand-in for Mintegral's video view (the Mintegral SDK is not served). Its play button, as the
 * SDK's host part, gets a VideoPlayClick; the "video_play_click" event starts playing, which hides
 * the button.
 */
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class MBridgeVideoView extends FrameLayout {
    /** Hands the view's events to it. */
    public class VideoViewCallback {
        public final MBridgeVideoView videoView = MBridgeVideoView.this;
    }

    private final View playButton;

    public MBridgeVideoView(Context context) {
        super(context);
        playButton = new View(context);
        playButton.setOnClickListener(new VideoPlayClick(new VideoViewCallback()));
        addView(playButton);
    }

    /** The SDK's accessor through which its callbacks reach the view. */
    public static void access$32400(MBridgeVideoView view, String event) {
        view.onEvent(event);
    }

    private void onEvent(String event) {
        Log.d("MBridgeVideoView", event);
        if ("video_play_click".equals(event)) playButton.setVisibility(GONE);
    }
}
