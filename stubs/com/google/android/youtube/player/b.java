/*
 * Stand-in for the YouTube Android Player API (which needs the YouTube app), under the
 * obfuscated name the app calls: YouTubeInitializationResult, the reason an initialization failed.
 */
package com.google.android.youtube.player;

public enum b {
	SERVICE_MISSING
}
