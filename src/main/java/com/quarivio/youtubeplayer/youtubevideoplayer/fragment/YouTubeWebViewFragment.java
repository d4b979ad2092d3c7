/*
 * Shows the YouTube page in a WebView as the player for one video, and turns the calls that the
 * page makes into YouTubeEventListener callbacks on the main thread. onCreateView loads the page
 * URL from the arguments with the video id appended, and registers PageEvents under the name the
 * page calls. Each PageEvents method wraps its call in an Event, and post queues it on the main
 * looper, where the listener current at that moment receives it. The WebView can move from one
 * instance to another: removeWebView detaches and gives it up, and setWebView hands it in before
 * onCreateView runs. release only blanks the page, so the view survives that hand-off.
 */
package com.quarivio.youtubeplayer.youtubevideoplayer.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quarivio.youtubeplayer.youtubevideoplayer.listener.YouTubeEventListener;

/**
 * The WebView player: loads the player page for the video, which reports its events through a
 * JavaScript interface named after YouTubeEventListener.
 */
public class YouTubeWebViewFragment extends Fragment implements YouTubeBaseFragment {

    private static final String WEB_VIEW_URL = "webViewUrl";
    private static final String VIDEO_ID = "videoId";

    /**
     * This handler is bound to the main looper at construction, so events run on the UI thread
     * whichever thread the page calls from, in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private WebView webView;
    @Nullable
    private YouTubeEventListener youTubeEventListener;
    /**
     * The listener is held until onCreateView, because it may be set before any WebView exists.
     */
    private View.OnTouchListener onTouchListener;

    public static YouTubeWebViewFragment newInstance(String webViewUrl, String videoId) {
        Bundle arguments = new Bundle();
        arguments.putString(WEB_VIEW_URL, webViewUrl);
        arguments.putString(VIDEO_ID, videoId);
        YouTubeWebViewFragment fragment = new YouTubeWebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A WebView handed in through setWebView is reused, so the same view object appears across
        // player instances.
        if (webView == null) {
            webView = new WebView(inflater.getContext());
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface is registered before loadUrl because the page only sees interfaces that
        // were added before it loads.
        webView.addJavascriptInterface(new PageEvents(), "YouTubeEventListener");
        webView.setOnTouchListener(onTouchListener);
        // For example, a base URL ending in youtube_iframe_player.html with id abc gives
        // youtube_iframe_player.html?videoId=abc. The query key is the same videoId string used
        // for the argument.
        webView.loadUrl(Uri.parse(getArguments().getString(WEB_VIEW_URL)).buildUpon()
                .appendQueryParameter(VIDEO_ID, getArguments().getString(VIDEO_ID)).build().toString());
        return webView;
    }

    /** Hands in the WebView of the player this one replaces, to be shown instead of a new one. */
    public void setWebView(@Nullable WebView webView) {
        this.webView = webView;
    }

    /** Takes the WebView out of its parent and gives it up; null when there is none. */
    @Nullable
    public WebView removeWebView() {
        WebView removed = webView;
        // A view can have only one parent, so it is detached here before another container takes
        // it.
        if (removed != null && removed.getParent() instanceof ViewGroup) {
            ((ViewGroup) removed.getParent()).removeView(removed);
        }
        // The field is cleared so that this instance's release no longer blanks a view it has
        // handed on.
        webView = null;
        return removed;
    }

    @Override
    public void setYouTubeEventListener(@Nullable YouTubeEventListener youTubeEventListener) {
        this.youTubeEventListener = youTubeEventListener;
    }

    /** Stops what the page plays; the WebView is kept, as removeWebView may still hand it on. */
    @Override
    public void release() {
        if (webView != null) {
            // Loading a blank page ends what the page plays without destroying the view.
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        onTouchListener = listener;
    }

    private interface Event {
        void dispatch(YouTubeEventListener listener);
    }

    /** The page calls off the main thread; each event reaches the listener on the main thread. */
    private void post(Event event) {
        // The listener is read when the task runs, not when it is posted, so events queued before
        // the listener is cleared are dropped.
        mainHandler.post(() -> {
            if (youTubeEventListener != null) {
                event.dispatch(youTubeEventListener);
            }
        });
    }

    private final class PageEvents implements YouTubeEventListener {
        @JavascriptInterface
        @Override
        public void onReady() {
            post(YouTubeEventListener::onReady);
        }

        @JavascriptInterface
        @Override
        public void onPlay(int playbackPosition) {
            post(listener -> listener.onPlay(playbackPosition));
        }

        @JavascriptInterface
        @Override
        public void onPause(int playbackPosition) {
            post(listener -> listener.onPause(playbackPosition));
        }

        @JavascriptInterface
        @Override
        public void onStop(int playbackPosition, int duration) {
            post(listener -> listener.onStop(playbackPosition, duration));
        }

        @JavascriptInterface
        @Override
        public void onBuffering(int playbackPosition, boolean isBuffering) {
            post(listener -> listener.onBuffering(playbackPosition, isBuffering));
        }

        @JavascriptInterface
        @Override
        public void onSeekTo(int lastPosition, int currentPosition) {
            post(listener -> listener.onSeekTo(lastPosition, currentPosition));
        }

        @JavascriptInterface
        @Override
        public void onInitializationFailure(String result) {
            post(listener -> listener.onInitializationFailure(result));
        }

        @JavascriptInterface
        @Override
        public void onNativeNotSupported() {
            post(YouTubeEventListener::onNativeNotSupported);
        }

        @JavascriptInterface
        @Override
        public void onCued() {
            post(YouTubeEventListener::onCued);
        }
    }
}
