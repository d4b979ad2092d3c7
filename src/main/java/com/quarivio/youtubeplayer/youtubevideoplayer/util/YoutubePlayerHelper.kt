/*
 * Shows a YouTube player fragment in a container that the user can drag, snapping it to the top or
 * bottom and dismissing it with a fast fling. playVideo places a HowToPlayYoutubePlayerFragment
 * under a fixed tag and registers this helper as its touch and event listener. Touches then reach
 * onTouch, which moves container_root by rewriting its RelativeLayout margins. stopVideo hides
 * scroll_root and removes the fragment by that tag; a fling or an initialization failure triggers
 * it. The drag offsets, the cached height, lastVideoId and the velocity tracker carry state from
 * one call to the next.
 */
package com.quarivio.youtubeplayer.youtubevideoplayer.util

import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.quarivio.youtubeplayer.logd
import com.quarivio.youtubeplayer.youtubevideoplayer.fragment.HowToPlayYoutubePlayerFragment
import com.quarivio.youtubeplayer.youtubevideoplayer.listener.YouTubeEventListener

class YoutubePlayerHelper(var resources: Resources, var fm: FragmentManager, var scroll_root: RelativeLayout, var container_root: LinearLayout, var container: RelativeLayout) : View.OnTouchListener, YouTubeEventListener {

    /**
     * Offsets between the raw touch point and the container's margins, taken at ACTION_DOWN, so
     * the grabbed point stays under the finger while moving.
     */
    var yDelta = 0
    var xDelta = 0
    /**
     * Largest top margin, measured once on the first ACTION_DOWN; 0 means not yet measured. For
     * example, scroll_root 1800 px and container_root 600 px give 1200.
     */
    var height = 0
    /**
     * Cleared by stopVideo so the same id can be played again after dismissal.
     */
    var lastVideoId = ""
    /**
     * True only from an ACTION_DOWN that lands on the container until the matching ACTION_UP.
     */
    var isUpdate = false
    /**
     * The same tag is used to add, find and remove the player fragment.
     */
    private var TAG = "YouTubeNativeXFragmentDemoTAG"
    var mVelocityTracker = VelocityTracker.obtain()

    private fun stopVideo() {
        scroll_root.visibility = View.GONE
        lastVideoId = ""
        val youTubeFragment = fm.findFragmentByTag(TAG)
        if (youTubeFragment is HowToPlayYoutubePlayerFragment) {
            fm.beginTransaction().remove(youTubeFragment).commitAllowingStateLoss()
            // Runs the removal now instead of leaving it queued.
            fm.executePendingTransactions()
        }
    }

    fun playVideo(videoId: String) {
        // A repeat of the current id does nothing, which avoids rebuilding the player.
        if (lastVideoId == videoId)
            return
        lastVideoId = videoId
        scroll_root.visibility = View.VISIBLE
        val extras = Bundle()
        extras.putString("id", videoId)
        val youTubePlayerFragment = HowToPlayYoutubePlayerFragment()
        youTubePlayerFragment.arguments = extras
        youTubePlayerFragment.setOnTouchListener(this)
        youTubePlayerFragment.setYouTubeEventListener(this)
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(container.id, youTubePlayerFragment, TAG)
        fragmentTransaction.commit()
    }

    /**
     * Forwards the event only while the fragment reports native playback, and always consumes it.
     */
    fun onTouch(event: MotionEvent?): Boolean {
        val youTubeFragment = fm.findFragmentByTag(TAG)
        if (youTubeFragment is HowToPlayYoutubePlayerFragment) {
            if (youTubeFragment.isNative()) {
                onTouch(null, event)
            }
        }
        return true
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (scroll_root.visibility == View.VISIBLE) {
            val y: Int
            val x : Int
            when (event) {
                // A null event cannot be positioned, so it fails here.
                null -> throw NullPointerException()
                else -> {
                    y = event.rawY.toInt()
                    x = event.rawX.toInt()
                    when (event.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_DOWN -> {
                            mVelocityTracker.clear()
                            val lParams = container_root.layoutParams as RelativeLayout.LayoutParams
                            if(height==0)
                                height = scroll_root.height - container_root.height
                            yDelta = y - lParams.topMargin
                            xDelta = x - lParams.leftMargin
                            // Dragging starts only when the touch lands on the player container
                            isUpdate = y-convertDipToPixels(56f) > container_root.top && y-convertDipToPixels(56f) < container_root.bottom
                        }
                        MotionEvent.ACTION_UP -> {
                            if (isUpdate) {
                                // Velocity is computed in pixels per second from the ACTION_MOVE
                                // samples of this drag, since ACTION_DOWN clears the tracker.
                                mVelocityTracker.computeCurrentVelocity(1000)
                                isUpdate = false
                                val layoutParam = container_root.layoutParams as RelativeLayout.LayoutParams
                                layoutParam.leftMargin =  0
                                // Snaps to whichever end is nearer: with height 1200, a top of 700
                                // exceeds 600 and goes to 1200, while 500 goes back to 0.
                                layoutParam.topMargin = if (y - yDelta > height / 2) height else 0
                                layoutParam.rightMargin = 0
                                layoutParam.bottomMargin = 0
                                container_root.layoutParams = layoutParam
                                scroll_root.invalidate()
                                // A release faster than 1000 px/s on either axis dismisses the
                                // player after snapping it.
                                if (Math.abs(mVelocityTracker.xVelocity) > 1000 || Math.abs(mVelocityTracker.yVelocity) > 1000)
                                    stopVideo()
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (isUpdate) {
                                mVelocityTracker.addMovement(event)
                                val layoutParams = container_root.layoutParams as RelativeLayout.LayoutParams
                                layoutParams.leftMargin = x - xDelta
                                layoutParams.topMargin = y - yDelta
                                // Right margin is kept at the negative of the left margin, so the
                                // container shifts sideways as a whole.
                                layoutParams.rightMargin = xDelta - x
                                layoutParams.bottomMargin = 0
                                container_root.layoutParams = layoutParams
                                scroll_root.invalidate()
                            }
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            mVelocityTracker.recycle()
                            // The recycled tracker is back in the shared pool: the next gesture
                            // needs one of its own.
                            mVelocityTracker = VelocityTracker.obtain()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        // The event is consumed even while scroll_root is hidden.
        return true
    }

    private fun convertDipToPixels(dips: Float): Float {
        // Converts dips to pixels with the current display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, resources.displayMetrics)
    }

    /**
     * This and the other player callbacks, except onInitializationFailure, only log.
     */
    override fun onReady() {
        "onReady".logd()
    }

    override fun onPlay(currentTime: Int) {
        "onPlay $currentTime".logd()
    }

    override fun onPause(currentTime: Int) {
        "onPause $currentTime".logd()
    }

    override fun onStop(currentTime: Int, totalDuration: Int) {
        "onStop $currentTime $totalDuration".logd()
    }

    override fun onBuffering(currentTime: Int, isBuffering: Boolean) {
        "onBuffering $currentTime $isBuffering".logd()
    }

    override fun onSeekTo(currentTime: Int, newPositionMillis: Int) {
        "onSeekTo $currentTime $newPositionMillis".logd()
    }

    override fun onInitializationFailure(error: String?) {
        "onInitializationFailure $error".logd()
        // Any error other than "SERVICE_DISABLED", including a null one, tears down the player.
        if (!error.equals("SERVICE_DISABLED")) {
            stopVideo()
        }
    }

    override fun onNativeNotSupported() {
        "onNativeNotSupported".logd()
    }

    override fun onCued() {
        "onCued".logd()
    }

}
