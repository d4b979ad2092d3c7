/*
 * Drives MainActivity under Robolectric and checks which player gets chosen, how the player area
 * is dragged and dismissed, and whether player events reach the log. Each test starts from a
 * freshly built activity. play types an id, clicks play and runs the main looper, so queued work
 * such as player initialization completes. Installing a package under the YouTube app's name,
 * enabled or disabled, into the shadow PackageManager decides whether the native player can
 * initialize. Event delivery is checked by counting exact messages under the YouTubePlayer tag.
 */
package com.quarivio.youtubeplayer

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RelativeLayout
import com.google.android.youtube.player.YouTubePlayer
import com.quarivio.youtubeplayer.youtubevideoplayer.fragment.HowToPlayYoutubePlayerFragment
import com.quarivio.youtubeplayer.youtubevideoplayer.fragment.YouTubeFragment
import com.quarivio.youtubeplayer.youtubevideoplayer.fragment.YouTubeWebViewFragment
import com.quarivio.youtubeplayer.youtubevideoplayer.listener.YouTubeEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val scrollRoot = activity.findViewById<View>(R.id.scroll_root)!!
    private val containerRoot = activity.findViewById<View>(R.id.container_root)!!

    /**
     * Runs every task queued on the main looper, including the native player's initialization
     * answer and the events posted by the WebView player.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun play(videoId: String) {
        activity.findViewById<EditText>(R.id.video_id)!!.setText(videoId)
        activity.findViewById<View>(R.id.play)!!.performClick()
        idle()
    }

    private fun installYouTube(enabled: Boolean) {
        val youTube = "com.google.android.youtube"
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = youTube
            applicationInfo = ApplicationInfo().apply { packageName = youTube; this.enabled = enabled }
        })
    }

    /**
     * The draggable area sits in the activity's fragment manager under this tag, and the actual
     * player is its child fragment.
     */
    private fun playerArea() =
            activity.supportFragmentManager.findFragmentByTag("YouTubeNativeXFragmentDemoTAG") as HowToPlayYoutubePlayerFragment?

    private fun player() = playerArea()!!.childFragmentManager.findFragmentByTag(HowToPlayYoutubePlayerFragment.TAG)

    /**
     * Fetches the object that the page's script would call, so tests can fire page events
     * directly.
     */
    private fun page() = shadowOf(player()!!.view as WebView).getJavascriptInterface("YouTubeEventListener") as YouTubeEventListener

    /** Logged by HowToPlayYoutubePlayerFragment and YoutubePlayerHelper alike. */
    private fun loggedTwice(message: String) =
            assertEquals(message, 2, ShadowLog.getLogsForTag("YouTubePlayer").count { it.msg == message })

    private fun topMargin() = (containerRoot.layoutParams as RelativeLayout.LayoutParams).topMargin

    /** Touches the player's middle below the 56dp action bar and moves down by dy in two steps. */
    private fun drag(touch: (MotionEvent) -> Boolean, dy: Float, stepMillis: Long, release: Boolean = true) {
        val y = 156f
        // All events share downTime 0. The event times 0, stepMillis and 2 * stepMillis set the
        // drag speed, so a small stepMillis makes a fast drag and a large one a slow drag.
        touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, y, 0))
        touch(MotionEvent.obtain(0, stepMillis, MotionEvent.ACTION_MOVE, 100f, y + dy / 2, 0))
        touch(MotionEvent.obtain(0, 2 * stepMillis, MotionEvent.ACTION_MOVE, 100f, y + dy, 0))
        // The up comes at the same time as the last move, so the finger never rests before
        // release.
        if (release) touch(MotionEvent.obtain(0, 2 * stepMillis, MotionEvent.ACTION_UP, 100f, y + dy, 0))
    }

    @Test
    fun playShowsThePlayerForTheTypedIdOnce() {
        play("abc")
        val area = playerArea()!!
        assertEquals(View.VISIBLE, scrollRoot.visibility)
        // The area fragment's "id" argument carries the typed text.
        assertEquals("abc", area.arguments!!.getString("id"))
        play("abc")
        // Playing the id already shown keeps the same area instance, while another id replaces it.
        assertSame(area, playerArea())
        play("xyz")
        assertNotSame(area, playerArea())
        assertEquals("xyz", playerArea()!!.arguments!!.getString("id"))
    }

    @Test
    fun installedYouTubeAppChoosesTheNativePlayer() {
        play("abc")
        assertTrue(player() is YouTubeWebViewFragment)
        installYouTube(true)
        play("xyz")
        assertTrue(player() is YouTubeFragment)
    }

    @Test
    fun slowReleaseSnapsToTheNearerEdge() {
        installYouTube(true)
        play("abc")
        // The container's top margin can range from 0 to this distance.
        val travel = scrollRoot.height - containerRoot.height
        // A slow release just short of halfway snaps back to 0; for example, 190 when travel is
        // 400.
        drag(activity::dispatchTouchEvent, travel / 2f - 10, 1000)
        assertEquals(0, topMargin())
        drag(activity::dispatchTouchEvent, travel / 2f + 10, 1000, release = false)
        // Without a release, the margin follows the finger exactly.
        assertEquals(travel / 2 + 10, topMargin())
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 100f, 156f + travel / 2 + 10, 0))
        assertEquals(travel, topMargin())
    }

    @Test
    fun flingDismissesThePlayerSoTheSameIdPlaysAgain() {
        installYouTube(true)
        play("abc")
        // A fast drag ended by a cancel must not dismiss the player, even twice in a row.
        repeat(2) {
            drag(activity::dispatchTouchEvent, 100f, 10, release = false)
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 100f, 256f, 0))
        }
        // 100px in 20ms followed by an up is a fling, which hides the scroll root and removes the
        // area.
        drag(activity::dispatchTouchEvent, 100f, 10)
        assertEquals(View.GONE, scrollRoot.visibility)
        assertNull(playerArea())
        // After a dismissal, the same id counts as new and plays again.
        play("abc")
        assertEquals(View.VISIBLE, scrollRoot.visibility)
    }

    @Test
    fun nativePlayerRelaysItsEventsToTheHelper() {
        installYouTube(true)
        play("abc")
        loggedTwice("onReady")
        loggedTwice("onCued")
        val native = player() as YouTubeFragment
        native.onPlaying()
        native.onPaused()
        native.onStopped()
        native.onBuffering(true)
        native.onSeekTo(5000)
        // The native player reports position and duration 0 here, so every message carries 0
        // except the seek target 5000.
        listOf("onPlay 0", "onPause 0", "onStop 0 0", "onBuffering 0 true", "onSeekTo 0 5000").forEach(::loggedTwice)
    }

    @Test
    fun disabledYouTubeAppFallsBackToTheWebViewPlayer() {
        installYouTube(false)
        play("abc")
        // With the app disabled, the failure is logged and the WebView player takes over while the
        // area stays visible.
        loggedTwice("onInitializationFailure SERVICE_DISABLED")
        assertTrue(player() is YouTubeWebViewFragment)
        assertEquals(View.VISIBLE, scrollRoot.visibility)
    }

    @Test
    fun removingThePlayerReleasesTheNativePlayer() {
        installYouTube(true)
        play("abc")
        val native = player() as YouTubeFragment
        // The player is read by reflection before the replacement, so the old player can still be
        // checked after it is released.
        val nativePlayer = ReflectionHelpers.getField<YouTubePlayer>(native, "youTubePlayer")
        play("xyz")
        assertNull(ReflectionHelpers.getField(native, "youTubePlayer"))
        // Using a released player throws.
        assertThrows(IllegalStateException::class.java) { nativePlayer.currentTimeMillis }
    }

    @Test
    fun webViewPlayerLoadsThePageAndRelaysItsEventsOnTheMainThread() {
        play("abc")
        assertTrue(shadowOf(player()!!.view as WebView).lastLoadedUrl.endsWith("youtube_iframe_player.html?videoId=abc"))
        val page = page()
        // Page events arrive off the main thread, as they would from script. Nothing may be logged
        // until the looper runs.
        thread {
            page.onReady()
            page.onCued()
            page.onPlay(1500)
            page.onPause(1600)
            page.onStop(1700, 60000)
            page.onBuffering(1800, false)
            page.onSeekTo(1800, 3000)
        }.join()
        assertEquals(0, ShadowLog.getLogsForTag("YouTubePlayer").count { it.msg == "onPlay 1500" })
        idle()
        listOf("onReady", "onCued", "onPlay 1500", "onPause 1600", "onStop 1700 60000", "onBuffering 1800 false",
                "onSeekTo 1800 3000").forEach(::loggedTwice)
    }

    @Test
    fun nativeNotSupportedAttachesAFreshPlayerForTheService() {
        play("abc")
        val webViewPlayer = player()!!
        val webView = webViewPlayer.view
        page().onNativeNotSupported()
        idle()
        // The replacement is a new fragment that shows the very same WebView object.
        assertNotSame(webViewPlayer, player())
        assertSame(webView, player()!!.view)
        installYouTube(true)
        page().onNativeNotSupported()
        idle()
        // Once the app is installed, the same event switches to the native player.
        assertTrue(player() is YouTubeFragment)
    }

    @Test
    fun initializationFailureStopsTheVideo() {
        play("abc")
        // A failure from the page hides and removes the player, after which the same id can play
        // again.
        page().onInitializationFailure("VIDEO_NOT_FOUND")
        idle()
        assertEquals(View.GONE, scrollRoot.visibility)
        assertNull(playerArea())
        play("abc")
        assertEquals(View.VISIBLE, scrollRoot.visibility)
    }

    @Test
    fun dragOnTheWebViewMovesThePlayerAndDismissReleasesIt() {
        play("abc")
        val webView = player()!!.view as WebView
        // Touches dispatched to the WebView itself, not the activity, still move the player: 60px
        // of drag gives a top margin of 60.
        drag(webView::dispatchTouchEvent, 60f, 1000, release = false)
        assertEquals(60, topMargin())
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 100f, 216f, 0))
        drag(webView::dispatchTouchEvent, 100f, 10)
        assertEquals(View.GONE, scrollRoot.visibility)
        // Dismissing the WebView player releases it, and the release blanks its page.
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
    }
}
