/*
 * Declares the operations a YouTube player fragment offers: registering a possibly null event
 * listener, releasing the fragment, and attaching a touch listener.
 */
package com.quarivio.youtubeplayer.youtubevideoplayer.fragment;

import android.support.annotation.Nullable;
import android.view.View;

import com.quarivio.youtubeplayer.youtubevideoplayer.listener.YouTubeEventListener;

public interface YouTubeBaseFragment {

    void setYouTubeEventListener(@Nullable YouTubeEventListener youTubeEventListener);

    void release();

    void setOnTouchListener(View.OnTouchListener listener);
}
