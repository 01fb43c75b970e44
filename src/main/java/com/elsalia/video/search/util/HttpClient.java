package com.elsalia.video.search.util;

/**
 * A GET that returns the reply's body, or null when the request fails.
 */
public class HttpClient {

	public String get(String url) {
		// Blocks on the network, so call it off the main thread.
		return HttpUtils.fetchString(url);
	}
}
