/*
 * Stores named playlists in the PlaylistLocal table and reads them back as Playlist2 objects,
 * using a connection supplied by the caller. Titles go into SQL as single-quoted literals after
 * apostrophes are turned into spaces. Insert and rename both skip the write when a row with that
 * title already exists, so these paths keep titles unique. getAllPlaylists also counts each
 * playlist's rows in PlaylistAndVideo.
 */
package com.elsalia.video.search.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elsalia.video.search.entity.Playlist2;

import java.util.ArrayList;

public class PlaylistDao {
	private final SQLiteDatabase database;

	public static void createTable(SQLiteDatabase db) {

		String createPlaylistTable = "CREATE TABLE PlaylistLocal("
				+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "title" + " TEXT " + ");";

		db.execSQL(createPlaylistTable);

	}

	public PlaylistDao(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Returns the id of the row with this title, whether it was just inserted or already there, or
	 * 0 if no row is found afterwards. Example: a new name "Road's end" is stored as "Road s end",
	 * and a second call with the same name inserts nothing and returns the same id.
	 */
	public int insertPlaylist(Playlist2 playlist) {
		ContentValues cv = new ContentValues();
		cv.put("title", playlist.getName().replaceAll("'", " "));

		StringBuilder insertQuery = new StringBuilder();
		insertQuery.append("INSERT INTO PlaylistLocal(title) SELECT ");
		// Replacing apostrophes keeps the quoted literal from ending early. The lookup below
		// applies the same replacement, so both queries see the same text.
		insertQuery.append("'");
		insertQuery.append(playlist.getName().replaceAll("'", " "));
		insertQuery.append("' ");
		insertQuery.append("WHERE NOT EXISTS(SELECT * FROM PlaylistLocal WHERE title = ");
		insertQuery.append("'");
		insertQuery.append(playlist.getName().replaceAll("'", " "));
		insertQuery.append("'");
		insertQuery.append(");");

		database.execSQL(insertQuery.toString());

		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM PlaylistLocal WHERE ");

		String idString = "id";
		String titleString = "title";

		query.append(titleString);
		query.append(" = ");
		query.append("'");
		query.append(playlist.getName().replaceAll("'", " "));
		query.append("'");

		Cursor cursor = database.rawQuery(query.toString(), null);
		int id = 0;
		// If several rows carry the title, the loop keeps the id of the last row returned.
		if (cursor.moveToFirst()) {
			do {
				id = cursor.getInt(cursor.getColumnIndex(idString));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return id;
	}

	/**
	 * Only the PlaylistLocal row is deleted, and any exception is printed and swallowed. Its link
	 * rows are removed separately by PlaylistVideoDao.removeAllVideosFromPlaylist.
	 */
	public void deletePlaylist(Playlist2 playlist) {
		try {
			database.delete("PlaylistLocal", "id" + " = " + playlist.getId(),
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePlaylist(Playlist2 playlist) {
		ContentValues cv = new ContentValues();
		cv.put("title", playlist.getName());		

		try {
			// Because of the NOT EXISTS guard, nothing changes when any playlist, this one
			// included, already has the new title. Errors are only logged, so the caller gets no
			// signal either way.
			database.update(
					"PlaylistLocal",
					cv,
					"id" + " = " + playlist.getId() + " AND NOT EXISTS(SELECT * FROM PlaylistLocal WHERE title = " + "'" +
							playlist.getName().replaceAll("'", " ") +
							"')", null);
		} catch (Exception e) {
			Log.e("updateBookmark()", "TOM.BX------------>" + e.getMessage());
		}
	}	

	public ArrayList<Playlist2> getAllPlaylists() {
		ArrayList<Playlist2> playlists = new ArrayList<Playlist2>();		

		// COUNT over the left-joined link column counts only matched rows, so a playlist with no
		// videos still appears, with count 0. Example: playlist 3 with two links and playlist 5
		// with none give [5 with 0, 3 with 2], newest id first.
		String query = "SELECT COUNT(PlaylistAndVideo.playlistLocalId) as 'count', PlaylistLocal.id, PlaylistLocal.title FROM PlaylistLocal "
				+ "LEFT JOIN PlaylistAndVideo ON PlaylistLocal.id = PlaylistAndVideo.playlistLocalId "
				+ "GROUP BY PlaylistLocal.id "
				+ "ORDER BY PlaylistLocal.id DESC";

		Cursor cursor = database.rawQuery(query, null);
		Log.i("getAllPlaylistLocal()",
				"PlayTube------------>" + cursor.getCount());

		String idString = "id";
		String nameString = "title";
		String countString = "count";

		if (cursor.moveToFirst()) {
			do {
				Playlist2 playlist = new Playlist2();
				playlist.setId(cursor.getInt(cursor.getColumnIndex(idString)));
				playlist.setName(cursor.getString(cursor
						.getColumnIndex(nameString)));
				// The video count is carried in the sortOrder field.
				playlist.setSortOrder(cursor.getInt(cursor
						.getColumnIndex(countString)));

				playlists.add(playlist);
			} while (cursor.moveToNext());

		}

		cursor.close();


		// Returns an empty list, not null, when there are no playlists.
		return playlists;
	}
	
	/**
	 * Returns the last matching row, or null when none match. title must be non-null because
	 * replaceAll is called on it.
	 */
	public Playlist2 getPlaylistByTitle(String title) {
		Playlist2 playlist = null;

		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM PlaylistLocal WHERE title = ");
		query.append("'");
		query.append(title.replaceAll("'", " "));
		query.append("'");

		Cursor cursor = database.rawQuery(query.toString(), null);

		if (cursor.moveToFirst()) {
			do {
				playlist = new Playlist2();
				playlist.setId(cursor.getInt(cursor.getColumnIndex("id")));
				playlist.setName(cursor.getString(cursor
						.getColumnIndex("title")));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return playlist;
	}
	
	public Playlist2 getPlaylistById(int playlistId) {
		Playlist2 playlist = null;

		StringBuilder query = new StringBuilder();
		// LIKE compares the integer id, as text, with the quoted number. With no wildcards, '7'
		// matches id 7 but not 17.
		query.append("SELECT * FROM PlaylistLocal WHERE id like ");
		query.append("'");
		query.append(playlistId);
		query.append("'");

		Cursor cursor = database.rawQuery(query.toString(), null);

		if (cursor.moveToFirst()) {
			do {
				playlist = new Playlist2();
				playlist.setId(cursor.getInt(cursor.getColumnIndex("id")));
				playlist.setName(cursor.getString(cursor
						.getColumnIndex("title")));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return playlist;
	}
}
