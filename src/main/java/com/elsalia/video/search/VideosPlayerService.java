/*
 * Plays a playlist of videos through one MediaPlayer, either from a downloaded mp4 in the cache
 * directory or from a stream link looked up off the main thread. Clients bind through
 * ServiceBinder and call setPlaylist, playNext, playPrevious or togglePlayPause. Notification
 * buttons arrive through onStartCommand, and other commands come through a registered broadcast
 * receiver. Each play() releases the old player, builds a new one, sets its source and prepares it
 * asynchronously; the MediaPlayer callbacks then move playState along and start playback.
 * Progress, buffer, status and history changes go out as broadcasts, and playState decides which
 * player calls are allowed.
 */
package com.elsalia.video.search;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.BackgroundTask;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.elsalia.video.search.util.VideoDownloader;
import com.elsalia.video.search.widget.PlayerNotification;
import com.elsalia.video.search.youtube.YoutubeVideoParser;
import com.elsalia.video.search.youtube.YoutubeVideoParser.Quality;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own listener for buffering, completion, error, info and prepare events, so every
 * player built by initPlayer reports back to this instance.
 */
public class VideosPlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, 
		MediaPlayer.OnErrorListener, 
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
	/**
	 * Null whenever no player exists. releasePlayer sets it back to null, and initPlayer builds a
	 * new player only when it is null.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Bound to the thread that creates the service, and used to repeat seekbarUpdater every
	 * second.
	 */
	private final Handler handler = new Handler();
	/**
	 * Kept so that a player built later can be attached to a display the client set earlier.
	 */
	private SurfaceHolder surfaceHolder;
	private VideoDownloader proxyManager;
	private FavoritesManager history;
	private PlayerNotification notification;
	private Intent bufferIntent;
	private Intent seekIntent;

	private int timeoutMs = 5000;
	/**
	 * Index into playlist, kept in step with currentVideo by playNext, playPrevious and
	 * setPlaylist.
	 */
	private int currentIndex = 0; // current playlist index
	private List<VideoYoutube> playlist = null; // current playlist
	private VideoYoutube currentVideo = null; // video is playing now
	private int bufferPercent = 0; // % buffer
	/**
	 * Milliseconds to seek to after the next start, where 0 means start from the beginning. Set by
	 * pause and switchToLocalPlayback, and cleared when moving to another video.
	 */
	private int savedPosition = 0;

	private boolean autoQuality = true;// auto choice quality link stream
	private boolean looping = false; // is playing at loop
	private boolean shuffle = false; // is playing at shuffle mode
	private boolean notificationShown = false;
	/**
	 * When true, getBufferPercent reports 100 whatever bufferPercent holds; it is set for a
	 * downloaded copy.
	 */
	private boolean bufferComplete = false;
	/**
	 * Guards against registering the receiver twice, or unregistering it when it was never
	 * registered.
	 */
	private boolean receiverRegistered = false;

	private int sessionId = 0; // video session
	/**
	 * Stream links keyed by quality from the last lookup; each try in resolveLink replaces the
	 * whole map.
	 */
	private HashMap<Quality, String> linkMap = new HashMap<Quality, String>();
	private Random random = new Random();
	private BackgroundTask linkTask = null;
	/**
	 * Starts at END, so the state checks refuse player calls until a player has been built and
	 * prepared.
	 */
	private PlayState playState = PlayState.END;
	public static final String EMPTY_URL = null;

	// path format of a downloaded video file
	private String mediaUrlFormat = StoragePaths.CACHE_DIRECTORY + "%s.mp4";

	// receive commands from player activity
	private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action
					.equalsIgnoreCase("com.search.forplayer.action.CHANGE_TO_PLAY_LOCAL")) {
				// Restarts the current video at its present position, letting play() pick the
				// downloaded copy if its test now finds one.
				switchToLocalPlayback();
			} else if ("com.search.forplayer.action.NOTIFICATION_CLOSE".equals(action)) {
				// Close stops playback and hides the notification but leaves the service running.
				releasePlayer();
				stopNotification();
			}
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the service, so showErrorMessage can be
	 * called from the link task's background thread and the broadcast still goes out from here.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// show error message
			case 3:
				// What 3 is the only message handled, and showErrorMessage is its one sender in
				// this class.
				sendBroadcast(new Intent("com.search.forplayer.action.SHOW_MESSAGE"));
				break;
			}
		}
	};

	private final IBinder binder = new ServiceBinder();

	/**
	 * Returned by onBind so a client in the same process can call the service's public methods
	 * directly.
	 */
	public class ServiceBinder extends Binder {
		public VideosPlayerService getService() {
			return VideosPlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created once and reused; seekIntent goes out every second while playback runs.
		seekIntent = new Intent("com.search.forplayer.action.SEEKBAR");
		bufferIntent = new Intent("com.search.forplayer.action.UPDATE_BUFFER");

		history = new FavoritesManager(this);
		notification = new PlayerNotification(getApplicationContext());

		// Registered here and unregistered in onDestroy, matching the service's lifetime.
		registerControlReceiver();
	}

	private void registerControlReceiver() {
		if (!receiverRegistered) {
			Log.i("registerReceiver()", "PlayTube------------>registerReceiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.search.forplayer.action.CHANGE_TO_PLAY_LOCAL");
			filter.addAction("com.search.forplayer.action.NOTIFICATION_CLOSE");
			registerReceiver(controlReceiver, filter);
			receiverRegistered = true;
		}
	}

	/**
	 * Handles the notification buttons. START_STICKY asks the system to recreate the service after
	 * it is killed, possibly with a null intent, which is only logged.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			
			if (action != null) {
				if (action.equalsIgnoreCase("com.search.forplayer.action.NOTIFICATION_PLAY"))
					togglePlayPause();
				else if (action
						.equalsIgnoreCase("com.search.forplayer.action.NOTIFICATION_PREVIOUS"))
					playPrevious();
				else if (action
						.equalsIgnoreCase("com.search.forplayer.action.NOTIFICATION_NEXT"))
					playNext();
				else if (action
						.equalsIgnoreCase("com.search.forplayer.action.NOTIFICATION_CLOSE")) {
					// Broadcasts close for any listener, then stops the service; its onDestroy
					// also releases the player and hides the notification.
					sendBroadcast(new Intent("com.search.forplayer.action.NOTIFICATION_CLOSE"));
					stopSelf();
				}
			} else {
				Log.i("onStartCommand()", "DEV.AB------------>action = null");
			}
		} else {
			Log.i("onStartCommand()", "DEV.AB------------>intent = null");
		}

		return START_STICKY;
	}

	/**
	 * Runs on the link task's thread. Returns an empty string when a downloaded copy can be
	 * played; otherwise it returns the link chosen by chooseStreamUrl from the looked-up map. The
	 * SessionPrefs parser flag picks which parser call is made on each try.
	 */
	private String resolveLink(VideoYoutube video)
	{
		String playUrl = "";
		// resolve a stream link unless a downloaded copy can be played
		if (!FileUtils.fileExists(String.format(mediaUrlFormat,video.getVideoId())) 
				|| currentVideo.getDownloaded() != 1) {	
			proxyManager = VideoDownloader.getInstance(getApplicationContext());
			// When downloads are enabled in the preferences, a download of the current video
			// starts alongside the stream.
			if (SessionPrefs.getDownload(getApplicationContext()) == 1) {
				proxyManager.startDownload(currentVideo);
			}
			// Buffer progress for a stream comes later from onBufferingUpdate.
			setBufferComplete(false);
			// Up to three tries, stopping at the first non-empty map. If the first two come back
			// empty and the third has links, the loop ends after the third; if all three are
			// empty, chooseStreamUrl works on an empty map.
			for (int i = 0; i < 3; i++) {
				if (SessionPrefs.getParserOnline(getApplicationContext()) == 0) {
					Log.i("run()", "DEV.AB------------>get link by client: " + currentVideo.getVideoId());
					linkMap = YoutubeVideoParser.getVideoUrls(video.getVideoId(), SessionPrefs.getKeyYoutube(getApplicationContext()));
				} else {
					Log.i("run()", "DEV.AB------------>get link by sever: " + currentVideo.getVideoId());
					linkMap = YoutubeVideoParser.getHdSdUrls(video.getVideoId(), SessionPrefs.getKeyYoutube(getApplicationContext()));
				}
				
				if (linkMap.isEmpty() == false) {
					break;
				}
			}

			playUrl = chooseStreamUrl();
		} else {
			Log.i("run()", "DEV.AB------------>not get link");
		}
		
		return playUrl;
	}

	/**
	 * Does nothing without a playlist. It wraps around: with 5 videos, index 4 goes to 0. In
	 * shuffle mode any index can come next, the current one included.
	 */
	public void playNext() {
		if (playlist != null) {
			savedPosition = 0;

			if (shuffle) {
				setCurrentIndex(random.nextInt(playlist.size()));
			} else {
				if (getCurrentIndex() < playlist.size() - 1) {
					setCurrentIndex(getCurrentIndex() + 1);
				} else {
					setCurrentIndex(0);
				}
			}

			currentVideo = playlist.get(getCurrentIndex());

			// Runs before play so any stored record is loaded into the current video before play
			// tests it.
			recordHistory();
			play(currentVideo);
		}
	}

	/**
	 * Mirror of playNext: index 0 wraps to the last index, size - 1.
	 */
	public void playPrevious() {
		if (playlist != null) {
			savedPosition = 0;

			if (shuffle) {
				setCurrentIndex(random.nextInt(playlist.size()));
			} else {
				if (getCurrentIndex() > 0) {
					setCurrentIndex(getCurrentIndex() - 1);
				} else {
					setCurrentIndex(playlist.size() - 1);
				}
			}

			currentVideo = playlist.get(getCurrentIndex());

			recordHistory();
			play(currentVideo);
		}
	}

	/**
	 * The source test and the downloaded path read currentVideo, while the argument only goes to
	 * the link lookup. Every caller in this class passes currentVideo, so it must be set first.
	 */
	public void play(final VideoYoutube video) {
		// Cancels a lookup still running for an earlier video so it cannot prepare a stale link.
		if (linkTask != null)
			linkTask.cancel();

		releasePlayer();

		// These broadcasts let the activity refresh the title, the selection and the loading state
		// before the source is ready.
		sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TITLE"));
		sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_SELECTED"));
		sendBroadcast(new Intent("com.search.forplayer.action.STATUS_LOADING"));

		updateNotification();

		// A downloaded copy is used only when its file exists and it is marked downloaded. This
		// test must match the ones in resolveLink and prepareSource, or a video could be sent to
		// the wrong source.
		if (FileUtils.fileExists(String.format(mediaUrlFormat, currentVideo.getVideoId()))
				&& currentVideo.getDownloaded() == 1) {
			// The downloaded path runs on the calling thread. Passing null to prepareSource works
			// because it repeats the same test and uses the file path instead.
			setBufferComplete(true);
			initPlayer();
			prepareSource(null);
			proxyManager = VideoDownloader.getInstance(getApplicationContext());
			proxyManager.setRunning(false);
		}
		else {
			linkTask = new BackgroundTask(null) 
			{
				String link = EMPTY_URL;
				@Override
				protected void doWork() {
					link = resolveLink(video);
					
					// The lookup runs off the main thread. If play() was called again meanwhile,
					// the task is cancelled and must not build or prepare a player; releasePlayer
					// takes the same lock, so it cannot cancel between the check and the prepare.
					synchronized (VideosPlayerService.this) {
						if (!isCancelled()) {
							initPlayer();
							prepareSource(link);
						}
					}
				}
			};
			
			linkTask.start();
		}
	}

	/**
	 * Sets the data source on the freshly built player and starts asynchronous preparation, after
	 * which onPrepared starts playback. A local file reports a 100 percent buffer at once. Any
	 * exception releases the player and posts the error message, which leaves playState at END.
	 */
	private void prepareSource(String linkStream) {
		try 
		{
			if (FileUtils.fileExists(String.format(mediaUrlFormat, currentVideo.getVideoId()))
					&& currentVideo.getDownloaded() == 1){
				setBufferComplete(true);
				mediaPlayer.setDataSource(getApplicationContext(),
						Uri.parse(String.format(mediaUrlFormat, currentVideo.getVideoId())));
				bufferPercent = 100;
				
				// update
				bufferIntent.putExtra("percent", 100);
				sendBroadcast(bufferIntent);
			}
			else {
				setBufferComplete(false);
				mediaPlayer.setDataSource(linkStream);
			}
			
			// PREPARING is set only after prepareAsync returns; if it throws, the state stays IDLE
			// until releasePlayer sets END.
			mediaPlayer.prepareAsync();
			setPlayState(PlayState.PREPARING);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			releasePlayer();
			showErrorMessage();
		} catch (SecurityException e) {
			e.printStackTrace();
			releasePlayer();
			showErrorMessage();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releasePlayer();
			showErrorMessage();
		} catch (IOException e) {
			e.printStackTrace();
			releasePlayer();
			showErrorMessage();
		} catch (Exception e) {
			e.printStackTrace();
			releasePlayer();
			showErrorMessage();
		}
	}

	/**
	 * Does nothing when a player already exists, so a second call keeps the first player and its
	 * listeners. A new player starts in IDLE and is attached to any surface set earlier; a display
	 * failure is only logged.
	 */
	private void initPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			setPlayState(PlayState.IDLE);

			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setVolume(10.0f, 10.0f);

			if (surfaceHolder != null) {
				try {
					mediaPlayer.setDisplay(surfaceHolder);
				} catch (Exception ex) {
					Log.e("run()", "DEV.AB------------>" + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Acts only in PAUSED, PREPARED or STARTED, so presses while preparing, rebuffering
	 * (LOADING_MORE) or after release are ignored. The player's own isPlaying decides the
	 * direction.
	 */
	public void togglePlayPause() {
		Log.i("actionPlay()", "DEV.AB------------>actionPlay");

		if ((getPlayState() == PlayState.PAUSED ||
				getPlayState() == PlayState.PREPARED ||
				getPlayState() == PlayState.STARTED)
				&& mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				pause();
			} else {
				resume();
			}
		}
	}

	/**
	 * The state is set to END before release, so the state-checking getters stop touching the
	 * player. A pending link lookup is cancelled too, so it builds no player after a close or
	 * destroy.
	 */
	public synchronized void releasePlayer() {
		if (linkTask != null)
			linkTask.cancel();
		// Stops the once-a-second seekbar broadcast so it does not keep firing with no player.
		handler.removeCallbacks(seekbarUpdater);

		if (mediaPlayer != null) {
			// Read before release, since getAudioSessionId needs a live player and returns -1 once
			// it is null.
			int audioSessionId = getAudioSessionId();
			playState = PlayState.END;
			mediaPlayer.release();
			mediaPlayer = null;
			// Tells audio-effect apps that this session has closed, giving the id read above and
			// this package's name.
			Intent i = new Intent(
					AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
			i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
			i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
			sendBroadcast(i);
		}
	}

	/**
	 * Posts the error message to the main thread; the caller goes on at once.
	 */
	private void showErrorMessage() {
		messageHandler.sendEmptyMessage(3);
	}

	/**
	 * autoQuality starts true and nothing in this class changes it. It tries High when the HD
	 * preference is 1, then Medium, then Low, and keeps the first non-empty link. Example: with
	 * the HD preference at 0 and a map holding Medium and Low, the result is Medium; if Medium is
	 * missing too, Low is returned, and it may itself be null.
	 */
	private String chooseStreamUrl() {
		String linkStream = new String();
		if (autoQuality) {
			// first HD
			if (SessionPrefs.getHd(getApplicationContext()) == 1)
				linkStream = linkMap.get(Quality.High);

			// not has hd, medium
			if (TextUtils.isEmpty(linkStream)) {

				linkStream = linkMap.get(Quality.Medium);

				// not has medium and hd, low
				if (TextUtils.isEmpty(linkStream)) {
					linkStream = linkMap.get(Quality.Low);
					Log.e("choiceLinkStream2()", "DEV.AB------------>play: " + Quality.Low);
				} else {
					Log.e("choiceLinkStream2()", "DEV.AB------------>play: " + Quality.Medium);
				}
			} else {
				Log.e("choiceLinkStream2()", "DEV.AB------------>play: " + Quality.High);
			}
		} else {
			if (!TextUtils.isEmpty(linkMap.get(Quality.High))) {
				linkStream = linkMap.get(Quality.Medium);
				Log.e("choiceLinkStream2()", "PlayTube------------>" + Quality.Medium);
			} else {
				linkStream = linkMap.get(Quality.Low);
				Log.e("choiceLinkStream2()", "PlayTube------------>" + Quality.Low);
			}
		}

		return linkStream;
	}

	/**
	 * Pauses only a STARTED player. The position saved here is what startPlayback seeks to if this
	 * video is prepared again before another video is chosen.
	 */
	public void pause() {
		if (getPlayState() == PlayState.STARTED && mediaPlayer != null) {
			stopSeekbarUpdates();
			playState = PlayState.PAUSED;
			savedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			sendBroadcast(new Intent("com.search.forplayer.action.STATUS_PAUSE"));
			updateNotification();
		}
	}

	/**
	 * Starts whenever a player exists and is not playing, without checking playState;
	 * togglePlayPause is the caller that checks it.
	 */
	public void resume() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying() == false) {
				setPlayState(PlayState.STARTED);
				startSeekbarUpdates();
				mediaPlayer.start();
				sendBroadcast(new Intent("com.search.forplayer.action.STATUS_PLAY"));
				updateNotification();
			}
		}
	}

	/**
	 * Set at the end of onDestroy and read by onError so no error message is posted once the
	 * service is gone.
	 */
	private boolean destroyed = false;
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		proxyManager = VideoDownloader.getInstance(getApplicationContext());
		proxyManager.setRunning(false);

		// Unregisters only what registerControlReceiver registered, since unregistering a receiver
		// that isn't registered throws.
		if (receiverRegistered) {
			unregisterReceiver(controlReceiver);
			receiverRegistered = false;
		}

		releasePlayer();
		stopNotification();
		handler.removeCallbacks(seekbarUpdater);
		Log.i("onDestroy()", "DEV.AB------------>onDestroy");
		destroyed = true;
	}

	// In the case of an error, the framework can (through the
	// OnErrorListener.onError() method) asynchronously notify the client, and
	// the MediaPlayer enters the Error state.
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// ERROR is set first, then releasePlayer replaces it with END because a player still
		// exists.
		setPlayState(PlayState.ERROR);
		releasePlayer();
		Log.e("onError()", "PlayTube------------>Errror => Next");

		// show an error message if the network is available and the service is still running
		if (AppUtils.isNetworkAvailable(getApplicationContext())) {
			if (destroyed == false)
				showErrorMessage();
		}

		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called and
		// no next video starts.
		return true;
	}

	/**
	 * Ignored unless PAUSED, PREPARED or STARTED, so seeks while preparing or rebuffering are
	 * dropped.
	 */
	public void seekTo(int millis) {
		if (mediaPlayer != null && isPlayable()) {
			mediaPlayer.seekTo(millis);
			Log.i("seekTo()", "DEV.AB------------>seek to: " + millis);
		}
	}

	/**
	 * Called from onPrepared. A saved position of 0 starts playback from the top, and any other
	 * value is sought to once playback has started. Failures are only logged.
	 */
	public void startPlayback() {
		try {
			mediaPlayer.start();
			setPlayState(PlayState.STARTED);

			if (savedPosition != 0) {
				seekTo(savedPosition);
			}

			sendBroadcast(new Intent("com.search.forplayer.action.STATUS_START"));
			updateNotification();

			handler.postDelayed(seekbarUpdater, 1000);
		} catch (Exception e) {
			Log.e("onPrepared()", "DEV.AB------------>" + e.getMessage());
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// BUFFERING_START stops seekbar updates and marks LOADING_MORE, which togglePlayPause,
		// seekTo and isPlayable treat as not playable. BUFFERING_END restores STARTED and restarts
		// the updates.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// switch to loading
			Log.i("onInfo()", "DEV.AB------------>MEDIA_INFO_BUFFERING_START");
			sendBroadcast(new Intent("com.search.forplayer.action.STATUS_LOADING_MORE"));
			playState = PlayState.LOADING_MORE;
			handler.removeCallbacks(seekbarUpdater);
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// switch to play
			sendBroadcast(new Intent("com.search.forplayer.action.STATUS_PLAY"));
			Log.i("onInfo()", "DEV.AB------------>MEDIA_INFO_BUFFERING_END");
			playState = PlayState.STARTED;
			startSeekbarUpdates();
			break;
		}

		return true;
	}

	// The MediaPlayer engine native implementation directly calls the command
	// listener OnCompletionListener.onCompletion(), if registered by the
	// application using the setOnCompletionListener() method.
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Without looping, moves on through playNext, which wraps to the first video after the
		// last. With looping, it rebuilds a player for the same video from the start.
		if (!looping) {
			Log.i("onCompletion()", "PlayTube------------>next");
			playNext();
		} else {
			Log.i("onCompletion()", "PlayTube------------>repeat");
			savedPosition = 0;
			recordHistory();
			play(currentVideo);
		}
	}

	// After setting the datasource and the display surface, you need to either
	// call prepare() or prepareAsync(). For streams, you should call
	// prepareAsync(), which returns immediately,
	@Override
	public void onPrepared(MediaPlayer mp) {
		setPlayState(PlayState.PREPARED);
		startPlayback();
	}

	// The MediaPlayer engine native implementation directly calls the command
	// listener OnBufferingUpdateListener.onBufferingUpdate(), if registered by
	// the application using the setOnBufferingUpdateListener() method.
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		if (percent - getBufferPercent() < 100)
			bufferPercent = percent;

		Log.i("onBufferingUpdate()", "PlayTube------------>buffer: " + percent);

		// show buffer if download disable
		if (SessionPrefs.getDownload(getApplicationContext()) == 0) {
			// Sent as a fresh intent, without the percent extra that prepareSource puts on
			// bufferIntent.
			sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_BUFFER"));
		}
	}

	// broadcasts the seekbar update every second
	private Runnable seekbarUpdater = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself, so it runs every second until removeCallbacks stops it;
			// pause, onInfo, releasePlayer and onDestroy are where that happens.
			sendBroadcast(seekIntent);

			// repeat loop
			handler.postDelayed(this, 1000);
		}
	};

	private void startSeekbarUpdates() {
		Log.i("startSendBroadcastSeekbar()", "DEV.AB------------>" + playState);
		// Removing any pending run first keeps a single loop, so repeated calls do not raise the
		// rate.
		handler.removeCallbacks(seekbarUpdater);
		// Start
		handler.postDelayed(seekbarUpdater, 1000);
	}

	private void stopSeekbarUpdates() {
		handler.removeCallbacks(seekbarUpdater);
	}

	public void stopNotification() {
		notification.hide();
		setNotificationShown(false);
	}

	/**
	 * Does nothing until setNotificationShown(true) has been called. The flag passed to update is
	 * true while STARTED or LOADING_MORE.
	 */
	public void updateNotification() {
		if (notificationShown) {
			if (getPlayState() == PlayState.STARTED ||
					getPlayState() == PlayState.LOADING_MORE) {
				notification.update(currentVideo, true);
			} else {
				notification.update(currentVideo, false);
			}
		}
	}

	/**
	 * Returns -1 with no player or outside the states listed; LOADING_MORE counts here, though
	 * isPlayable rejects it.
	 */
	public int getDuration() {
		if (mediaPlayer != null &&
				(playState == PlayState.PAUSED || 
				playState == PlayState.PREPARED || 
				playState == PlayState.STARTED ||
				playState == PlayState.LOADING_MORE)) {
			return mediaPlayer.getDuration();
		}

		return -1;
	}

	/**
	 * Returns 0 outside PAUSED, STARTED and LOADING_MORE (PREPARED included) and when the player
	 * call throws.
	 */
	public int getCurrentPosition() {
		int position = 0;
		if (mediaPlayer != null &&
				(getPlayState() == PlayState.PAUSED ||
				getPlayState() == PlayState.STARTED ||
				playState == PlayState.LOADING_MORE)) {
			try {
				position = mediaPlayer.getCurrentPosition();
			} catch (Exception ex) {
				// ignored, the position stays 0
			}
		}

		return position;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	/**
	 * The holder is stored even without a player; a null holder passed to setDisplay detaches the
	 * display.
	 */
	public void setSurfaceHolder(SurfaceHolder holder) {
		this.surfaceHolder = holder;

		if (mediaPlayer != null) {
			try {
				// Before HONEYCOMB the holder must be set to push buffers for video to show; later
				// versions set this themselves.
				if (surfaceHolder != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}

				mediaPlayer.setDisplay(surfaceHolder);
			} catch (Exception ex) {
				Log.e("setSurfaceHolder()", "DEV.AB------------>" + ex.getMessage());
			}
		} else {
			// With no player yet, the holder is kept and initPlayer attaches it later.
			Log.i("setSurfaceHolder()", "DEV.AB------------>player = null");
		}
	}

	public List<VideoYoutube> getPlaylist() {
		return playlist;
	}

	/**
	 * Reads the playlist at currentIndex rather than the currentVideo field, and returns null for
	 * a null or empty list.
	 */
	public VideoYoutube getCurrentVideo() {
		return (playlist != null && playlist.size() > 0) ? playlist.get(getCurrentIndex()) : null;
	}

	/**
	 * A null list keeps the previous playlist and only moves to playIndex within it. Then it
	 * clears the saved position, records history and plays.
	 */
	public void setPlaylist(List<VideoYoutube> theList, int playIndex) {
		if (theList != null) {
			playlist = theList;
		}

		setCurrentIndex(playIndex);
		currentVideo = playlist.get(playIndex);
		savedPosition = 0;

		sendBroadcast(new Intent("com.search.forplayer.action.SET_CURRENT_PLAYLIST"));

		recordHistory();
		play(currentVideo);
	}

	/**
	 * Loads any stored record into the current video. It is added to the top of history when it is
	 * new or its stored history index is 0.
	 */
	private void recordHistory() {
		if (currentVideo != null) {
			VideoYoutube video = history.getVideoById(currentVideo.getVideoId());

			if (video == null) {
				// add history
				history.insertVideo(currentVideo);
				// A new video is first stored and then put at the top of history, and both
				// broadcasts let the history and local lists refresh.
				history.addToHistory(currentVideo);
				sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
				sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
			} else {
				// if it's first play
				currentVideo.copyFrom(video);
				// The stored fields have already been copied over, so the index checked here is
				// the stored one.
				if (video.getHistoryIndex() == 0) {
					history.addToHistory(currentVideo);
					sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
					sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
				}
			}
		}
	}

	/**
	 * Keeps the current position for startPlayback to seek back to after the new player is
	 * prepared. At 42000 ms, for example, playback resumes at 42 seconds.
	 */
	private void switchToLocalPlayback() {
		savedPosition = getCurrentPosition();
		recordHistory();
		play(currentVideo);
	}

	public boolean isPlayable() {
		return (getPlayState() == PlayState.PAUSED ||
				getPlayState() == PlayState.PREPARED ||
				getPlayState() == PlayState.STARTED);
	}

	public boolean isLooping() {
		return looping;
	}

	/**
	 * The flag changes only when a player exists, so with no player the call is ignored and
	 * onCompletion keeps its old behaviour.
	 */
	public void setLooping(boolean loop) {
		if (mediaPlayer != null) {
			this.looping = loop;
			mediaPlayer.setLooping(loop);
		}
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	public void setNotificationShown(boolean shown) {
		this.notificationShown = shown;
	}

	public PlayState getPlayState() {
		return playState;
	}

	public void setPlayState(PlayState state) {
		this.playState = state;
	}

	/**
	 * A local file sets bufferComplete, so this returns 100 even before any buffering callback.
	 */
	public int getBufferPercent() {
		return bufferComplete ? 100 : bufferPercent;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	/**
	 * Returns -1 on versions before GINGERBREAD, where the call does not exist, or when there is
	 * no player.
	 */
	public int getAudioSessionId() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && mediaPlayer != null) {
			return mediaPlayer.getAudioSessionId();
		}

		return -1;
	}

	public boolean isBufferComplete() {
		return bufferComplete;
	}

	public void setBufferComplete(boolean bufferComplete) {
		this.bufferComplete = bufferComplete;
	}

	/**
	 * States of the current player as this service tracks them: IDLE after construction, PREPARING
	 * after prepareAsync, PREPARED and STARTED from the callbacks, PAUSED, LOADING_MORE while
	 * rebuffering, and ERROR, then END, on release.
	 */
	public static enum PlayState {
		IDLE, PREPARED, PREPARING, STARTED, PAUSED, STOP, END, ERROR, LOADING_MORE
	};

}
