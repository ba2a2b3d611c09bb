/*
 * Click handler whose a(View) override passes the callback's videoView and the event name
 * "video_play_click" to MBridgeVideoView.access$32400.
 */
package com.mbridge.msdk.video.module;

import android.view.View;

import com.mbridge.msdk.widget.a;

final class VideoPlayClick extends a {

    final MBridgeVideoView.VideoViewCallback parent;

    VideoPlayClick(MBridgeVideoView.VideoViewCallback callback) {
        parent = callback;
    }

    @Override
    protected final void a(View view) {
        MBridgeVideoView.access$32400(parent.videoView, "video_play_click");
    }
}
