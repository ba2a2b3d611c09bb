/*
 * Robolectric test that clicks the first child of a new video view and expects a
 * "video_play_click" log under the view's tag and the clicked child to be hidden.
 */
package com.mbridge.msdk.video.module;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayClickTest {

    @Test
    public void playClickReachesTheVideoView() {
        MBridgeVideoView video = new MBridgeVideoView(RuntimeEnvironment.getApplication());
        View play = video.getChildAt(0);
        play.performClick();
        assertEquals("video_play_click", ShadowLog.getLogsForTag("MBridgeVideoView").get(0).msg);
        assertEquals(View.GONE, play.getVisibility());
    }
}
