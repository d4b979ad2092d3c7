package com.quarivio.youtubeplayer

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.quarivio.youtubeplayer.youtubevideoplayer.util.YoutubePlayerHelper

/** The launcher: plays the typed video id in the floating player. */
class MainActivity : FragmentActivity() {
    private lateinit var helper: YoutubePlayerHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        helper = YoutubePlayerHelper(resources, supportFragmentManager, findViewById<RelativeLayout>(R.id.scroll_root)!!,
                findViewById<LinearLayout>(R.id.container_root)!!, findViewById<RelativeLayout>(R.id.container)!!)
        findViewById<View>(R.id.play)!!.setOnClickListener {
            helper.playVideo(findViewById<EditText>(R.id.video_id)!!.text.toString())
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The native player's view keeps its own touches, so the helper sees them here first.
        helper.onTouch(event)
        return super.dispatchTouchEvent(event)
    }
}
