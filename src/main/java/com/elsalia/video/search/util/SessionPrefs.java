/*
 * Each setting is one key in the private preferences file VideoSearchPrefs, read and written
 * through a typed getter and setter pair. Getters fall back to a default while a key is unset: 0
 * for the flags and badge counters, and 1 for the two order counters. Writes use apply, so they
 * reach disk in the background while later reads in the process already see the new value.
 */
package com.elsalia.video.search.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The app's settings and counters in one SharedPreferences file. The remote settings from the
 * splash, the favorite and history order counters, the new-item badge counters and the saved
 * search keywords.
 */
public class SessionPrefs {

	/**
	 * Saved keywords are split on a newline, so a keyword that itself contains one comes back as
	 * several.
	 */
	private static final String SUGGESTION_SEPARATOR = "\n";

	/**
	 * Looked up on each call; Android returns the same cached instance for the same file name
	 * within a process.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("VideoSearchPrefs", Context.MODE_PRIVATE);
	}

	private static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	private static void setInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	private static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	private static void setString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * Each flag below reads 0 until it is first stored.
	 */
	public static int getEnablePlayer(Context context) { return getInt(context, "enablePlayer", 0); }
	public static void setEnablePlayer(Context context, int value) { setInt(context, "enablePlayer", value); }

	public static int getShowAdmob(Context context) { return getInt(context, "showAdmob", 0); }
	public static void setShowAdmob(Context context, int value) { setInt(context, "showAdmob", value); }

	public static int getShowStore(Context context) { return getInt(context, "showStore", 0); }
	public static void setShowStore(Context context, int value) { setInt(context, "showStore", value); }

	public static int getPlayBackground(Context context) { return getInt(context, "playBackground", 0); }
	public static void setPlayBackground(Context context, int value) { setInt(context, "playBackground", value); }

	public static int getDownload(Context context) { return getInt(context, "download", 0); }
	public static void setDownload(Context context, int value) { setInt(context, "download", value); }

	public static int getParserOnline(Context context) { return getInt(context, "parserOnline", 0); }
	public static void setParserOnline(Context context, int value) { setInt(context, "parserOnline", value); }

	public static int getHd(Context context) { return getInt(context, "hd", 0); }
	public static void setHd(Context context, int value) { setInt(context, "hd", value); }

	public static int getCountNewFavorite(Context context) { return getInt(context, "countNewFavorite", 0); }
	public static void setCountNewFavorite(Context context, int value) { setInt(context, "countNewFavorite", value); }

	/**
	 * Badge count of new playlists; PlaylistDetailFragment lowers it on removal but never below 0.
	 */
	public static int getCountNewPlaylist(Context context) { return getInt(context, "countNewPlaylist", 0); }
	public static void setCountNewPlaylist(Context context, int value) { setInt(context, "countNewPlaylist", value); }

	/** The next favorite order; 0 means "not a favorite", so it starts at 1. */
	public static int getFavorite(Context context) { return getInt(context, "favorite", 1); }
	public static void setFavorite(Context context, int value) { setInt(context, "favorite", value); }

	/** The next history order; 0 means "not in history", so it starts at 1. */
	public static int getHistory(Context context) { return getInt(context, "history", 1); }
	public static void setHistory(Context context, int value) { setInt(context, "history", value); }

	/**
	 * Falls back to this app's own package name while nothing is stored.
	 */
	public static String getPackageNameMoreApp(Context context) { return getString(context, "packageNameMoreApp", context.getPackageName()); }
	public static void setPackageNameMoreApp(Context context, String value) { setString(context, "packageNameMoreApp", value); }

	public static String getPackageNameLikeApp(Context context) { return getString(context, "packageNameLikeApp", ""); }
	public static void setPackageNameLikeApp(Context context, String value) { setString(context, "packageNameLikeApp", value); }

	/** "N;package;title;description;imageUrl", or empty before the first fetch. */
	public static String getVersionApp(Context context) { return getString(context, "versionApp", ""); }
	public static void setVersionApp(Context context, String value) { setString(context, "versionApp", value); }

	/**
	 * Until a value is stored this returns the literal url_encoded_fmt_stream_map; VideoDownloader
	 * passes it to the parser as its token.
	 */
	public static String getKeyYoutube(Context context) { return getString(context, "keyYoutube", "url_encoded_fmt_stream_map"); }
	public static void setKeyYoutube(Context context, String value) { setString(context, "keyYoutube", value); }

	public static void setBannerId(Context context, String value) { setString(context, "bannerId", value); }
	public static void setInterstitialId(Context context, String value) { setString(context, "interstitialId", value); }

	/**
	 * Only written here; this class has no getter for it.
	 */
	public static void setFirst(Context context, boolean value) { prefs(context).edit().putBoolean("first", value).apply(); }

	public static void setYoutubeApiKey(Context context, String value) { setString(context, "youtubeApiKey", value); }

	/** The stored YouTube Data API key; where several are stored, comma-separated, one of them. */
	public static String pickApiKey(Context context) {
		String[] keys = getString(context, "youtubeApiKey", "").split(",");
		return keys[new Random().nextInt(keys.length)].trim();
	}

	/** The saved search keywords, newest first, in a list that the caller may change. */
	public static List<String> loadSuggestions(Context context) {
		String saved = getString(context, "suggestions", "");
		if (TextUtils.isEmpty(saved)) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(saved.split(SUGGESTION_SEPARATOR)));
	}

	/**
	 * Joins the keywords in the caller's order, so the caller puts the newest first; an empty list
	 * loads back as an empty list.
	 */
	public static void saveSuggestions(Context context, List<String> suggestions) {
		setString(context, "suggestions", TextUtils.join(SUGGESTION_SEPARATOR, suggestions));
	}
}
