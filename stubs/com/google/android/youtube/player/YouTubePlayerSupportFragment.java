/*
 * Stand-in for the YouTube Android Player API, which no registry serves: a support Fragment that
 * shows a plain player view and hands over a player that plays nothing.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View playerView = new View(inflater.getContext());
        playerView.setBackgroundColor(Color.BLACK);
        return playerView;
    }

    /** Answers later on the main thread, as the service does, with the service's availability. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final Context context = requireContext().getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context);
            if (result == YouTubeInitializationResult.SUCCESS) {
                listener.onInitializationSuccess(this, new IdlePlayer(), false);
            } else {
                listener.onInitializationFailure(this, result);
            }
        });
    }

    /** Plays nothing: it keeps the cued video at position 0, its duration unknown (0). */
    private static final class IdlePlayer implements YouTubePlayer {
        private String videoId;
        private boolean released;

        @Override
        public void cueVideo(String videoId) {
            checkNotReleased();
            this.videoId = videoId;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            // Nothing plays, so there are no playback events to report.
            checkNotReleased();
        }

        @Override
        public int getCurrentTimeMillis() {
            checkNotReleased();
            return 0;
        }

        @Override
        public int getDurationMillis() {
            checkNotReleased();
            return 0;
        }

        @Override
        public void release() {
            released = true;
        }

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }
    }
}
