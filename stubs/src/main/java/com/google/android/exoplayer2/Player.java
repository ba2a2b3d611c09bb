/*
 * Stand-in for ExoPlayer 2's Player (not served): the states, repeat modes and the listener whose
 * events DetailActivity takes. Every event has an empty default.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

/**
 * Unlike ExoPlayer's Player, this stub declares no player methods, so implementing it obliges a
 * class to nothing.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    /**
     * ExoPlayer also defines REPEAT_MODE_ALL as 2, which this stub leaves out.
     */
    int REPEAT_MODE_ONE = 1;

    /** Marks an int that holds one of the STATE_ values. */
    @interface State {
    }

    /**
     * Commands, Events and PositionInfo are empty here. In ExoPlayer, Commands and Events answer
     * contains queries and PositionInfo carries positions, so listeners here get nothing to read
     * from them.
     */
    final class Commands {
    }

    final class Events {
    }

    final class PositionInfo {
    }

    interface Listener {
        default void onPlaybackStateChanged(@State int playbackState) { }
        default void onPlayerError(PlaybackException error) { }
        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) { }
        default void onAudioAttributesChanged(AudioAttributes audioAttributes) { }
        default void onAudioSessionIdChanged(int audioSessionId) { }
        default void onAvailableCommandsChanged(Commands availableCommands) { }
        default void onCues(List<Cue> cues) { }
        default void onDeviceInfoChanged(DeviceInfo deviceInfo) { }
        default void onDeviceVolumeChanged(int volume, boolean muted) { }
        default void onEvents(Player player, Events events) { }
        default void onIsLoadingChanged(boolean isLoading) { }
        default void onIsPlayingChanged(boolean isPlaying) { }
        default void onLoadingChanged(boolean isLoading) { }
        default void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) { }
        default void onMediaItemTransition(MediaItem mediaItem, int reason) { }
        default void onMediaMetadataChanged(MediaMetadata mediaMetadata) { }
        default void onMetadata(Metadata metadata) { }
        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) { }
        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }
        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) { }
        default void onPlayerErrorChanged(PlaybackException error) { }
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) { }
        default void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) { }
        default void onPositionDiscontinuity(int reason) { }
        default void onRenderedFirstFrame() { }
        default void onRepeatModeChanged(int repeatMode) { }
        default void onSeekBackIncrementChanged(long seekBackIncrementMs) { }
        default void onSeekForwardIncrementChanged(long seekForwardIncrementMs) { }
        default void onSeekProcessed() { }
        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }
        default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) { }
        default void onSurfaceSizeChanged(int width, int height) { }
        default void onTimelineChanged(Timeline timeline, int reason) { }
        default void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) { }
        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }
        default void onTracksInfoChanged(TracksInfo tracksInfo) { }
        default void onVideoSizeChanged(VideoSize videoSize) { }
        default void onVolumeChanged(float volume) { }
    }
}
