package com.quarivio.youtubeplayer.youtubevideoplayer.listener;

import android.support.annotation.MainThread;

/**
 * Callbacks a player reports through, each marked to run on the main thread. Positions and
 * durations are int milliseconds where documented; onSeekTo states no unit for its positions.
 * onInitializationFailure passes the failure result as a String rather than the enum value. onStop
 * alone also carries the video duration.
 */
public interface YouTubeEventListener {

    /**
     * Dispatched when the player is ready to be used.
     */
    @MainThread
    void onReady();

    /**
     * Dispatched when playback starts.
     * @param playbackPosition playback position in milliseconds
     */
    @MainThread
    void onPlay(int playbackPosition);

    /**
     * Dispatched when playback is paused.
     * @param playbackPosition playback position in milliseconds
     */
    @MainThread
    void onPause(int playbackPosition);

    /**
     * Dispatched when playback stops.
     * @param playbackPosition  playback position in milliseconds
     * @param duration duration of video in milliseconds
     */
    @MainThread
    void onStop(int playbackPosition, int duration);

    /**
     * Dispatched when buffering begins/ends.
     * @param playbackPosition playback position in milliseconds
     * @param isBuffering is the player buffering
     */
    @MainThread
    void onBuffering(int playbackPosition, boolean isBuffering);

    /**
     * Dispatched when seeking is completed
     * @param lastPosition last playback position
     * @param currentPosition new playback position
     */
    @MainThread
    void onSeekTo(int lastPosition, int currentPosition);

    /**
     * Dispatched when player initialisation fails.
     * @param result result code as {@link com.google.android.youtube.player.YouTubeInitializationResult}.
     */
    @MainThread
    void onInitializationFailure(String result);


    /**
     * Dispatched when native app is not supported for playing YouTube
     */
    @MainThread
    void onNativeNotSupported();

    /**
     * Dispatched when a video has been cued.
     */
    @MainThread
    void onCued();
}
