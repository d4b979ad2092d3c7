/*
 * Hosts a YouTube player inside a child fragment. It reads the video id from its arguments, shows
 * the thumbnail with Glide, and then attaches either the native player, when the YouTube service
 * is available, or the WebView player. The container's view id serves as an attached flag.
 * attachPlayer only acts when the id differs from R.id.youtubeFragmentContainer, so callers reset
 * it to 0 before re-attaching. Player events pass through this fragment's YouTubeEventListener
 * methods, where they are logged and forwarded to the outer listener. A "SERVICE_DISABLED" failure
 * or onNativeNotSupported triggers another attach.
 */
package com.quarivio.youtubeplayer.youtubevideoplayer.fragment

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quarivio.youtubeplayer.R
import com.quarivio.youtubeplayer.logd
import com.quarivio.youtubeplayer.youtubevideoplayer.listener.YouTubeEventListener
import com.quarivio.youtubeplayer.youtubevideoplayer.util.ServiceUtil

class HowToPlayYoutubePlayerFragment : Fragment(), YouTubeEventListener {
    private var videoId: String? = null
    /**
     * Page that the WebView player loads, together with the video id.
     */
    private var webViewUrl = "https://cdn.rawgit.com/flipkart-incubator/inline-youtube-view/60bae1a1/youtube-android/youtube_iframe_player.html"
    /**
     * Handed to each new player fragment in attachPlayer, so it must be set before a player is
     * attached to take effect.
     */
    private var onTouchListener: View.OnTouchListener? = null
    /**
     * Receives every forwarded event. While null, events are only logged.
     */
    private var youTubeEventListener: YouTubeEventListener? = null
    // Kept from onCreateView, as its id is cleared to 0 while no player is attached.
    private lateinit var youtubeFragmentContainer: FrameLayout

    fun setOnTouchListener(onTouchListener: View.OnTouchListener) {
        this.onTouchListener = onTouchListener
    }

    fun setYouTubeEventListener(youTubeEventListener: YouTubeEventListener) {
        this.youTubeEventListener = youTubeEventListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.how_to_play_video_container, container, false)
        youtubeFragmentContainer = view.findViewById<FrameLayout>(R.id.youtubeFragmentContainer)!!
        // Arguments must exist or this throws. A missing "id" leaves videoId null, which makes the
        // videoId!! in attachPlayer throw.
        videoId = arguments!!.getString("id")

        // The accent tint is applied only below Lollipop. On newer versions the drawable is left
        // unchanged.
        view.findViewById<ProgressBar>(R.id.recycler_progressbar)?.also { progressBar ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                @Suppress("DEPRECATION") val color = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    resources.getColor(R.color.colorAccent, null)
                } else {
                    resources.getColor(R.color.colorAccent)
                }
                progressBar.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so videoId and the view are already set. The player is attached
        // only after the thumbnail request is started.
        val thumbnailUrl = "https://img.youtube.com/vi/$videoId/0.jpg"
        Glide.with(activity!!)
                .load(thumbnailUrl)
                .apply(RequestOptions().centerCrop())
                .into(view!!.findViewById<ImageView>(R.id.video_thumbnail_image)!!)
        init()
    }

    private fun init() {
        // Clearing the container id lets attachPlayer add a fresh player
        youtubeFragmentContainer.id = 0
        // An unavailable service selects the WebView player (false). Otherwise the native player
        // is used (true).
        if (!ServiceUtil.isYouTubeServiceAvailable(context)) {
            attachPlayer(false)
        } else {
            attachPlayer(true)
        }
    }

    private fun attachPlayer(isNative: Boolean) {
        // Skips attaching when a player is already marked as attached, so repeated calls add
        // nothing.
        if (youtubeFragmentContainer.id != R.id.youtubeFragmentContainer) {
            // The old player is released and removed before the id is set, because removal may
            // reset the old parent's id to 0.
            val prevFragment: YouTubeBaseFragment? = removeCurrentYouTubeFragment()

            youtubeFragmentContainer.id = R.id.youtubeFragmentContainer

            val youtubePlayerFragment: YouTubeBaseFragment = if (isNative) {
                YouTubeFragment.newInstance(getString(R.string.youtube_api_key), videoId!!)!!
            } else {
                val newWebViewFragment = YouTubeWebViewFragment.newInstance(webViewUrl, videoId!!)
                // A WebView taken from a previous web player is moved into the new one instead of
                // building a fresh view.
                if (prevFragment is YouTubeWebViewFragment) {
                    val removedWebView = prevFragment.removeWebView()
                    newWebViewFragment.setWebView(removedWebView)
                }
                newWebViewFragment
            }
            youtubePlayerFragment.setOnTouchListener(onTouchListener)
            // Registers this fragment, not the outer listener, so every event passes through the
            // overrides below.
            youtubePlayerFragment.setYouTubeEventListener(this)
            // Added under TAG so that isNative and removeCurrentYouTubeFragment can find it later.
            childFragmentManager.beginTransaction()
                    .add(R.id.youtubeFragmentContainer, youtubePlayerFragment as Fragment, TAG)
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .commit()
        }
    }

    fun isNative(): Boolean {
        return childFragmentManager.findFragmentByTag(TAG) is YouTubeFragment
    }

    /**
     * Returns null and changes nothing when no fragment under TAG is a YouTubeBaseFragment.
     * Otherwise it returns the removed player so its WebView can be reused.
     */
    private fun removeCurrentYouTubeFragment(): YouTubeBaseFragment? {
        val fragmentManager = childFragmentManager
        val oldFragment = fragmentManager.findFragmentByTag(TAG)
        val prevFragment: YouTubeBaseFragment = if (oldFragment is YouTubeBaseFragment) {
            oldFragment
        } else {
            return null
        }

        // The parent is captured before removal, while the old view is still attached to it.
        val prevParent = oldFragment.view?.parent
        prevFragment.release()
        fragmentManager.beginTransaction().remove(oldFragment).commitAllowingStateLoss()
        // Forces the removal to run now, so the following add in attachPlayer sees an empty
        // container.
        fragmentManager.executePendingTransactions()

        // Clears the flag on the old container, marking it as having no player.
        if (prevParent is View && prevParent.id == R.id.youtubeFragmentContainer) {
            prevParent.id = 0
        }
        return prevFragment
    }

    fun unbindPlayer() {
        // Acts only while a player is marked as attached, so calling it twice is harmless.
        if (youtubeFragmentContainer.id == R.id.youtubeFragmentContainer) {
            removeCurrentYouTubeFragment()
        }
    }

    override fun onInitializationFailure(error: String?) {
        logd("onInitializationFailure $error")
        youTubeEventListener?.onInitializationFailure(error)
        // A null error compares unequal here. Only "SERVICE_DISABLED" resets the flag and falls
        // back to the WebView player.
        if (error.equals("SERVICE_DISABLED")) {
            youtubeFragmentContainer.id = 0
            attachPlayer(false)
        }
    }

    override fun onDestroyView() {
        // Removes the player before the view hierarchy is torn down.
        unbindPlayer()
        super.onDestroyView()
    }

    override fun onNativeNotSupported() {
        logd("onNativeNotSupported")
        youTubeEventListener?.onNativeNotSupported()
        // Re-runs init, which checks service availability again before attaching.
        init()
    }

    override fun onReady() {
        logd("onReady")
        youTubeEventListener?.onReady()
    }

    override fun onCued() {
        logd("onCued")
        youTubeEventListener?.onCued()
    }

    /**
     * Times are passed through unchanged.
     */
    override fun onPlay(currentTime: Int) {
        logd("onPlay $currentTime")
        youTubeEventListener?.onPlay(currentTime)
    }

    override fun onPause(currentTime: Int) {
        logd("onPause $currentTime")
        youTubeEventListener?.onPause(currentTime)
    }

    override fun onStop(currentTime: Int, totalDuration: Int) {
        logd("onStop $currentTime $totalDuration")
        youTubeEventListener?.onStop(currentTime, totalDuration)
    }

    override fun onBuffering(currentTime: Int, isBuffering: Boolean) {
        logd("onBuffering $currentTime $isBuffering")
        youTubeEventListener?.onBuffering(currentTime, isBuffering)
    }

    override fun onSeekTo(currentTime: Int, newPositionMillis: Int) {
        logd("onSeekTo $currentTime $newPositionMillis")
        youTubeEventListener?.onSeekTo(currentTime, newPositionMillis)
    }

    companion object {
        /**
         * Tag shared by attach, lookup and removal of the current player fragment.
         */
        val TAG : String ="YouTubeFragmentTAG"
    }
}
