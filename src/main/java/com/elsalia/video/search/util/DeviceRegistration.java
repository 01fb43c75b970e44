package com.elsalia.video.search.util;

import android.content.Context;
import android.util.Log;

/**
 * A plain stand-in for the maker's device registration service, whose address does not stand in
 * the sources. It registers nothing and returns at once, so it never holds up the splash.
 */
public class DeviceRegistration {

	/**
	 * Only the context's package name is read, and only for the log line.
	 */
	public static void register(Context context) {
		Log.i("DeviceRegistration", "no registration service for " + context.getPackageName());
	}
}
