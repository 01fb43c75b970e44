/*
 * Drives VideosMainActivity under Robolectric the way a user would, tapping rows, buttons, menus
 * and dialogs through the Screens helpers and polling with waitFor until background work shows up
 * on screen. Before each test a local YoutubeApiServer is started, one VideosPlayerService is
 * built and registered as the bind target, and the activity is set up. The tests share that
 * service instance with the activity, so each can check playback state directly on it and check
 * stored favorites, history and playlists through FavoritesManager and PlaylistManager. After each
 * test the database is closed.
 */
package com.elsalia.video.search;

import static com.elsalia.video.search.Screens.answer;
import static com.elsalia.video.search.Screens.chooseItem;
import static com.elsalia.video.search.Screens.currentTab;
import static com.elsalia.video.search.Screens.newPlaylist;
import static com.elsalia.video.search.Screens.search;
import static com.elsalia.video.search.Screens.title;
import static com.elsalia.video.search.Screens.titles;
import static com.elsalia.video.search.Screens.drag;
import static com.elsalia.video.search.Screens.fling;
import static com.elsalia.video.search.Screens.list;
import static com.elsalia.video.search.Screens.option;
import static com.elsalia.video.search.Screens.rows;
import static com.elsalia.video.search.Screens.saveUnderAnotherName;
import static com.elsalia.video.search.Screens.settle;
import static com.elsalia.video.search.Screens.tap;
import static com.elsalia.video.search.Screens.top;
import static com.elsalia.video.search.Waiter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.data.PlaylistManager;
import com.elsalia.video.search.database.DatabaseManager;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.SearchFragment;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.elsalia.video.search.youtube.YoutubeVideoParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import youtubeapi.YoutubeApiServer;

/** VideosMainActivity as a user goes through it, from the activity, behind the package check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAesDecryptor.class, instrumentedPackages = "com.elsalia.video.search.util")
public class VideosMainActivityTest {

	/**
	 * Application context used to build the managers that read back what the screens stored.
	 */
	private Context app;
	/**
	 * The same instance the activity binds to, so assertions on it see the activity's playback.
	 */
	private VideosPlayerService service;
	private ActivityController<VideosMainActivity> controller;
	private VideosMainActivity activity;

	/**
	 * The steps run in order: server, service, bind registration, then the activity, whose setup
	 * may already bind and query.
	 */
	@Before
	public void start() throws Exception {
		YoutubeApiServer.start();
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(VideosPlayerService.class).create().get();
		// Without this registration bindService would deliver no binder, and the activity would
		// never reach the service the tests inspect.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, VideosPlayerService.class), service.onBind(null));
		// setup() takes the activity through create, start, resume and visible in one call.
		controller = Robolectric.buildActivity(VideosMainActivity.class).setup();
		activity = controller.get();
		// Drains work posted during startup so each test begins from a resting screen.
		settle();
	}


	@After
	public void closeDatabase() {
		// Runs after every test, failed or not, closing the database obtained through
		// DatabaseManager.
		DatabaseManager.openDatabase(app).close();
	}

	@Test
	public void searchResultPlaysOnThePlayingTab() {
		ListView results = search(activity, "jazz");
		// Row counts here and below come from the canned answers of the local API server.
		assertEquals(7, rows(results));
		String second = title(results, 1);
		tap(results, 1);
		// Tab index 4 is the playing tab, where a tapped result leads.
		assertEquals(4, currentTab(activity));
		assertEquals(second, service.getCurrentVideo().getTitle());
		assertEquals(second, ((TextView) top(activity, R.id.fragment_root_playing).findViewById(R.id.tvTitle)).getText().toString());
		// Index 0 of the history holds the latest play.
		assertEquals(second, new FavoritesManager(app).getHistoryVideos().get(0).getTitle());
		// The search term becomes the first saved suggestion.
		assertEquals("jazz", SessionPrefs.loadSuggestions(app).get(0));
	}

	@Test
	public void searchLoadsTheNextPagesAtTheBottomWithoutRepeats() throws Exception {
		ListView results = search(activity, "music");
		// The first page holds 20 rows; the loop expects 40, then 48, then still 48 once the last
		// page is in.
		assertEquals(20, rows(results));
		SearchFragment searchFragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_root_search);
		for (int expected : new int[] { 40, 48, 48 }) {
			// the list reports that it came to rest at its bottom
			searchFragment.onScroll(results, rows(results) - 5, 6, rows(results) + 1);
			// Loading is only expected once the scroll state turns idle, so both callbacks are
			// sent.
			searchFragment.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> rows(results) == expected);
		}
		// past the last page nothing more comes
		Thread.sleep(500);
		settle();
		assertEquals(48, rows(results));
	}

	@Test
	public void filtersAndOrderNarrowTheVideoSearch() {
		search(activity, "jazz");
		View searchView = top(activity, R.id.fragment_root_search);
		// Opens the panel with order and duration choices, asserted visible next.
		searchView.findViewById(R.id.btnMore).performClick();
		assertEquals(View.VISIBLE, searchView.findViewById(R.id.layoutMoreSearch).getVisibility());
		// Picks order option 2 and duration option 3; closing the panel runs the narrowed search.
		tap(list(searchView, R.id.listviewOrderBy), 2);
		tap(list(searchView, R.id.listviewOrderByDuration), 3);
		searchView.findViewById(R.id.btnClose).performClick();
		// The progress bar going away marks the end of the new search.
		waitFor(() -> searchView.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		ListView results = list(searchView, R.id.listViewVideo);
		assertEquals(2, rows(results));
		assertEquals("Harbor Lights Jazz Medley", title(results, 0));
	}

	@Test
	public void playlistResultIsSavedAsALocalPlaylistAndRemoved() {
		// Created beforehand so that saving the result under its default name meets a conflict.
		newPlaylist(app, "Jazz playlist 2015 evenings");
		View searchView = top(activity, R.id.fragment_root_search);
		// Switches the search kind to playlists before searching.
		searchView.findViewById(R.id.button_playlists).performClick();
		ListView results = search(activity, "jazz playlist 2015");
		assertEquals(1, rows(results));
		tap(results, 0);
		final View detail = top(activity, R.id.fragment_root_search);
		// The detail screen loads its 12 videos in the background.
		waitFor(() -> rows(list(detail, R.id.listViewVideo)) == 12);
		TextView button = (TextView) detail.findViewById(R.id.playlist_fragment_add_playlist);
		// the name is taken
		saveUnderAnotherName(button, "Jazz evenings");
		PlaylistManager playlists = new PlaylistManager(app);
		assertEquals(12, new FavoritesManager(app).getPlaylistVideos(playlists.getPlaylistByName("Jazz evenings")).size());
		// A second click on the same button removes the saved playlist, and the label returns to
		// its add text.
		button.performClick();
		waitFor(() -> button.getText().toString().equals("Add as Playlist"));
		assertNull(playlists.getPlaylistByName("Jazz evenings"));

		// Android rebuilds the screens from their saved state after it ended the process
		Bundle state = new Bundle();
		// Passes if rebuilding a new activity from the saved bundle and settling raise nothing.
		controller.saveInstanceState(state);
		Robolectric.buildActivity(VideosMainActivity.class).setup(state);
		settle();
	}

	@Test
	public void channelResultShowsItsUploadsAndPlaysOne() {
		// Switches the search kind to channels.
		top(activity, R.id.fragment_root_search).findViewById(R.id.button_channels).performClick();
		ListView results = search(activity, "kids sing");
		assertEquals(1, rows(results));
		tap(results, 0);
		final View detail = top(activity, R.id.fragment_root_search);
		waitFor(() -> rows(list(detail, R.id.listViewVideo)) == 12);
		String third = title(list(detail, R.id.listViewVideo), 2);
		// Tapping a video in the channel detail moves to the playing tab with that video current.
		tap(list(detail, R.id.listViewVideo), 2);
		assertEquals(4, currentTab(activity));
		assertEquals(third, service.getCurrentVideo().getTitle());

		// saved as a local playlist, whose default name is taken
		newPlaylist(app, "Kids Sing Along");
		saveUnderAnotherName((TextView) detail.findViewById(R.id.playlist_fragment_add_playlist), "Kids songs");
		assertEquals(12, new FavoritesManager(app).getPlaylistVideos(new PlaylistManager(app).getPlaylistByName("Kids songs")).size());
	}

	/**
	 * Selects a tab, settles, and returns the video list of the top fragment in the given
	 * container; callers pair each tab index with its container id.
	 */
	private ListView openTab(int tab, int container) {
		activity.selectTab(tab);
		settle();
		return list(top(activity, container), R.id.listViewVideo);
	}

	@Test
	public void favoritesAreListedPlayedReorderedAndRemoved() {
		ListView results = search(activity, "jazz");
		String first = title(results, 0), second = title(results, 1);
		// Row option 1 on a search result adds it to favorites, here for the first two results.
		option(results, 0, 1);
		option(results, 1, 1);
		final ListView favorites = openTab(1, R.id.fragment_root_favorite);
		waitFor(() -> rows(favorites) == 2);
		// The latest favorite is listed first.
		assertEquals(second, title(favorites, 0));
		View header = top(activity, R.id.fragment_root_favorite);
		assertEquals("2 videos", ((TextView) header.findViewById(R.id.tvCountSong)).getText().toString());
		// The header shows the count and the summed duration of both favorites.
		assertEquals("16:35", ((TextView) header.findViewById(R.id.tvTotalTime)).getText().toString());

		// Moving row 1 to row 0 is stored, so the first stored favorite becomes the first search
		// result.
		drag(favorites, 1, 0);
		assertEquals(first, new FavoritesManager(app).getFavoriteVideos().get(0).getTitle());

		// Tapping the count and time header plays the whole favorites list on the playing tab.
		header.findViewById(R.id.layout_count_time).performClick();
		settle();
		assertEquals(4, currentTab(activity));
		assertEquals(2, service.getPlaylist().size());

		// A third favorite is added so that the fling below has one to remove.
		option(results, 2, 1);
		openTab(1, R.id.fragment_root_favorite);
		waitFor(() -> rows(favorites) == 3);
		// Flinging row 0 removes it from the list, the header count and storage.
		fling(favorites, 0);
		waitFor(() -> rows(favorites) == 2);
		waitFor(() -> ((TextView) header.findViewById(R.id.tvCountSong)).getText().toString().equals("2 videos"));
		assertEquals(2, new FavoritesManager(app).getFavoriteVideos().size());
		// Options 1 and 2 on a favorites row each remove one row here.
		option(favorites, 0, 1);
		waitFor(() -> rows(favorites) == 1);
		option(favorites, 0, 2);
		waitFor(() -> rows(favorites) == 0);
		// With no favorites left the manager returns null, not an empty list.
		assertNull(new FavoritesManager(app).getFavoriteVideos());
	}

	@Test
	public void historyRecordsAPlayAndIsCleared() {
		ListView results = search(activity, "jazz");
		// Two plays record two history rows, the later one first.
		tap(results, 0);
		tap(results, 2);
		final ListView history = openTab(2, R.id.fragment_root_history);
		waitFor(() -> rows(history) == 2);
		assertEquals(title(results, 2), title(history, 0));
		// Option 2 removes a single entry with a toast; option 3 then clears what is left.
		option(history, 0, 2);
		waitFor(() -> rows(history) == 1);
		assertEquals("This video is removed from history", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		option(history, 0, 3);
		waitFor(() -> rows(history) == 0);
	}

	@Test
	public void localPlaylistIsCreatedRenamedFilledReorderedAndDeleted() {
		activity.selectTab(3);
		settle();
		View playlistsView = top(activity, R.id.fragment_root_playlist);
		// The add button opens a name dialog, which answer fills and confirms.
		playlistsView.findViewById(R.id.add_playlist_button).performClick();
		answer("Road trip");
		final ListView playlists = list(playlistsView, R.id.listViewPlaylistLocal);
		waitFor(() -> rows(playlists) == 1);
		// A long click opens the row menu; item 0 renames.
		playlists.getOnItemLongClickListener().onItemLongClick(playlists, null, 0, 0);
		chooseItem(0);
		answer("Drive");
		assertEquals("Drive", new PlaylistManager(app).getPlaylists().get(0).getName());

		playlistsView.findViewById(R.id.add_playlist_button).performClick();
		answer("Focus");
		waitFor(() -> rows(playlists) == 2);

		activity.selectTab(0);
		ListView results = search(activity, "jazz");
		// Each of the first three results is added to both playlists: option 0 opens the local
		// playlist chooser and the tap picks playlist row 0 or 1.
		for (int i = 0; i < 3; i++) {
			for (int playlist = 0; playlist < 2; playlist++) {
				option(results, i, 0);
				tap(list(top(activity, R.id.fragment_root_search), R.id.listViewPlaylistLocal), playlist);
			}
		}
		activity.selectTab(3);
		settle();
		// Opens the playlist at row 1, whose three videos are reordered below.
		tap(playlists, 1);
		final ListView videos = list(top(activity, R.id.fragment_root_playlist), R.id.listViewVideo);
		waitFor(() -> rows(videos) == 3);
		// A video that is in both playlists and has been played twice keeps its row in each.
		for (int play = 0; play < 2; play++) {
			tap(videos, 2);
			activity.selectTab(3);
			settle();
		}
		// The other playlist's titles are captured first, so the check after the drag can show its
		// order stayed put.
		Playlist2 focus = new PlaylistManager(app).getPlaylists().get(0);
		List<String> focusTitles = titles(new FavoritesManager(app).getPlaylistVideos(focus));
		// Dragging row 2 to the top gives the order 2, 0, 1.
		List<String> dragged = Arrays.asList(title(videos, 2), title(videos, 0), title(videos, 1));
		drag(videos, 2, 0);
		waitFor(() -> title(videos, 0).equals(dragged.get(0)));
		assertEquals(dragged, titles(new FavoritesManager(app).getPlaylistVideos(new PlaylistManager(app).getPlaylists().get(1))));
		assertEquals(focusTitles, titles(new FavoritesManager(app).getPlaylistVideos(focus)));
		// Flinging row 1 removes it; the count label and storage follow to two videos.
		fling(videos, 1);
		final TextView count = (TextView) top(activity, R.id.fragment_root_playlist).findViewById(R.id.tvCountSong);
		waitFor(() -> rows(videos) == 2 && count.getText().toString().equals("2 videos"));
		assertEquals(2, new FavoritesManager(app).getPlaylistVideos(new PlaylistManager(app).getPlaylists().get(1)).size());
		// Tapping a row queues the whole playlist, two videos.
		tap(videos, 1);
		assertEquals(2, service.getPlaylist().size());

		activity.selectTab(3);
		settle();
		// Back leaves the playlist detail for the list of playlists.
		activity.onBackPressed();
		settle();
		// Long click on row 1 then menu item 1 deletes that playlist, leaving only Focus.
		playlists.getOnItemLongClickListener().onItemLongClick(playlists, null, 1, 1);
		chooseItem(1);
		assertEquals("Focus", new PlaylistManager(app).getPlaylists().get(0).getName());
		assertEquals(1, new PlaylistManager(app).getPlaylists().size());
	}

	@Test
	public void genreTop100PlaylistPlaysAndAddsToAPlaylist() {
		Playlist2 saved = newPlaylist(app, "Evenings");
		activity.selectTab(3);
		settle();
		// Opens genre 5 of the top-100 list, which the server answers with one playlist of 12
		// videos.
		tap(list(top(activity, R.id.fragment_root_playlist), R.id.listViewTop100), 5);
		final ListView playlists = list(top(activity, R.id.fragment_root_playlist), R.id.listView);
		waitFor(() -> rows(playlists) == 1);
		tap(playlists, 0);
		final ListView videos = list(top(activity, R.id.fragment_root_playlist), R.id.listViewVideo);
		waitFor(() -> rows(videos) == 12);
		// Option 0 offers the local playlists; row 0 is Evenings, the only one.
		option(videos, 1, 0);
		tap(list(top(activity, R.id.fragment_root_playlist), R.id.listViewPlaylistLocal), 0);
		assertEquals(title(videos, 1), new FavoritesManager(app).getPlaylistVideos(saved).get(0).getTitle());
		tap(videos, 0);
		assertEquals(4, currentTab(activity));
		assertEquals(title(videos, 0), service.getCurrentVideo().getTitle());
	}

	@Test
	public void playerPlaysACachedFileAndFollowsItsControlsAndNotification() throws Exception {
		ListView results = search(activity, "jazz");
		VideoYoutube cached = (VideoYoutube) results.getItemAtPosition(0);
		// a finished download: the file in the cache folder and its row marked downloaded
		FileUtils.createDirectory(StoragePaths.CACHE_DIRECTORY);
		String path = StoragePaths.CACHE_DIRECTORY + cached.getVideoId() + ".mp4";
		new FileOutputStream(path).close();
		new FavoritesManager(app).insertVideo(cached);
		new FavoritesManager(app).setDownloaded(cached, 1);
		// ShadowMediaPlayer can only prepare sources registered this way; this gives the file a
		// 95000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(95000, 0));

		tap(results, 0);
		final View player = top(activity, R.id.fragment_root_playing);
		final TextView playPause = (TextView) player.findViewById(R.id.btnPlayPause);
		waitFor(() -> playPause.getText().toString().equals("Pause"));
		assertEquals(VideosPlayerService.PlayState.STARTED, service.getPlayState());

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
		// A local file counts as fully buffered, so the secondary progress is full.
		assertEquals(seekBar.getMax(), seekBar.getSecondaryProgress());
		// The middle of the track, between the paddings, maps to about half of 95000 ms, near
		// 47500, which the check after the touch bounds from below at 40000.
		float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.5f;
		long now = SystemClock.uptimeMillis();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
		settle();
		assertTrue(service.getCurrentPosition() > 40000);

		player.findViewById(R.id.btnRepeat).performClick();
		assertTrue(service.isLooping());
		// Two clicks bring shuffle back to off.
		player.findViewById(R.id.btnShuffle).performClick();
		player.findViewById(R.id.btnShuffle).performClick();
		assertEquals("Shuffle off", ((TextView) player.findViewById(R.id.btnShuffle)).getText().toString());

		playPause.performClick();
		settle();
		assertEquals("Play", playPause.getText().toString());
		assertEquals(VideosPlayerService.PlayState.PAUSED, service.getPlayState());

		// Next moves to index 1, and previous back to index 0 and playing.
		player.findViewById(R.id.btnNext).performClick();
		settle();
		assertEquals(1, service.getCurrentIndex());
		player.findViewById(R.id.btnPrevious).performClick();
		waitFor(() -> service.getPlayState() == VideosPlayerService.PlayState.STARTED);
		assertEquals(0, service.getCurrentIndex());

		// in the background the service shows its notification, whose buttons drive it
		service.setNotificationShown(true);
		service.updateNotification();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(cached.getTitle(), shadowOf(shown).getContentTitle().toString());
		// Action 2 of the notification carries the next command, as the index moving to 1 shows.
		Intent next = shadowOf(shown.actions[2].actionIntent).getSavedIntent();
		service.onStartCommand(next, 0, 1);
		assertEquals(1, service.getCurrentIndex());

		// the player reports an error: the screen says so and does not freeze
		long before = System.nanoTime();
		service.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The error handler must return within one second.
		assertTrue(System.nanoTime() - before < 1000000000L);
		settle();
		assertEquals("This video can't be played", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backLeavesADetailThenTheExitMenuActs() {
		top(activity, R.id.fragment_root_search).findViewById(R.id.button_playlists).performClick();
		tap(search(activity, "jazz playlist 2015"), 0);
		// Back from the playlist detail returns to the search screen with its text field.
		activity.onBackPressed();
		settle();
		assertTrue(top(activity, R.id.fragment_root_search).findViewById(R.id.editText) != null);
		// Up to three more back presses, stopping once the exit dialog appears.
		for (int i = 0; i < 3 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			activity.onBackPressed();
			settle();
		}
		// Exit menu items: 0 opens this package's store page, 1 a share chooser, 2 a developer
		// page, 3 closes the app.
		chooseItem(0);
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Each choice closes the dialog, so back opens it again for the next item.
		activity.onBackPressed();
		chooseItem(1);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		activity.onBackPressed();
		chooseItem(2);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The volume key raises the music stream by one step, from 5 to 6.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		settle();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		activity.onBackPressed();
		chooseItem(3);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newItemBadgesShowUntilTheirTabIsOpened() {
		newPlaylist(app, "Evenings");
		ListView results = search(activity, "jazz");
		// One video goes to favorites and another to the Evenings playlist, raising both badges.
		option(results, 0, 1);
		option(results, 1, 0);
		tap(list(top(activity, R.id.fragment_root_search), R.id.listViewPlaylistLocal), 0);
		assertEquals("1", ((TextView) activity.findViewById(R.id.tvNewFavoriteCount)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutFavoriteCount).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPlaylistCount).getVisibility());
		// Opening the favorites tab hides only its own badge.
		activity.selectTab(1);
		settle();
		assertEquals(View.GONE, activity.findViewById(R.id.layoutFavoriteCount).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPlaylistCount).getVisibility());
	}

	/** Test only: the stream links that the hidden parser addresses would give, once a gate, if set, opens. */
	@Implements(YoutubeVideoParser.class)
	public static class StreamLinks {
		/**
		 * The link returned under Medium quality, read by each lookup.
		 */
		static String link;
		/**
		 * When set, each lookup waits on it; the test counts it down to let the lookup end late.
		 */
		static CountDownLatch gate;

		@Implementation
		protected static HashMap<YoutubeVideoParser.Quality, String> getVideoUrls(String videoId, String token) throws InterruptedException {
			// Without a gate the lookup answers at once.
			if (gate != null) {
				// The await result is ignored, so after 10 seconds the lookup goes on even if the
				// gate stayed shut.
				gate.await(10, TimeUnit.SECONDS);
			}
			HashMap<YoutubeVideoParser.Quality, String> links = new HashMap<YoutubeVideoParser.Quality, String>();
			links.put(YoutubeVideoParser.Quality.Medium, link);
			return links;
		}
	}

	@Test
	@Config(shadows = { ShadowAesDecryptor.class, StreamLinks.class },
			instrumentedPackages = { "com.elsalia.video.search.util", "com.elsalia.video.search.youtube" })
	public void aPlayedVideoIsCachedThenPlaysFromItsFileUntilTheCacheIsDeleted() throws Exception {
		// A loopback server on port 0, which picks a free port, serves the stream.
		HttpServer media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		media.createContext("/", exchange -> {
			// Every request gets 65536 zero bytes, the size the cache file must reach.
			byte[] body = new byte[65536];
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		media.start();
		try {
			StreamLinks.link = "http://127.0.0.1:" + media.getAddress().getPort() + "/stream.mp4";
			// Both the stream URL and the cache file are registered, so the shadow player can
			// prepare either.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StreamLinks.link), new ShadowMediaPlayer.MediaInfo(95000, 0));
			// Download setting 1, under which playing the video writes the cache file.
			SessionPrefs.setDownload(app, 1);
			ListView results = search(activity, "jazz");
			String id = ((VideoYoutube) results.getItemAtPosition(0)).getVideoId();
			final File cached = new File(StoragePaths.CACHE_DIRECTORY + id + ".mp4");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(cached.getPath())), new ShadowMediaPlayer.MediaInfo(95000, 0));

			tap(results, 0);
			// Waits until the file holds the whole body and the service reports its buffer
			// complete.
			waitFor(() -> cached.length() == 65536 && service.isBufferComplete());
			assertEquals(1, new FavoritesManager(app).getVideoById(id).getDownloaded());

			// Option 2 on the search row deletes the cache file and resets the row's downloaded
			// flag.
			option(results, 0, 2);
			assertFalse(cached.exists());
			assertEquals(0, new FavoritesManager(app).getVideoById(id).getDownloaded());
		} finally {
			// Stops the server even when an assertion fails.
			media.stop(0);
		}
	}

	@Test
	@Config(shadows = { ShadowAesDecryptor.class, StreamLinks.class },
			instrumentedPackages = { "com.elsalia.video.search.util", "com.elsalia.video.search.youtube" })
	public void aLinkLookupThatEndsAfterACloseOrAStopPlaysNothing() throws Exception {
		StreamLinks.link = "http://127.0.0.1:9/stream.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StreamLinks.link), new ShadowMediaPlayer.MediaInfo(95000, 0));
		ListView results = search(activity, "jazz");
		try {
			for (int i = 0; i < 2; i++) {
				// A fresh latch each round holds the lookup started by the tap.
				StreamLinks.gate = new CountDownLatch(1);
				tap(results, i);
				if (i == 0) {
					// the close button of the notification
					service.onStartCommand(new Intent("com.search.forplayer.action.NOTIFICATION_CLOSE"), 0, 1);
					settle();
				} else {
					// The second round ends the service itself rather than using the notification.
					service.onDestroy();
				}
				// Releases the lookup after the close or stop; the sleep and settle let its result
				// arrive, and the END state shows it started nothing.
				StreamLinks.gate.countDown();
				Thread.sleep(500);
				settle();
				assertEquals(VideosPlayerService.PlayState.END, service.getPlayState());
			}
		} finally {
			// Clears the static gate so later lookups do not wait.
			StreamLinks.gate = null;
		}
	}
}
