/*
 * Timer task that, when run, asks the given MediaViewPlayerView to hide its pause view, logging
 * any Throwable rather than letting it escape the timer thread.
 */
package com.mbridge.msdk.nativex.view;

import com.mbridge.msdk.foundation.tools.x;

import java.util.TimerTask;

final class GonePauseTask extends TimerTask {

    final MediaViewPlayerView view;

    GonePauseTask(MediaViewPlayerView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            view.gonePauseView();
        } catch (Throwable th) {
            x.b("MediaViewPlayerView", th.getMessage(), th);
        }
    }
}
