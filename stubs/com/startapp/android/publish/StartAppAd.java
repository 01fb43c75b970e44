/*
 * Stand-in for the StartApp In-App ad SDK's interstitial: it never has an ad. A load reports
 * failure to its listener, and showing shows nothing.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public boolean isReady() {
		return false;
	}

	public void loadAd() {
	}

	public void loadAd(final AdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFailedToReceiveAd(new Ad());
			}
		});
	}

	public boolean showAd() {
		return false;
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
