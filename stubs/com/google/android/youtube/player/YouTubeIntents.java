/*
 * Stand-in for the YouTube Android Player API, which no registry serves: tells whether the
 * YouTube app is installed, from the device's PackageManager.
 */
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeIntents {

    public static boolean isYouTubeInstalled(Context context) {
        return YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context)
                != YouTubeInitializationResult.SERVICE_MISSING;
    }
}
