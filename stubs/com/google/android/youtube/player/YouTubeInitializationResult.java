/*
 * Stand-in for the YouTube Android Player API (which needs the YouTube app): the reason an
 * initialization failed.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	/**
	 * Only SERVICE_MISSING here; the real enum has many more values.
	 */
	SERVICE_MISSING
}
