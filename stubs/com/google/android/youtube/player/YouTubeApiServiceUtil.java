/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the service is the
 * YouTube app, looked up in the device's PackageManager.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class YouTubeApiServiceUtil {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /**
     * @return SUCCESS when the YouTube app is installed and enabled, SERVICE_DISABLED when it is
     * installed but disabled, SERVICE_MISSING when it is absent
     */
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(YOUTUBE_PACKAGE, 0);
            return info.enabled ? YouTubeInitializationResult.SUCCESS : YouTubeInitializationResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
    }
}
