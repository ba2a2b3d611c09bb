/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (not served). It decodes and sounds nothing: it reads
 * the media's length and bitrate from its first MPEG audio frame header to learn the duration, then
 * keeps the state it is given (media item, play-when-ready, repeat mode, speed, position), moves
 * the position on with the clock while playing and tells its listeners of state changes and errors.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    /** MPEG-1 Layer III bitrates in kbit/s by the header's bitrate index. */
    private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

    public static final class Builder {
        /**
         * The context goes unused, whereas ExoPlayer's builder builds its renderers from it.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = this::onEndOfMedia;
    private MediaItem mediaItem;
    private PlaybackException error;
    private int state = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean playWhenReady;
    private float speed = 1f;
    private long duration = C.TIME_UNSET;
    /** The position at the clock time positionAt. */
    private long position, positionAt;

    private SimpleExoPlayer() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMediaItem(MediaItem item) {
        mediaItem = item;
        duration = C.TIME_UNSET;
        moveTo(0);
    }

    /** Learns the duration off the main thread, then is ready, or fails. */
    public void prepare() {
        MediaItem item = mediaItem;
        if (item == null) return;
        error = null;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                long length = readDuration(item.uri);
                handler.post(() -> {
                    if (item != mediaItem || state != STATE_BUFFERING) return;
                    duration = length;
                    moveTo(position);
                    setState(STATE_READY);
                });
            } catch (IOException ex) {
                handler.post(() -> {
                    if (item != mediaItem || state != STATE_BUFFERING) return;
                    error = new PlaybackException("Cannot play " + item.uri, ex);
                    setState(STATE_IDLE);
                    for (Listener listener : listeners) listener.onPlayerError(error);
                });
            }
        }).start();
    }

    /**
     * ExoPlayer gets the duration by parsing the stream. This stub only estimates it as bytes × 8
     * / kbit/s from the first three bytes, so 960,000 bytes at 128 kbit/s gives 60,000 ms. A file
     * that begins with anything but an MPEG frame sync fails.
     */
    private static long readDuration(Uri uri) throws IOException {
        URLConnection connection = new URL(uri.toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            long length = connection.getContentLengthLong();
            int[] header = {in.read(), in.read(), in.read()};
            if (header[0] != 0xFF || (header[1] & 0xE0) != 0xE0 || length <= 0)
                throw new IOException("Not MPEG audio of known length: " + uri);
            int kbps = BITRATES[(header[2] >> 4) & 0x0F];
            if (kbps == 0) throw new IOException("Unknown bitrate: " + uri);
            return length * 8 / kbps;
        }
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        moveTo(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    public void stop() {
        moveTo(getCurrentPosition());
        setState(STATE_IDLE);
    }

    public void stop(boolean reset) {
        stop();
        if (reset) {
            mediaItem = null;
            duration = C.TIME_UNSET;
            moveTo(0);
        }
    }

    public void release() {
        stop(true);
        listeners.clear();
    }

    /** Seeking an ended item makes it ready again. */
    public void seekTo(long positionMs) {
        moveTo(duration > 0 ? Math.max(0, Math.min(positionMs, duration)) : Math.max(0, positionMs));
        if (state == STATE_ENDED) setState(STATE_READY);
        scheduleEnd();
    }

    /**
     * ExoPlayer reports a new repeat mode to listeners through onRepeatModeChanged, but this stub
     * tells no one.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        moveTo(getCurrentPosition());
        speed = parameters.speed;
        scheduleEnd();
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!isPlaying()) return position;
        long now = position + (long) ((SystemClock.uptimeMillis() - positionAt) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    /** Nothing is loaded from anywhere, so all that is known is buffered. */
    public long getBufferedPosition() {
        return Math.max(0, duration);
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public PlaybackException getPlayerError() {
        return error;
    }

    private void moveTo(long positionMs) {
        position = positionMs;
        positionAt = SystemClock.uptimeMillis();
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        // Only onPlaybackStateChanged and onPlayerError reach listeners here, whereas ExoPlayer
        // also reports play-when-ready, isPlaying and position changes.
        for (Listener listener : listeners) listener.onPlaybackStateChanged(newState);
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (isPlaying() && duration > 0)
            handler.postDelayed(endOfMedia, (long) ((duration - getCurrentPosition()) / speed));
    }

    /** Starts again with REPEAT_MODE_ONE, else ends. */
    private void onEndOfMedia() {
        if (!isPlaying()) return;
        if (repeatMode == REPEAT_MODE_ONE) {
            moveTo(0);
            scheduleEnd();
        } else {
            moveTo(duration);
            setState(STATE_ENDED);
        }
    }
}
