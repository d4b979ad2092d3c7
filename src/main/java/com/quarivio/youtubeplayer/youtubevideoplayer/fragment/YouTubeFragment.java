/*
 * Hosts the YouTube player service's player for one video and forwards its initialization and
 * playback callbacks to one optional YouTubeEventListener. onCreate asks the service for a player
 * using the key from the arguments. The answer comes later through onInitializationSuccess or
 * onInitializationFailure, and only success stores the player that the playback callbacks and
 * release read. The stored player reports playback events back to this fragment, so events flow
 * from the service to this fragment, and each callback reads positions in milliseconds from the
 * player at the moment it fires. release gives the player up, and a released player must not be
 * used afterwards.
 */
package com.quarivio.youtubeplayer.youtubevideoplayer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.quarivio.youtubeplayer.youtubevideoplayer.listener.YouTubeEventListener;

/**
 * The native player: plays the video in the YouTube player service and relays its events, with
 * positions in milliseconds.
 */
public class YouTubeFragment extends YouTubePlayerSupportFragment implements YouTubeBaseFragment,
        YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener {

    /**
     * These are argument keys. The values live in the fragment's arguments Bundle, so they are
     * still there when the system recreates the fragment.
     */
    private static final String API_KEY = "apiKey";
    private static final String VIDEO_ID = "videoId";

    @Nullable
    private YouTubePlayer youTubePlayer;
    @Nullable
    private YouTubeEventListener youTubeEventListener;

    public static YouTubeFragment newInstance(String apiKey, String videoId) {
        Bundle arguments = new Bundle();
        arguments.putString(API_KEY, apiKey);
        arguments.putString(VIDEO_ID, videoId);
        YouTubeFragment fragment = new YouTubeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is read here and the video id only on success, so both must be in the arguments
        // before the fragment is created; newInstance puts them there.
        initialize(getArguments().getString(API_KEY), this);
    }

    @Override
    public void setYouTubeEventListener(@Nullable YouTubeEventListener youTubeEventListener) {
        this.youTubeEventListener = youTubeEventListener;
    }

    @Override
    public void release() {
        if (youTubePlayer != null) {
            youTubePlayer.release();
            // The field is cleared so a second release does nothing instead of releasing the same
            // player again.
            youTubePlayer = null;
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // The player's view keeps its touches: the activity hands them to the helper instead, so
        // setting the listener here too would deliver each touch twice.
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        player.setPlaybackEventListener(this);
        // A restored player keeps the video the service already had. onReady and onCued still fire
        // in both cases.
        if (!wasRestored) {
            player.cueVideo(getArguments().getString(VIDEO_ID));
        }
        if (youTubeEventListener != null) {
            youTubeEventListener.onReady();
            youTubeEventListener.onCued();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (youTubeEventListener != null) {
            // The enum's name is passed on. For example, an installed but disabled YouTube app
            // gives "SERVICE_DISABLED".
            youTubeEventListener.onInitializationFailure(result.name());
        }
    }

    @Override
    public void onPlaying() {
        if (youTubeEventListener != null) {
            youTubeEventListener.onPlay(youTubePlayer.getCurrentTimeMillis());
        }
    }

    @Override
    public void onPaused() {
        if (youTubeEventListener != null) {
            youTubeEventListener.onPause(youTubePlayer.getCurrentTimeMillis());
        }
    }

    @Override
    public void onStopped() {
        if (youTubeEventListener != null) {
            // The duration is also read from the player. With nothing loaded, both values can be
            // 0, giving onStop(0, 0).
            youTubeEventListener.onStop(youTubePlayer.getCurrentTimeMillis(), youTubePlayer.getDurationMillis());
        }
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        if (youTubeEventListener != null) {
            youTubeEventListener.onBuffering(youTubePlayer.getCurrentTimeMillis(), isBuffering);
        }
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
        if (youTubeEventListener != null) {
            // The first argument is the player's position when the callback arrives and the second
            // is the target the service reports; at position 0, onSeekTo(5000) becomes onSeekTo(0,
            // 5000).
            youTubeEventListener.onSeekTo(youTubePlayer.getCurrentTimeMillis(), newPositionMillis);
        }
    }
}
