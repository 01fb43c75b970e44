/*
 * Manages the PlaylistAndVideo table, whose rows link a playlist id to a video id string and carry
 * an auto-incremented indexPlaylist. Adding skips a pair that is already present, and removals
 * work by playlist or by playlist and video. updatePlaylistVideo rewrites one link row, found by
 * the indexPlaylist that VideoDao.getVideosInPlaylist copies into each video's index.
 */
package com.elsalia.video.search.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.PlaylistEntry;
import com.elsalia.video.search.entity.VideoYoutube;

public class PlaylistVideoDao {
	private final SQLiteDatabase database;

	public static void createTable(SQLiteDatabase db) {
		String createPlaylistAndVideoTable = "CREATE TABLE PlaylistAndVideo("
				+ "playlistLocalId" + " INTEGER, " 
				+ "indexPlaylist" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "youtubeIdVideo" + " TEXT " + ");";

		db.execSQL(createPlaylistAndVideoTable);
	}

	public PlaylistVideoDao(SQLiteDatabase database) {
		this.database = database;
	}

	public void addVideoToPlaylist(PlaylistEntry playlistEntry) {
		ContentValues values = new ContentValues();
		values.put("youtubeIdVideo", playlistEntry.getVideoId());
		values.put("playlistLocalId", playlistEntry.getPlaylistId());

		String videoId = String.valueOf(playlistEntry.getVideoId());

		StringBuilder query = new StringBuilder();
		query.append("INSERT INTO PlaylistAndVideo(playlistLocalId, youtubeIdVideo) SELECT ");
		// The playlist id is written straight into the SQL. The video id is bound to both
		// placeholders: first as the inserted value, then in the existence check.
		query.append(playlistEntry.getPlaylistId());
		query.append(",");
		query.append("?");
		query.append(" ");
		query.append("WHERE NOT EXISTS(SELECT * FROM PlaylistAndVideo WHERE playlistLocalId = ");
		query.append(playlistEntry.getPlaylistId());
		query.append(" ");
		query.append("AND youtubeIdVideo = ");
		query.append("?");
		query.append(");");

		// insert only if the video is not yet in this playlist
		database.execSQL(query.toString(), new Object[] { videoId, videoId });
	}

	/**
	 * Matches the video id exactly.
	 */
	public boolean containsVideo(PlaylistEntry playlistEntry) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM PlaylistAndVideo WHERE ");
		query.append("youtubeIdVideo = ?");

		query.append(" ");
		query.append("AND playlistLocalId = ");
		query.append(playlistEntry.getPlaylistId());

		Cursor cursor = database.rawQuery(query.toString(),
				new String[] { String.valueOf(playlistEntry.getVideoId()) });

		try {
			// Any matching row counts as a hit. The finally block closes the cursor on both return
			// paths.
			if(cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			cursor.close();
		}
	}
	

	public void removeAllVideosFromPlaylist(Playlist2 playlist) {
		try {
			// Only link rows are deleted; the video rows stay in the video table. Exceptions are
			// printed and swallowed.
			database.delete("PlaylistAndVideo",
					"playlistLocalId" + " = " + playlist.getId(),
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeVideoFromPlaylist(VideoYoutube video, Playlist2 playlist) {
		try {
			// Removes every link row for this video in this playlist. Exceptions are printed and
			// swallowed.
			database.delete("PlaylistAndVideo",
					"playlistLocalId" + " = " + playlist.getId()
					+ " AND youtubeIdVideo = ?",
					new String[] { String.valueOf(video.getVideoId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePlaylistVideo(VideoYoutube video, Playlist2 playlist) {
		ContentValues cv = new ContentValues();
		cv.put("youtubeIdVideo", video.getVideoId());
		cv.put("playlistLocalId", playlist.getId());

		try {
			// The row is chosen by the video's index, so the video must come from a query that set
			// it, such as getVideosInPlaylist. Example: index 12 with playlist 4 moves link row 12
			// into playlist 4. No duplicate check is made here.
			database.update("PlaylistAndVideo", cv,
					"indexPlaylist" + " = " + video.getIndex(), null);
		} catch (Exception e) {
			Log.e("updateBookmark()", "TOM.BX------------>" + e.getMessage());
		}
	}	
}
