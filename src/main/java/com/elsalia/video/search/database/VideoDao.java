/*
 * Saves video metadata in the video table and maps query rows back to VideoYoutube objects, using
 * a connection supplied by the caller. Writes either insert a row or update the favorite, history
 * or download column of every row with a given youtubeId. Reads fetch one video by that id, videos
 * joined with PlaylistAndVideo, or videos whose favorite or history value is above zero. Favorite
 * and history act as both flags and sort keys: zero means absent and larger values list first. The
 * list readers return null, not an empty list, when nothing matches.
 */
package com.elsalia.video.search.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;

import java.util.ArrayList;
import java.util.List;

public class VideoDao {
	private final SQLiteDatabase database;

	/**
	 * Called from the helper's onCreate along with the playlist tables. The id column is the row
	 * id that readers later copy into rowId.
	 */
	public static void createTable(SQLiteDatabase db) {

		// create video table
		String createVideoTable = "CREATE TABLE " + "video" + "("
				+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "youtubeId" + " TEXT, " + "title" + " TEXT, "
				+ "duration" + " INTEGER, " + "viewCount"
				+ " INTEGER, " + "like" + " INTEGER, " + "dislike"
				+ " INTEGER, " + "author" + " TEXT, " + "description"
				+ " TEXT, " + "favorite" + " INTEGER, " + "history"
				+ " INTEGER, " 
				+ "download" + " INTEGER, "
				+ "playlistLocalId" + " TEXT " + ");";

		db.execSQL(createVideoTable);

	}

	public VideoDao(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Sets every column except id and history. history therefore stays NULL until updateHistory
	 * writes it, and a NULL history fails the history > 0 filter.
	 */
	public long insertVideo(VideoYoutube video) {
		ContentValues cv = new ContentValues();

		cv.put("youtubeId", video.getVideoId());
		cv.put("title", video.getTitle());
		cv.put("duration", video.getDuration());
		cv.put("viewCount", video.getViewCount());
		cv.put("like", video.getLikeCount());
		cv.put("dislike", video.getDislikeCount());
		cv.put("author", video.getAuthor());
		cv.put("description", video.getVideoDescription());
		cv.put("favorite", video.getFavoriteIndex());
		cv.put("download", video.getDownloaded());
		// The video row keeps its own playlistLocalId text, separate from the links in
		// PlaylistAndVideo.
		cv.put("playlistLocalId", video.getPlaylistLocalId());

		// With CONFLICT_IGNORE, a constraint violation skips the row instead of throwing. The call
		// returns the new row id, or -1 when the row is ignored or the insert fails.
		return database.insertWithOnConflict("video", null, cv,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Updates every row whose youtubeId matches, which may be more than one. A favorite value
	 * above zero marks a favorite, and higher values come first in getFavoriteVideos. Errors are
	 * logged, not thrown.
	 */
	public void updateFavorite(VideoYoutube video) {
		ContentValues cv = new ContentValues();
		cv.put("favorite", video.getFavoriteIndex());

		try {
			database.update("video", cv,
					"youtubeId" + " = ?", new String[] { String.valueOf(video.getVideoId()) });
		} catch (Exception e) {
			
			Log.e("updateBookmark()", "TOM.BX------------>" + e.getMessage());
		}
	}

	/**
	 * Writes into the "download" column, which insertVideo fills from downloaded.
	 */
	public void updateDownload(VideoYoutube video, int isDownloaded) {
		// isDownloaded is written as given, with no range check, to every row with this youtubeId.
		ContentValues cv = new ContentValues();
		cv.put("download", isDownloaded);

		try {
			database.update("video", cv,
					"youtubeId" + " = ?", new String[] { String.valueOf(video.getVideoId()) });
		} catch (Exception e) {
			Log.e("updateBookmark()", "TOM.BX------------>" + e.getMessage());
		}
	}

	/**
	 * Any value above zero puts the video in getHistoryVideos, with larger values earlier.
	 * Example: rows with history 5 and 9 list the 9 video first.
	 */
	public void updateHistory(VideoYoutube video, int isVideoPlayed) {
		ContentValues cv = new ContentValues();
		cv.put("history", isVideoPlayed);

		try {
			database.update("video", cv,
					"youtubeId" + " = ?", new String[] { String.valueOf(video.getVideoId()) });
		} catch (Exception e) {
			Log.e("updateBookmark()", "TOM.BX------------>" + e.getMessage());
		}
	}

	/**
	 * Looks up by youtubeId through a bound parameter; String.valueOf turns a null argument into
	 * the text "null". If several rows share the id, the loop leaves the last one in video.
	 * Returns null when none match.
	 */
	public VideoYoutube getVideoByYoutubeId(String youtubeId) {
		VideoYoutube video = null;

		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM video WHERE ");

		String youtubeIdString = "youtubeId";
		String titleString = "title";
		String durationString = "duration";
		String viewCountString = "viewCount";
		String likeString = "like";
		String dislikeString = "dislike";
		String authorString = "author";
		String descriptionString = "description";
		String favoriteString = "favorite";
		String historyString = "history";
		String downloadString = "download";
		String playlistLocalIdString = "playlistLocalId";
		String idString = "id";

		query.append(youtubeIdString);
		query.append(" = ?");

		Cursor cursor = database.rawQuery(query.toString(),
				new String[] { String.valueOf(youtubeId) });

		if (cursor.moveToFirst()) {

			do {
				video = new VideoYoutube();
				video.setVideoId(cursor.getString(cursor
						.getColumnIndex(youtubeIdString)));

				video.setTitle(cursor.getString(cursor
						.getColumnIndex(titleString)));
				video.setDuration(cursor.getInt(cursor
						.getColumnIndex(durationString)));
				video.setViewCount(cursor.getLong(cursor
						.getColumnIndex(viewCountString)));
				video.setLikeCount(cursor.getLong(cursor
						.getColumnIndex(likeString)));
				video.setDislikeCount(cursor.getLong(cursor
						.getColumnIndex(dislikeString)));
				video.setAuthor(cursor.getString(cursor
						.getColumnIndex(authorString)));
				video.setVideoDescription(cursor.getString(cursor
						.getColumnIndex(descriptionString)));
				video.setFavoriteIndex(cursor.getInt(cursor
						.getColumnIndex(favoriteString)));
				video.setHistoryIndex(cursor.getInt(cursor
						.getColumnIndex(historyString)));
				video.setDownloaded(cursor.getInt(cursor
						.getColumnIndex(downloadString)));
				video.setPlaylistLocalId(cursor.getString(cursor
						.getColumnIndex(playlistLocalIdString)));
				// rowId comes from the auto-incremented id, not from youtubeId.
				video.setRowId(cursor.getInt(cursor
						.getColumnIndex(idString)));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return video;
	}

	/**
	 * Left-joins every video row to its PlaylistAndVideo rows. A video linked from two playlists
	 * gives two entries, and a video with no link still gives one, with the link columns null.
	 * DISTINCT only merges rows that are identical in every column.
	 */
	public List<VideoYoutube> getVideosInAnyPlaylist() {
		List<VideoYoutube> videos = null;
		List<VideoYoutube> listVideos = new ArrayList<VideoYoutube>();

		String table1 = "video";
		String table2 = "PlaylistAndVideo";
		String key = "youtubeId";
		String refKey = "youtubeIdVideo";

		// Builds: select distinct * from video t1 left join PlaylistAndVideo t2 on t1.youtubeId =
		// t2.youtubeIdVideo.
		String joinQuery = QueryBuilder.buildLeftJoinQuery(table1, table2, key, refKey);

		Cursor cursor = database.rawQuery(joinQuery, null);

		String indexPlaylistString = "indexPlaylist";
		String youtubeIdString = "youtubeId";
		String playlistLocalIdString = "playlistLocalId";
		String titleString = "title";
		String durationString = "duration";
		String viewCountString = "viewCount";
		String likeString = "like";
		String dislikeString = "dislike";
		String authorString = "author";
		String descriptionString = "description";
		String favoriteString = "favorite";
		String historyString = "history";
		String downloadString = "download";
		String idString = "id";

		if (cursor.moveToFirst()) {
			do {
				VideoYoutube video = new VideoYoutube();
				video.setVideoId(cursor.getString(cursor
						.getColumnIndex(youtubeIdString)));
				video.setTitle(cursor.getString(cursor
						.getColumnIndex(titleString)));
				video.setDuration(cursor.getInt(cursor
						.getColumnIndex(durationString)));
				video.setViewCount(cursor.getLong(cursor
						.getColumnIndex(viewCountString)));
				video.setLikeCount(cursor.getLong(cursor
						.getColumnIndex(likeString)));
				video.setDislikeCount(cursor.getLong(cursor
						.getColumnIndex(dislikeString)));
				video.setAuthor(cursor.getString(cursor
						.getColumnIndex(authorString)));
				video.setVideoDescription(cursor.getString(cursor
						.getColumnIndex(descriptionString)));
				video.setFavoriteIndex(cursor.getInt(cursor
						.getColumnIndex(favoriteString)));
				video.setHistoryIndex(cursor.getInt(cursor
						.getColumnIndex(historyString)));
				video.setDownloaded(cursor.getInt(cursor
						.getColumnIndex(downloadString)));
				video.setRowId(cursor.getInt(cursor
						.getColumnIndex(idString)));
				video.setIndex(cursor.getInt(cursor
						.getColumnIndex(indexPlaylistString)));
				video.setPlaylistLocalId(cursor.getString(cursor
						.getColumnIndex(playlistLocalIdString)));

				listVideos.add(video);

			} while (cursor.moveToNext());

			// videos is only set once at least one row has been read, so an empty result returns
			// null.
			videos = listVideos;
		}

		cursor.close();

		return videos;
	}

	/**
	 * Inner-joins videos with the link rows of one playlist. Link rows whose video id has no row
	 * in the video table are left out.
	 */
	public ArrayList<VideoYoutube> getVideosInPlaylist(Playlist2 playlist) {
		ArrayList<VideoYoutube> videos = null;
		ArrayList<VideoYoutube> listVideos = new ArrayList<VideoYoutube>();

		String table1 = "video";
		String table2 = "PlaylistAndVideo";
		String key = "youtubeId";
		String refKey = "youtubeIdVideo";
		String field = "playlistLocalId";
		// The ORDER BY travels inside value. For playlist 5 the query ends in "where
		// t2.playlistLocalId = 5 ORDER BY t2.indexPlaylist DESC", so the video added most recently
		// comes first.
		String value = playlist.getId() + " ORDER BY t2.indexPlaylist DESC";

		String joinQuery = QueryBuilder.buildInnerJoinQuery(table1, table2, key, refKey,
								field, value);

		Cursor cursor = database.rawQuery(joinQuery, null);

		String indexPlaylistString = "indexPlaylist";
		String youtubeIdString = "youtubeId";
		String playlistLocalIdString = "playlistLocalId";
		String titleString = "title";
		String durationString = "duration";
		String viewCountString = "viewCount";
		String likeString = "like";
		String dislikeString = "dislike";
		String authorString = "author";
		String descriptionString = "description";
		String favoriteString = "favorite";
		String historyString = "history";
		String downloadString = "download";
		String idString = "id";


		if (cursor.moveToFirst()) {
			do {
				VideoYoutube video = new VideoYoutube();

				video.setVideoId(cursor.getString(cursor
						.getColumnIndex(youtubeIdString)));
				video.setTitle(cursor.getString(cursor
						.getColumnIndex(titleString)));
				video.setDuration(cursor.getInt(cursor
						.getColumnIndex(durationString)));
				video.setViewCount(cursor.getLong(cursor
						.getColumnIndex(viewCountString)));
				video.setLikeCount(cursor.getLong(cursor
						.getColumnIndex(likeString)));
				video.setDislikeCount(cursor.getLong(cursor
						.getColumnIndex(dislikeString)));
				video.setAuthor(cursor.getString(cursor
						.getColumnIndex(authorString)));
				video.setVideoDescription(cursor.getString(cursor
						.getColumnIndex(descriptionString)));
				video.setFavoriteIndex(cursor.getInt(cursor
						.getColumnIndex(favoriteString)));
				video.setHistoryIndex(cursor.getInt(cursor
						.getColumnIndex(historyString)));
				video.setDownloaded(cursor.getInt(cursor
						.getColumnIndex(downloadString)));
				video.setRowId(cursor.getInt(cursor
						.getColumnIndex(idString)));
				// index holds the link row's indexPlaylist, which updatePlaylistVideo uses to find
				// that row again.
				video.setIndex(cursor.getInt(cursor
						.getColumnIndex(indexPlaylistString)));
				video.setPlaylistLocalId(cursor.getString(cursor
						.getColumnIndex(playlistLocalIdString)));

				listVideos.add(video);

			} while (cursor.moveToNext());

			// Returns null, not an empty list, when the playlist has no matching rows.
			videos = listVideos;
		}

		cursor.close();

		return videos;
	}

	public ArrayList<VideoYoutube> getFavoriteVideos() {
		ArrayList<VideoYoutube> videos = null;
		ArrayList<VideoYoutube> listVideos = new ArrayList<VideoYoutube>();

		// Only rows with favorite above zero, highest first. Example: favorites 3 and 7 return the
		// 7 video before the 3 one.
		String query = "SELECT * FROM video WHERE favorite > 0 ORDER BY favorite DESC";

		String youtubeIdString = "youtubeId";
		String playlistLocalIdString = "playlistLocalId";
		String titleString = "title";
		String durationString = "duration";
		String viewCountString = "viewCount";
		String likeString = "like";
		String dislikeString = "dislike";
		String authorString = "author";
		String descriptionString = "description";
		String favoriteString = "favorite";
		String historyString = "history";
		String downloadString = "download";
		String idString = "id";

		Cursor cursor = database.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				VideoYoutube video = new VideoYoutube();

				video.setVideoId(cursor.getString(cursor
						.getColumnIndex(youtubeIdString)));
				video.setTitle(cursor.getString(cursor
						.getColumnIndex(titleString)));
				video.setDuration(cursor.getInt(cursor
						.getColumnIndex(durationString)));
				video.setViewCount(cursor.getLong(cursor
						.getColumnIndex(viewCountString)));
				video.setLikeCount(cursor.getLong(cursor
						.getColumnIndex(likeString)));
				video.setDislikeCount(cursor.getLong(cursor
						.getColumnIndex(dislikeString)));
				video.setAuthor(cursor.getString(cursor
						.getColumnIndex(authorString)));
				video.setVideoDescription(cursor.getString(cursor
						.getColumnIndex(descriptionString)));
				video.setFavoriteIndex(cursor.getInt(cursor
						.getColumnIndex(favoriteString)));
				video.setHistoryIndex(cursor.getInt(cursor
						.getColumnIndex(historyString)));
				video.setDownloaded(cursor.getInt(cursor
						.getColumnIndex(downloadString)));
				video.setRowId(cursor.getInt(cursor
						.getColumnIndex(idString)));
				video.setPlaylistLocalId(cursor.getString(cursor
						.getColumnIndex(playlistLocalIdString)));

				listVideos.add(video);

			} while (cursor.moveToNext());

			videos = listVideos;
		}

		cursor.close();
		
		return videos;
	}

	public ArrayList<VideoYoutube> getHistoryVideos() {
		ArrayList<VideoYoutube> videos = null;
		ArrayList<VideoYoutube> listVideos = new ArrayList<VideoYoutube>();

		// Same filter and order as getFavoriteVideos but on history. Rows with a NULL or zero
		// history are left out.
		String query = "SELECT * FROM video WHERE history > 0  ORDER BY history DESC";

		String youtubeIdString = "youtubeId";
		String playlistLocalIdString = "playlistLocalId";
		String titleString = "title";
		String durationString = "duration";
		String viewCountString = "viewCount";
		String likeString = "like";
		String dislikeString = "dislike";
		String authorString = "author";
		String descriptionString = "description";
		String favoriteString = "favorite";
		String historyString = "history";
		String downloadString = "download";
		String idString = "id";

		Cursor cursor = database.rawQuery(query, null);
		Log.i("getVideoFavorite()",
				"PlayTube------------>" + cursor.getCount());

		if (cursor.moveToFirst()) {
			do {
				VideoYoutube video = new VideoYoutube();

				video.setVideoId(cursor.getString(cursor
						.getColumnIndex(youtubeIdString)));
				video.setTitle(cursor.getString(cursor
						.getColumnIndex(titleString)));
				video.setDuration(cursor.getInt(cursor
						.getColumnIndex(durationString)));
				video.setViewCount(cursor.getLong(cursor
						.getColumnIndex(viewCountString)));
				video.setAuthor(cursor.getString(cursor
						.getColumnIndex(authorString)));
				video.setVideoDescription(cursor.getString(cursor
						.getColumnIndex(descriptionString)));
				video.setLikeCount(cursor.getLong(cursor
						.getColumnIndex(likeString)));
				video.setDislikeCount(cursor.getLong(cursor
						.getColumnIndex(dislikeString)));
				video.setFavoriteIndex(cursor.getInt(cursor
						.getColumnIndex(favoriteString)));
				video.setHistoryIndex(cursor.getInt(cursor
						.getColumnIndex(historyString)));
				video.setDownloaded(cursor.getInt(cursor
						.getColumnIndex(downloadString)));
				video.setRowId(cursor.getInt(cursor
						.getColumnIndex(idString)));
				video.setPlaylistLocalId(cursor.getString(cursor
						.getColumnIndex(playlistLocalIdString)));

				listVideos.add(video);

			} while (cursor.moveToNext());

			// As in the other readers, videos stays null when the query returns no rows.
			videos = listVideos;
		}

		cursor.close();

		return videos;
	}

	public void clearHistory() {
		ContentValues cv = new ContentValues();
		// Setting history to 0 on every row empties getHistoryVideos without deleting any video or
		// playlist link.
		cv.put("history", 0);

		try {
			database.update("video", cv, null, null);
		} catch (Exception e) {
			Log.e("updateBookmark()", "TOM.BX------------>" + e.getMessage());
		}
	}

	public void clearFavorites() {
		ContentValues cv = new ContentValues();
		// Rows are kept, but afterwards none pass the favorite > 0 filter in getFavoriteVideos.
		cv.put("favorite", 0);

		try {
			database.update("video", cv, null, null);
		} catch (Exception e) {
			Log.e("updateBookmark()", "TOM.BX------------>" + e.getMessage());
		}
	}
}
