/*
 * Stand-in for the StartApp In-App ad SDK, which no registry here serves: the members the app
 * calls, doing nothing. There are never any ads.
 */
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

	public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
	}
}
