package com.elsalia.video.search.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.youtube.YoutubeVideoParser;
import com.elsalia.video.search.youtube.YoutubeVideoParser.Quality;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Caches a playing video to StoragePaths.CACHE_DIRECTORY + id + ".mp4" in the background. When the
 * file is whole, the video is marked downloaded in the database and on the object, and the player
 * service is told to switch to it (CHANGE_TO_PLAY_LOCAL). One download runs at a time: a new one,
 * or setRunning(false), stops the one before and drops its partial file.
 */
public class VideoDownloader {

	private static final String logTag = "VideoDownloader";
	private static VideoDownloader instance;

	private Context context;
	private volatile boolean running = false;
	private volatile VideoYoutube current;

	/**
	 * The single instance keeps the latest caller's application context, which lives as long as
	 * the process.
	 */
	public static synchronized VideoDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new VideoDownloader();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void startDownload(final VideoYoutube video) {
		// current is set before running, so the previous thread's next isActive check fails and
		// that thread stops.
		current = video;
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(video);
			}
		}).start();
	}

	private boolean isActive(VideoYoutube video) {
		// Compared by reference, so only the object passed to the latest startDownload counts.
		return running && current == video;
	}

	private void download(VideoYoutube video) {
		String link = resolveLink(video.getVideoId());
		if (TextUtils.isEmpty(link)) {
			Log.e(logTag, "no stream link for " + video.getVideoId());
			return;
		}
		FileUtils.createDirectory(StoragePaths.CACHE_DIRECTORY);
		File target = new File(StoragePaths.CACHE_DIRECTORY + video.getVideoId() + ".mp4");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(link).openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[16384];
			int read;
			// Checked before each 16 KB read, so a stop takes effect within one buffer.
			while (isActive(video) && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e(logTag, "download of " + video.getVideoId() + " failed: " + e);
			// A failed download leaves no partial file.
			target.delete();
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// The loop also ends when this download was replaced or stopped. Its partial file is
		// dropped here.
		if (!isActive(video)) {
			target.delete();
			return;
		}
		// Marked only once the whole file is written and this download is still current.
		new FavoritesManager(context).setDownloaded(video, 1);
		video.setDownloaded(1);
		context.sendBroadcast(new Intent("com.search.forplayer.action.CHANGE_TO_PLAY_LOCAL"));
	}

	/** The stream link, as the player service picks it: High when HD is on, else Medium, else Low. */
	private String resolveLink(String videoId) {
		// The stored value is passed to the parser as its token.
		String token = SessionPrefs.getKeyYoutube(context);
		HashMap<Quality, String> links = SessionPrefs.getParserOnline(context) == 0
				? YoutubeVideoParser.getVideoUrls(videoId, token)
				: YoutubeVideoParser.getHdSdUrls(videoId, token);
		// High is used only when HD is 1. Otherwise, or when High is missing, Medium is tried,
		// then Low. An empty link counts as missing.
		String link = SessionPrefs.getHd(context) == 1 ? links.get(Quality.High) : null;
		if (TextUtils.isEmpty(link)) {
			link = links.get(Quality.Medium);
		}
		if (TextUtils.isEmpty(link)) {
			link = links.get(Quality.Low);
		}
		return link;
	}
}
