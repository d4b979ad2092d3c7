package com.quarivio.youtubeplayer.youtubevideoplayer.util;

import android.content.Context;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;

public final class ServiceUtil {

    /**
     * Checks {@link YouTubeApiServiceUtil#isYouTubeApiServiceAvailable(Context)}
     * if YouTube API service is there on device
     * @param context application's context
     * @return @{@code true} if present, else @{@code false}
     */
    public static boolean isYouTubeServiceAvailable(Context context) {
        // An installed YouTube app is enough on its own. The API service check runs only when the
        // app is absent, and only SUCCESS counts as available.
        if (YouTubeIntents.isYouTubeInstalled(context)) {
            return true;
        } else if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context)
                == YouTubeInitializationResult.SUCCESS) {
            return true;
        }
        return false;
    }
}
