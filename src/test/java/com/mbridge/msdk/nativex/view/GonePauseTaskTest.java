/*
 * Robolectric tests that run GonePauseTask directly against a MediaViewPlayerView. They check that
 * the player's first child goes from visible to gone, and that without a shown pause view the task
 * logs a NullPointerException under the player's tag instead of throwing.
 */
package com.mbridge.msdk.nativex.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GonePauseTaskTest {

    @Test
    public void hidesThePauseViewShownByThePlayer() {
        MediaViewPlayerView player = new MediaViewPlayerView(RuntimeEnvironment.getApplication());
        player.showPauseView();
        assertEquals(View.VISIBLE, player.getChildAt(0).getVisibility());
        new GonePauseTask(player).run();
        assertEquals(View.GONE, player.getChildAt(0).getVisibility());
    }

    @Test
    public void logsAnErrorInsteadOfThrowing() {
        // showPauseView is not called first, so the failure has to show up as the first log entry.
        new GonePauseTask(new MediaViewPlayerView(RuntimeEnvironment.getApplication())).run();
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("MediaViewPlayerView").get(0);
        assertEquals(NullPointerException.class, item.throwable.getClass());
    }
}
