/*
 * Stand-in for the StartApp In-App ad SDK: the listener of an ad load.
 */
package com.startapp.android.publish;

public interface AdEventListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
