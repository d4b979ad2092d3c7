/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the results that
 * YouTubeApiServiceUtil gives.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    SERVICE_DISABLED
}
