/*
 * Exercises FavoritesManager and PlaylistManager against the app database under Robolectric.
 * Favorites, history and local playlists are added, listed, reordered by swapping stored index
 * values as a drag would, removed and cleared, and the SessionPrefs counters are checked
 * alongside. Rows come from video(), and the database is closed after each test.
 */
package com.elsalia.video.search.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.elsalia.video.search.database.DatabaseManager;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.lyrics.LyricFetcher;
import com.elsalia.video.search.util.SessionPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final FavoritesManager favorites = new FavoritesManager(context);
	private final PlaylistManager playlists = new PlaylistManager(context);

	@After
	public void closeDatabase() {
		DatabaseManager.openDatabase(context).close();
	}

	static VideoYoutube video(String id) {
		VideoYoutube v = new VideoYoutube();
		v.setVideoId(id);
		v.setTitle("Title " + id);
		v.setDuration(61);
		return v;
	}

	/**
	 * A null list gives an empty id list here; where an empty store matters, tests assert null on
	 * the manager's own result, which the managers give instead of an empty list.
	 */
	private static List<String> ids(List<VideoYoutube> videos) {
		List<String> ids = new ArrayList<String>();
		if (videos != null) {
			for (VideoYoutube v : videos) {
				ids.add(v.getVideoId());
			}
		}
		return ids;
	}

	@Test
	public void favoritesAreListedNewestFirstReorderedRemovedAndCleared() {
		favorites.addToFavorites(video("a"));
		favorites.addToFavorites(video("b"));
		favorites.addToFavorites(video("c"));
		// Re-adding b is expected neither to duplicate b nor to move it: the list stays c, b, a
		// and the new-favorite count stays 3.
		favorites.addToFavorites(video("b"));
		assertEquals(Arrays.asList("c", "b", "a"), ids(favorites.getFavoriteVideos()));
		assertEquals(3, SessionPrefs.getCountNewFavorite(context));
		assertEquals(61, favorites.getFavoriteVideos().get(0).getDuration());

		// a drag swaps the order values and saves each, as FavoritesAdapter.moveItem does
		ArrayList<VideoYoutube> list = favorites.getFavoriteVideos();
		VideoYoutube first = list.get(0), last = list.get(2);
		int order = first.getFavoriteIndex();
		first.setFavoriteIndex(last.getFavoriteIndex());
		last.setFavoriteIndex(order);
		favorites.updateFavorite(first);
		favorites.updateFavorite(last);
		// Before the swap, c holds the highest order value and a the lowest; after both saves the
		// list reads a, b, c, so the listing sorts by the stored value, highest first.
		assertEquals(Arrays.asList("a", "b", "c"), ids(favorites.getFavoriteVideos()));

		favorites.removeFromFavorites(favorites.getVideoById("b"));
		assertEquals(Arrays.asList("a", "c"), ids(favorites.getFavoriteVideos()));
		assertEquals(2, SessionPrefs.getCountNewFavorite(context));

		favorites.clearFavorites();
		assertNull(favorites.getFavoriteVideos());
		favorites.addToFavorites(video("d"));
		// After clearFavorites the list is null, not empty, and a later add starts a fresh list.
		assertEquals(Arrays.asList("d"), ids(favorites.getFavoriteVideos()));
	}

	@Test
	public void historyRecordsPlaysAndIsRemovedAndCleared() {
		// a play stores the row, then puts it on top of the history, as the player does
		for (String id : new String[] { "a", "b" }) {
			favorites.insertVideo(video(id));
			favorites.addToHistory(video(id));
		}
		assertEquals(Arrays.asList("b", "a"), ids(favorites.getHistoryVideos()));
		// History entries are not favorites: the favorites list stays null.
		assertNull(favorites.getFavoriteVideos());

		// A new object with the same id is enough to remove the entry; the instance read back is
		// not needed.
		favorites.removeFromHistory(video("b"));
		assertEquals(Arrays.asList("a"), ids(favorites.getHistoryVideos()));

		favorites.clearHistory();
		assertNull(favorites.getHistoryVideos());
		assertEquals(1, SessionPrefs.getHistory(context));
	}

	@Test
	public void localPlaylistsAreCreatedRenamedFilledReorderedAndDeleted() {
		Playlist2 rock = new Playlist2();
		rock.setName("Rock");
		// The returned id is copied onto rock, so rock carries the stored id into the later calls.
		int id = playlists.insertPlaylist(rock);
		rock.setId(id);
		assertEquals(id, playlists.getPlaylistByName("Rock").getId());
		Playlist2 again = new Playlist2();
		again.setName("Rock");
		playlists.insertPlaylist(again);
		assertEquals(1, playlists.getPlaylists().size());

		playlists.renamePlaylist(rock, "Metal");
		assertNull(playlists.getPlaylistByName("Rock"));
		assertEquals("Metal", playlists.getPlaylistById(id).getName());

		favorites.addToPlaylist(video("a"), rock);
		favorites.addToPlaylist(video("a"), rock);
		favorites.addAllToPlaylist(Arrays.asList(video("b"), video("c")), rock);
		// The second add of a is expected to be ignored, and the batch b, c to come first with a
		// last; a sort order of 3 matches the three distinct videos.
		assertEquals(Arrays.asList("b", "c", "a"), ids(favorites.getPlaylistVideos(rock)));
		assertEquals(3, playlists.getPlaylists().get(0).getSortOrder());

		// a drag swaps the link rows' indexes and saves each, as PlaylistAdapter.moveItem does
		ArrayList<VideoYoutube> list = favorites.getPlaylistVideos(rock);
		VideoYoutube first = list.get(0), last = list.get(2);
		int index = first.getIndex();
		first.setIndex(last.getIndex());
		last.setIndex(index);
		favorites.updatePlaylistEntry(first, rock);
		favorites.updatePlaylistEntry(last, rock);
		// Here first is b and last is a; swapping their link indexes puts a first and b last, with
		// c left in the middle.
		assertEquals(Arrays.asList("a", "c", "b"), ids(favorites.getPlaylistVideos(rock)));

		favorites.removeFromPlaylist(video("c"), rock);
		assertEquals(Arrays.asList("a", "b"), ids(favorites.getPlaylistVideos(rock)));

		playlists.deletePlaylist(rock);
		assertNull(playlists.getPlaylistById(id));
		assertNull(favorites.getPlaylistVideos(rock));
		// Deleting the playlist drops it and its links, but the video row a remains.
		assertNotNull(favorites.getVideoById("a"));
	}

	@Test
	public void lyricsSearchGivesNullWithoutItsServer() {
		// The fetch is expected to give null here rather than throw.
		assertNull(LyricFetcher.fetchLyrics(context, "yesterday"));
	}
}
