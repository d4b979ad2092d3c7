package com.quarivio.youtubeplayer

import android.util.Log

private const val TAG = "YouTubePlayer"

/** Writes the message to Android's debug log. */
fun logd(message: String) {
    Log.d(TAG, message)
}

/** Writes this text to Android's debug log. */
@JvmName("logdText")
fun String.logd() = logd(this)
