/*
 * Drives VideosMainActivityNos through its tabs the way a user would, with the package check
 * answered by ShadowAesDecryptor and the local API server supplying videos. Each test builds a
 * fresh activity and lets it settle. Each test checks both what the lists show and what
 * FavoritesManager and PlaylistManager have stored. As the tests use them, tab 0 is search, 1
 * favorites, 2 history, 3 playlists and 4 the player; tapping a video switches to tab 4. Writes to
 * history and to playlists happen on other threads, so the tests wait for those results with
 * waitFor.
 */
package com.elsalia.video.search;

import static com.elsalia.video.search.Screens.answer;
import static com.elsalia.video.search.Screens.chooseItem;
import static com.elsalia.video.search.Screens.currentTab;
import static com.elsalia.video.search.Screens.drag;
import static com.elsalia.video.search.Screens.fling;
import static com.elsalia.video.search.Screens.list;
import static com.elsalia.video.search.Screens.newPlaylist;
import static com.elsalia.video.search.Screens.option;
import static com.elsalia.video.search.Screens.rows;
import static com.elsalia.video.search.Screens.saveUnderAnotherName;
import static com.elsalia.video.search.Screens.search;
import static com.elsalia.video.search.Screens.settle;
import static com.elsalia.video.search.Screens.tap;
import static com.elsalia.video.search.Screens.title;
import static com.elsalia.video.search.Screens.titles;
import static com.elsalia.video.search.Screens.top;
import static com.elsalia.video.search.Waiter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.data.PlaylistManager;
import com.elsalia.video.search.database.DatabaseManager;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.player.CommentFragment;
import com.elsalia.video.search.player.TabPagerAdapter;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import youtubeapi.YoutubeApiServer;

/** VideosMainActivityNos as a user goes through it, from the activity, behind the package check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAesDecryptor.class, instrumentedPackages = "com.elsalia.video.search.util")
public class VideosMainActivityNosTest {

	private Context app;
	private VideosMainActivityNos activity;

	@Before
	public void start() throws Exception {
		YoutubeApiServer.start();
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(VideosMainActivityNos.class).setup().get();
		settle();
	}

	@After
	public void closeDatabase() {
		DatabaseManager.openDatabase(app).close();
	}

	/**
	 * The player held by the fragment in R.id.youtube_fragment. The tests read which video it
	 * holds and whether it is playing, and can end the video.
	 */
	private YouTubePlayerSupportFragment.Player player() {
		return ((YouTubePlayerSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.youtube_fragment)).getPlayer();
	}

	private View playerView() {
		return activity.findViewById(R.id.framePlaying);
	}

	/**
	 * Settles after switching, so the tab's top fragment has a view before its list is looked up.
	 */
	private ListView openTab(int tab, int container) {
		activity.selectTab(tab);
		settle();
		return list(top(activity, container), R.id.listViewVideo);
	}

	@Test
	public void searchResultPlaysInThePlayerAndIsRecorded() {
		ListView results = search(activity, "jazz");
		String second = title(results, 1);
		String id = ((com.elsalia.video.search.entity.VideoYoutube) results.getItemAtPosition(1)).getVideoId();
		tap(results, 1);
		// A tap on a result opens the player tab and starts that result playing.
		assertEquals(4, currentTab(activity));
		assertEquals(id, player().getVideoId());
		assertTrue(player().isPlaying());
		// History is written on another thread, so the test waits for it. The newest entry is at
		// index 0.
		waitFor(() -> new FavoritesManager(app).getHistoryVideos() != null);
		assertEquals(second, new FavoritesManager(app).getHistoryVideos().get(0).getTitle());
	}

	@Test
	public void playlistResultIsSavedAsALocalPlaylistAndRemoved() {
		// Stored before the search, so that saving the playlist result under its own name runs
		// into a name that is taken.
		newPlaylist(app, "Jazz playlist 2015 evenings");
		top(activity, R.id.fragment_root_search).findViewById(R.id.button_playlists).performClick();
		tap(search(activity, "jazz playlist 2015"), 0);
		final View detail = top(activity, R.id.fragment_root_search);
		// The detail fills in the background, with 12 videos.
		waitFor(() -> rows(list(detail, R.id.listViewVideo)) == 12);
		TextView button = (TextView) detail.findViewById(R.id.playlist_fragment_add_playlist);
		// the name is taken
		saveUnderAnotherName(button, "Jazz evenings");
		PlaylistManager playlists = new PlaylistManager(app);
		// All 12 videos are stored under the new name. A second click then removes the playlist,
		// and the button goes back to its add label.
		assertEquals(12, new FavoritesManager(app).getPlaylistVideos(playlists.getPlaylistByName("Jazz evenings")).size());
		button.performClick();
		waitFor(() -> button.getText().toString().equals("Add as Playlist"));
		assertNull(playlists.getPlaylistByName("Jazz evenings"));
	}

	@Test
	public void channelResultShowsItsUploadsAndPlaysOne() {
		// Switches the search to channels, so the first result opens that channel's uploads.
		top(activity, R.id.fragment_root_search).findViewById(R.id.button_channels).performClick();
		tap(search(activity, "kids sing"), 0);
		final ListView uploads = list(top(activity, R.id.fragment_root_search), R.id.listViewVideo);
		waitFor(() -> rows(uploads) == 12);
		tap(uploads, 2);
		assertEquals(4, currentTab(activity));
		// the history thread stores the played video
		waitFor(() -> new FavoritesManager(app).getVideoById(player().getVideoId()) != null);
		assertEquals(title(uploads, 2), new FavoritesManager(app).getVideoById(player().getVideoId()).getTitle());
	}

	@Test
	public void favoritesAreListedPlayedReorderedAndRemoved() {
		ListView results = search(activity, "jazz");
		String first = title(results, 0), second = title(results, 1);
		// In a search row's option dialog, item 1 adds the video to favorites. After two adds, the
		// favorites tab has two rows.
		option(results, 0, 1);
		option(results, 1, 1);
		final ListView favorites = openTab(1, R.id.fragment_root_favorite);
		waitFor(() -> rows(favorites) == 2);
		// The newest favorite is listed first.
		assertEquals(second, title(favorites, 0));
		drag(favorites, 1, 0);
		// Dragging row 1 to the top is saved, so the stored order changes as well.
		assertEquals(first, new FavoritesManager(app).getFavoriteVideos().get(0).getTitle());
		tap(favorites, 1);
		assertEquals(4, currentTab(activity));

		openTab(1, R.id.fragment_root_favorite);
		// In the favorites list, item 1 and then item 2 of the option dialog each leave one row
		// fewer. With no favorites left, getFavoriteVideos gives null, not an empty list.
		option(favorites, 0, 1);
		waitFor(() -> rows(favorites) == 1);
		option(favorites, 0, 2);
		waitFor(() -> rows(favorites) == 0);
		assertNull(new FavoritesManager(app).getFavoriteVideos());
	}

	@Test
	public void historyListsPlayedVideosAndIsCleared() {
		ListView results = search(activity, "jazz");
		tap(results, 0);
		// Goes back to search so the same result list can be tapped again.
		activity.selectTab(0);
		tap(results, 1);
		activity.selectTab(0);
		tap(results, 2);
		final ListView history = openTab(2, R.id.fragment_root_history);
		waitFor(() -> rows(history) == 3);
		// History lists the most recently played video first.
		assertEquals(title(results, 2), title(history, 0));
		// A swipe across a row removes it from the stored history, taking it from 3 entries to 2.
		fling(history, 0);
		waitFor(() -> new FavoritesManager(app).getHistoryVideos().size() == 2);
		// Item 2 removes one entry and shows a toast; item 3 then empties the list.
		option(history, 0, 2);
		waitFor(() -> rows(history) == 1);
		assertEquals("This video is removed from history", ShadowToast.getTextOfLatestToast());
		option(history, 0, 3);
		waitFor(() -> rows(history) == 0);
	}

	@Test
	public void localPlaylistIsCreatedRenamedFilledReorderedAndDeleted() {
		activity.selectTab(3);
		settle();
		View playlistsView = top(activity, R.id.fragment_root_playlist);
		playlistsView.findViewById(R.id.add_playlist_button).performClick();
		answer("Road trip");
		final ListView playlists = list(playlistsView, R.id.listViewPlaylistLocal);
		waitFor(() -> rows(playlists) == 1);
		// Calls the long-press listener directly, with no row view. Item 0 of the menu it opens
		// renames the playlist.
		playlists.getOnItemLongClickListener().onItemLongClick(playlists, null, 0, 0);
		chooseItem(0);
		answer("Drive");
		assertEquals("Drive", new PlaylistManager(app).getPlaylists().get(0).getName());

		playlistsView.findViewById(R.id.add_playlist_button).performClick();
		answer("Focus");
		waitFor(() -> rows(playlists) == 2);

		activity.selectTab(0);
		ListView results = search(activity, "jazz");
		for (int i = 0; i < 3; i++) {
			for (int playlist = 0; playlist < 2; playlist++) {
				// Item 0 opens the playlist chooser, and the tap picks a playlist. Each of the
				// first three results goes into both playlists.
				option(results, i, 0);
				tap(list(top(activity, R.id.fragment_root_search), R.id.listViewPlaylistLocal), playlist);
			}
		}
		activity.selectTab(3);
		settle();
		tap(playlists, 1);
		final ListView videos = list(top(activity, R.id.fragment_root_playlist), R.id.listViewVideo);
		waitFor(() -> rows(videos) == 3);
		// A video that is in both playlists and has been played twice keeps its row in each.
		for (int play = 0; play < 2; play++) {
			tap(videos, 2);
			activity.selectTab(3);
			settle();
		}
		// As the final assertions show, index 0 of getPlaylists is Focus, and index 1 is the
		// playlist opened from list row 1 above.
		Playlist2 focus = new PlaylistManager(app).getPlaylists().get(0);
		List<String> focusTitles = titles(new FavoritesManager(app).getPlaylistVideos(focus));
		// The order expected after row 2 is dragged to the top: 2, 0, 1.
		List<String> dragged = Arrays.asList(title(videos, 2), title(videos, 0), title(videos, 1));
		drag(videos, 2, 0);
		waitFor(() -> title(videos, 0).equals(dragged.get(0)));
		assertEquals(dragged, titles(new FavoritesManager(app).getPlaylistVideos(new PlaylistManager(app).getPlaylists().get(1))));
		// Reordering one playlist leaves the other's stored order as it was.
		assertEquals(focusTitles, titles(new FavoritesManager(app).getPlaylistVideos(focus)));
		// A swipe removes the video from this playlist only, leaving two.
		fling(videos, 1);
		waitFor(() -> rows(videos) == 2);
		Playlist2 stored = new PlaylistManager(app).getPlaylists().get(1);
		assertEquals(2, new FavoritesManager(app).getPlaylistVideos(stored).size());
		tap(videos, 1);
		assertEquals(4, currentTab(activity));

		activity.selectTab(3);
		settle();
		// Back leaves the playlist's videos and returns to the list of playlists.
		activity.onBackPressed();
		settle();
		playlists.getOnItemLongClickListener().onItemLongClick(playlists, null, 1, 1);
		// Item 1 of the long-press menu deletes row 1, so only Focus remains.
		chooseItem(1);
		assertEquals("Focus", new PlaylistManager(app).getPlaylists().get(0).getName());
		assertEquals(1, new PlaylistManager(app).getPlaylists().size());
	}

	@Test
	public void genreTop100PlaylistPlaysAndAddsToAPlaylist() {
		Playlist2 saved = newPlaylist(app, "Evenings");
		activity.selectTab(3);
		settle();
		// Row 5 of the top-100 list opens a list with one playlist, which holds 12 videos.
		tap(list(top(activity, R.id.fragment_root_playlist), R.id.listViewTop100), 5);
		final ListView playlists = list(top(activity, R.id.fragment_root_playlist), R.id.listView);
		waitFor(() -> rows(playlists) == 1);
		tap(playlists, 0);
		final ListView videos = list(top(activity, R.id.fragment_root_playlist), R.id.listViewVideo);
		waitFor(() -> rows(videos) == 12);
		// Item 0 of a video's option dialog lists the local playlists, and the one saved playlist
		// is row 0.
		option(videos, 1, 0);
		tap(list(top(activity, R.id.fragment_root_playlist), R.id.listViewPlaylistLocal), 0);
		assertEquals(title(videos, 1), new FavoritesManager(app).getPlaylistVideos(saved).get(0).getTitle());
		tap(videos, 0);
		assertEquals(4, currentTab(activity));
		waitFor(() -> new FavoritesManager(app).getVideoById(player().getVideoId()) != null);
		assertEquals(title(videos, 0), new FavoritesManager(app).getVideoById(player().getVideoId()).getTitle());
	}

	@Test
	public void playerControlsTabsAndQueueActOnThePlayer() {
		final ListView results = search(activity, "jazz");
		tap(results, 0);
		View player = playerView();
		ViewPager tabs = (ViewPager) player.findViewById(R.id.player_pager);
		TabPagerAdapter pages = (TabPagerAdapter) tabs.getAdapter();
		// Player pages as used below: 0 is the queue, 1 the info, 2 the comments and 3 the related
		// videos.
		final View info = pages.getItem(1).getView();
		String first = player().getVideoId();
		player.findViewById(R.id.btnPlayPause).performClick();
		assertFalse(player().isPlaying());
		player.findViewById(R.id.btnPlayPause).performClick();
		assertTrue(player().isPlaying());
		// Next plays the following search result, and the info page then shows its title.
		player.findViewById(R.id.btnNext).performClick();
		settle();
		String second = player().getVideoId();
		assertFalse(first.equals(second));
		waitFor(() -> ((TextView) info.findViewById(R.id.tvNameVideo)).getText().toString().equals(title(results, 1)));
		player.findViewById(R.id.btnPrevious).performClick();
		settle();
		assertEquals(first, player().getVideoId());
		// With repeat on, the end of a video replays it. A second press turns repeat off, and the
		// end then moves on to the next video.
		player.findViewById(R.id.btnRepeat).performClick();
		player().endVideo();
		settle();
		assertEquals(first, player().getVideoId());
		player.findViewById(R.id.btnRepeat).performClick();
		player().endVideo();
		settle();
		assertEquals(second, player().getVideoId());

		// Opening the queue switches the pager to page 0. Tapping queue row 3 plays that row's
		// video.
		player.findViewById(R.id.btnShowPlaylist).performClick();
		assertEquals(0, tabs.getCurrentItem());
		ListView queue = list(pages.getItem(0).getView(), R.id.listView);
		assertEquals(7, rows(queue));
		tap(queue, 3);
		assertEquals(((com.elsalia.video.search.entity.VideoYoutube) queue.getItemAtPosition(3)).getVideoId(), player().getVideoId());

		waitFor(() -> info.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		assertEquals("Blue Harbor Music", ((TextView) info.findViewById(R.id.tvChannel)).getText().toString());
		assertEquals("Music", ((TextView) info.findViewById(R.id.tvCategory)).getText().toString());

		final ListView related = list(pages.getItem(3).getView(), R.id.listView);
		// The related list has 20 videos and a loading row at position 20.
		waitFor(() -> related.getAdapter() != null && rows(related) == 20);
		// a tap on the loading row under them plays nothing
		String playing = player().getVideoId();
		tap(related, 20);
		assertEquals(playing, player().getVideoId());
	}

	/** Test only: a video's statistics, the first video's coming late. */
	@Implements(YoutubeSearchHelper.class)
	public static class LateFirstStatistics {
		/**
		 * Set by the test before the first tap. It is static so that the shadow instance reads the
		 * same value.
		 */
		static String lateId;

		@Implementation
		protected VideoYoutube fillVideoStatistics(Context context, VideoYoutube v) throws InterruptedException {
			if (v.getVideoId().equals(lateId)) {
				Thread.sleep(500);
			}
			v.setChannelTitle("Channel of " + v.getTitle());
			return v;
		}
	}

	@Test
	@Config(shadows = { ShadowAesDecryptor.class, LateFirstStatistics.class },
			instrumentedPackages = { "com.elsalia.video.search.util", "com.elsalia.video.search.youtube" })
	public void infoTabShowsThePlayingVideoWhenAnEarlierFetchEndsLater() throws Exception {
		ListView results = search(activity, "jazz");
		// The first video's fetch is slow, and Next is pressed at once, so the second video's
		// fetch finishes first.
		LateFirstStatistics.lateId = ((VideoYoutube) results.getItemAtPosition(0)).getVideoId();
		tap(results, 0);
		playerView().findViewById(R.id.btnNext).performClick();
		final View info = ((TabPagerAdapter) ((ViewPager) playerView().findViewById(R.id.player_pager)).getAdapter()).getItem(1).getView();
		final TextView channel = (TextView) info.findViewById(R.id.tvChannel);
		final String second = "Channel of " + title(results, 1);
		waitFor(() -> channel.getText().toString().equals(second));
		// 800 ms is longer than the 500 ms delay, so the late fetch has finished. settle then
		// delivers its result, yet the info page must still show the video now playing.
		Thread.sleep(800);
		settle();
		assertEquals(second, channel.getText().toString());
	}

	@Test
	public void commentsLoadASecondPageAtTheBottom() {
		tap(search(activity, "harbor jazz session"), 0);
		CommentFragment comments = (CommentFragment) ((TabPagerAdapter) ((ViewPager) playerView().findViewById(R.id.player_pager)).getAdapter()).getItem(2);
		final ListView list = list(comments.getView(), R.id.lvComment);
		waitFor(() -> rows(list) == 25);
		// the list reports that it came to rest at its bottom
		comments.onScroll(list, 20, 6, list.getAdapter().getCount());
		comments.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 30);
		// 30 rows with no footer left means the second page was loaded and no loading row remains.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void playerBookmarksAddsToAPlaylistOpensLyricsAndShrinksToAMiniPlayer() {
		Playlist2 saved = newPlaylist(app, "Evenings");
		tap(search(activity, "jazz"), 0);
		View player = playerView();
		player.findViewById(R.id.btnBookmark).performClick();
		// In the bookmark dialog, the negative button adds the playing video to favorites.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(player().getVideoId(), new FavoritesManager(app).getFavoriteVideos().get(0).getVideoId());

		// This button opens the playlist chooser over the player. Row 0 is the saved playlist.
		player.findViewById(R.id.btnRingtone).performClick();
		settle();
		tap(list(top(activity, R.id.framePlaying), R.id.listViewPlaylistLocal), 0);
		assertEquals(player().getVideoId(), new FavoritesManager(app).getPlaylistVideos(saved).get(0).getVideoId());

		player.findViewById(R.id.btnLyric).performClick();
		Intent lyrics = shadowOf(activity).getNextStartedActivity();
		assertEquals(LricsActivity.class.getName(), lyrics.getComponent().getClassName());
		// The lyrics screen is started with the playing video's title as songName.
		assertEquals("Harbor Jazz Session", lyrics.getStringExtra("songName"));

		activity.selectTab(1);
		settle();
		// Leaving the player tab shrinks the player to a mini player of player_width, with its
		// drag handle shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDrag).getVisibility());
		assertEquals(app.getResources().getDimensionPixelSize(R.dimen.player_width), player.getLayoutParams().width);

		// a finger drags the mini player by its handle
		View handle = activity.findViewById(R.id.imageDrag);
		RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) activity.findViewById(R.id.layoutDrag).getLayoutParams();
		int rightMargin = frame.rightMargin;
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// The events go to the window, as a finger's would. Moving 40 px left raises the frame's
		// right margin by 40.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x - 40, y - 30, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x - 40, y - 30, 0));
		assertEquals(rightMargin + 40, frame.rightMargin);
	}

	@Test
	public void backLeavesADetailThenTheExitMenuActs() {
		top(activity, R.id.fragment_root_search).findViewById(R.id.button_playlists).performClick();
		tap(search(activity, "jazz playlist 2015"), 0);
		activity.onBackPressed();
		settle();
		assertTrue(top(activity, R.id.fragment_root_search).findViewById(R.id.editText) != null);
		// Presses back at most three times, until the exit dialog appears.
		for (int i = 0; i < 3 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			activity.onBackPressed();
			settle();
		}
		// Exit menu item 0 opens the store page for this app's own package.
		chooseItem(0);
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// From 5, volume up through the activity's key handling raises the music stream to 6.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		settle();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		activity.onBackPressed();
		// Exit menu item 3 closes the activity.
		chooseItem(3);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newItemBadgesShowUntilTheirTabIsOpened() {
		newPlaylist(app, "Evenings");
		ListView results = search(activity, "jazz");
		// Adds one favorite and one playlist entry, so each tab's badge shows a count of 1.
		option(results, 0, 1);
		option(results, 1, 0);
		tap(list(top(activity, R.id.fragment_root_search), R.id.listViewPlaylistLocal), 0);
		assertEquals("1", ((TextView) activity.findViewById(R.id.tvNewFavoriteCount)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPlaylistCount).getVisibility());
		activity.selectTab(3);
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutFavoriteCount).getVisibility());
		// Opening the playlists tab hides only its own badge; the favorites badge stays until its
		// tab is opened.
		assertEquals(View.GONE, activity.findViewById(R.id.layoutPlaylistCount).getVisibility());
	}
}
