/*
 * Creates, renames, deletes and lists playlists through PlaylistDao, opening the shared database
 * for each call. Deleting a playlist also removes its video links through PlaylistVideoDao.
 */
package com.elsalia.video.search.data;

import android.content.Context;

import com.elsalia.video.search.database.DatabaseManager;
import com.elsalia.video.search.database.PlaylistDao;
import com.elsalia.video.search.database.PlaylistVideoDao;
import com.elsalia.video.search.entity.Playlist2;

import java.util.ArrayList;

public class PlaylistManager {
	
	private Context context;
	
	public PlaylistManager(Context ctx){
		context = ctx;
	}
	
	public int insertPlaylist(Playlist2 playlist){
		
		PlaylistDao dao = new PlaylistDao(DatabaseManager.openDatabase(context));
		// Only the insert is wrapped in the transaction; the id the DAO returns is handed back to
		// the caller.
		DatabaseManager.beginTransaction();
		int newPlaylistId = dao.insertPlaylist(playlist);
		DatabaseManager.commitTransaction();
		
		return newPlaylistId;
	}
	
	public void deletePlaylist(Playlist2 playlist){
		
		PlaylistDao dao = new PlaylistDao(DatabaseManager.openDatabase(context));
		// The playlist row is deleted first and its entries are removed in a second call, with no
		// transaction around the two.
		dao.deletePlaylist(playlist);
		
		PlaylistVideoDao pvDao = new PlaylistVideoDao(DatabaseManager.openDatabase(context));
		pvDao.removeAllVideosFromPlaylist(playlist);
	}
	
	public void renamePlaylist(Playlist2 playlist , String newName){
		PlaylistDao dao = new PlaylistDao(DatabaseManager.openDatabase(context));
		// The name is set on the caller's object before the update, so that object shows the new
		// name even if the update throws.
		playlist.setName(newName);
		dao.updatePlaylist(playlist);
	}
	
	public ArrayList<Playlist2> getPlaylists(){
		PlaylistDao dao = new PlaylistDao(DatabaseManager.openDatabase(context));
		return dao.getAllPlaylists();
	}
	
	public Playlist2 getPlaylistByName(String name){
		PlaylistDao dao = new PlaylistDao(DatabaseManager.openDatabase(context));
		return dao.getPlaylistByTitle(name);
		
	}
	
	public Playlist2 getPlaylistById(int playlistId){
		PlaylistDao dao = new PlaylistDao(DatabaseManager.openDatabase(context));
		return dao.getPlaylistById(playlistId);
	}	

}
