package com.elsalia.video.search.util;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP requests that return the reply's body. They block, so callers run them off the main
 * thread. A failure (a bad address, no network, an error status) gives null, or "" for
 * fetchUrlContent, whose caller tests for an empty string.
 */
public class HttpUtils {

	private static final String logTag = "HttpUtils";
	private static final int TIMEOUT_MS = 15000;

	public static String fetchUrlContent(String url) {
		String body = fetchString(url);
		return body == null ? "" : body;
	}

	public static String fetchString(String url) {
		return request(url, null);
	}

	/** A GET with the parameters, if any, added to the address's query. */
	public static String httpGet(String url, List<NameValuePair> params) {
		if (params != null && !params.isEmpty()) {
			// Joins with & when the address already has a query: "a?x=1" plus q=b gives
			// "a?x=1&q=b".
			url = url + (url.contains("?") ? "&" : "?") + encode(params);
		}
		return request(url, null);
	}

	/** A form POST of the parameters. */
	public static String httpPost(String url, List<NameValuePair> params) {
		// A null list still sends a POST with an empty body, because only a null body means GET.
		return request(url, params == null ? "" : encode(params));
	}

	private static String encode(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String request(String url, String formBody) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (formBody != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(formBody.getBytes("UTF-8"));
				out.close();
			}
			// Any status outside 200 to 299 returns null, for example 304 or 404.
			if (connection.getResponseCode() / 100 != 2) {
				Log.e(logTag, url + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the reply names.
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(logTag, "request to " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
