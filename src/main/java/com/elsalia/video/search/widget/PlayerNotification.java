/*
 * Posts the player's notification and keeps it current. The constructor sets up the channel once;
 * each call to update builds a fresh notification and posts it under the same id, so it replaces
 * the previous one, and hide removes it. Each button is a PendingIntent that starts
 * VideosPlayerService with its own action string.
 */
package com.elsalia.video.search.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivity;
import com.elsalia.video.search.VideosPlayerService;
import com.elsalia.video.search.entity.VideoYoutube;

/**
 * The ongoing notification of the player service: the playing video's title, with buttons that
 * send the service its NOTIFICATION_PREVIOUS, _PLAY, _NEXT and _CLOSE actions. A tap opens the
 * main screen.
 */
public class PlayerNotification {

	/**
	 * A single fixed id, so there is never more than one player notification at a time.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "player";

	private final Context context;
	private final NotificationManager manager;

	public PlayerNotification(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from Android 8.0 on. Low importance lets the
		// notification appear without a sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@SuppressWarnings("deprecation")
	public void update(VideoYoutube video, boolean playing) {
		// With no video nothing is posted, and any notification already shown stays as it was.
		if (video == null) {
			return;
		}
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		// SINGLE_TOP brings back the main screen already on top instead of stacking a second copy.
		Intent open = new Intent(context, VideosMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(video.getTitle())
				.setContentText(playing ? "Playing" : "Paused")
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, flags()))
				.addAction(R.drawable.ic_previous, "Previous", serviceAction(1, "NOTIFICATION_PREVIOUS"))
				.addAction(playing ? R.drawable.ic_pause : R.drawable.ic_play, playing ? "Pause" : "Play",
						serviceAction(2, "NOTIFICATION_PLAY"))
				.addAction(R.drawable.ic_next, "Next", serviceAction(3, "NOTIFICATION_NEXT"))
				.addAction(R.drawable.close_normal, "Close", serviceAction(4, "NOTIFICATION_CLOSE"));
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public void hide() {
		manager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Each button gets its own request code and action, so the four PendingIntents stay separate
	 * and do not overwrite one another.
	 */
	private PendingIntent serviceAction(int requestCode, String action) {
		Intent intent = new Intent(context, VideosPlayerService.class)
				.setAction("com.search.forplayer.action." + action);
		return PendingIntent.getService(context, requestCode, intent, flags());
	}

	private static int flags() {
		// UPDATE_CURRENT reuses a matching PendingIntent with the new intent. From Android 12 on,
		// every PendingIntent must state its mutability.
		return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	}
}
