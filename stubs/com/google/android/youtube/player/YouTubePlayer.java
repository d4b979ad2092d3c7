/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the player and its
 * listeners, with the members that this app calls.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void setPlaybackEventListener(PlaybackEventListener listener);

    int getCurrentTimeMillis();

    int getDurationMillis();

    /** Frees the player; it may not be used afterwards. */
    void release();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }
}
