/*
 * Keeps favorites, watch history and playlist links for videos through VideoDao and
 * PlaylistVideoDao, opening a new DAO on the shared database in every call. Counters held in
 * SessionPrefs hand out the next favorite and history positions, and separate counters track how
 * many favorites and playlist items were newly added. Each change to those added-item counts is
 * followed by a broadcast so a count display can refresh. When getVideoByYoutubeId finds no stored
 * row, the video is inserted first, and only then is its favorite index or playlist entry written.
 */
package com.elsalia.video.search.data;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elsalia.video.search.database.DatabaseManager;
import com.elsalia.video.search.database.PlaylistVideoDao;
import com.elsalia.video.search.database.VideoDao;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.PlaylistEntry;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

public class FavoritesManager 
{	
	/**
	 * Used to open the database, read and write SessionPrefs, send broadcasts and show toasts.
	 */
	private Context context;
	
	public FavoritesManager(Context context){
		
		this.context = context;
	}
	
	/**
	 * Inserts the video inside a transaction.
	 */
	public void insertVideo(VideoYoutube video){
		
		VideoDao videoDao = new VideoDao(DatabaseManager.openDatabase(context));
		
		// The insert sits between begin and commit so it is written as one unit; this method does
		// not look for an existing row, so callers check getVideoByYoutubeId first.
		DatabaseManager.beginTransaction();
		
		videoDao.insertVideo(video);		
		
		DatabaseManager.commitTransaction();
	}
	
	
	/**
	 * Places the video at the end of the favorite order: it takes the SessionPrefs favorite
	 * counter as the index and stores the counter plus one. With the counter at 5, the video gets
	 * index 5 and the next favorite gets 6. Index 0 marks a video that is not a favorite, so a
	 * stored row with a non-zero index is left untouched.
	 */
	public void addToFavorites(VideoYoutube video)
	{
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));
		int order = SessionPrefs.getFavorite(context);
		
		VideoYoutube oldVideo = dao.getVideoByYoutubeId(video.getVideoId());
		
		// insert if it is not exist
		if (oldVideo == null)
		{
			// Creates the row first; the favorite index is written afterwards by a separate
			// update.
			insertVideo(video);
			
			video.setFavoriteIndex(order);
			order++;
			// The advanced counter is saved before the update, so the next call already sees it.
			SessionPrefs.setFavorite(context, order);
			dao.updateFavorite(video);
			
			// Raises the new-favorite count by one and broadcasts the count-update action so
			// receivers can show the new number.
			SessionPrefs.setCountNewFavorite(context, SessionPrefs.getCountNewFavorite(context) + 1);
			context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
			
			Toast.makeText(context, "This video added to Favorites", Toast.LENGTH_SHORT).show();
		}
		else if (oldVideo.getFavoriteIndex() == 0) // not yet in favorites
		{
			// The row exists with index 0; the index is set on the passed object, not on oldVideo,
			// so the caller's field values are the ones written.
			video.setFavoriteIndex(order);
			order++;
			SessionPrefs.setFavorite(context, order);
			dao.updateFavorite(video);
			
			SessionPrefs.setCountNewFavorite(context, SessionPrefs.getCountNewFavorite(context) + 1);
			context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
			
			Toast.makeText(context, "This video added to Favorites", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Already a favorite: nothing is written and no counter changes.
			Toast.makeText(context, "This video is exist in Favorites", Toast.LENGTH_SHORT).show();
		}				
	}
	
	/**
	 * Writes index 0 whether or not the video was a favorite. The new-favorite count drops by one
	 * only while above zero, so it never goes negative, and the broadcast fires only when it
	 * changed. The favorite counter is not wound back, so later favorites keep getting higher
	 * indexes.
	 */
	public void removeFromFavorites(VideoYoutube video)
	{
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));
		
		video.setFavoriteIndex(0);
		dao.updateFavorite(video);
		
		if (SessionPrefs.getCountNewFavorite(context) > 0)
		{
			SessionPrefs.setCountNewFavorite(context, SessionPrefs.getCountNewFavorite(context) - 1);
			context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
		}
		
		Toast.makeText(context, "This video removed from favorites", Toast.LENGTH_SHORT).show();
	}
	
	public void removeFromPlaylist(VideoYoutube video , Playlist2 playlist){		
		
		PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(DatabaseManager.openDatabase(context));
		playlistVideoDao.removeVideoFromPlaylist(video , playlist);				
		
		
	}		
	
	/**
	 * Inserts the video row when it is missing, then links it to the playlist unless an entry with
	 * the same playlist id and video id already exists. Adding twice leaves one entry, and only
	 * the first add raises the new-playlist count and sends the refresh and count broadcasts.
	 */
	public void addToPlaylist(VideoYoutube video , Playlist2 playlist){
		
		VideoDao videoDao = new VideoDao(DatabaseManager.openDatabase(context));
				
		VideoYoutube oldVideo = videoDao.getVideoByYoutubeId(video.getVideoId());
				
		if (oldVideo == null){

			insertVideo(video);
		}
		
		PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(DatabaseManager.openDatabase(context));
		
		PlaylistEntry pEntry = new PlaylistEntry();
		pEntry.setPlaylistId(playlist.getId());
		pEntry.setVideoId(video.getVideoId());
		
		if (!playlistVideoDao.containsVideo(pEntry)){
		
			playlistVideoDao.addVideoToPlaylist(pEntry);
			
			Toast.makeText(context, "This video added to " + playlist.getName(), Toast.LENGTH_SHORT).show();
			
			context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
			
			SessionPrefs.setCountNewPlaylist(context, SessionPrefs.getCountNewPlaylist(context) + 1);
			context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
		}
		else{
			Toast.makeText(context, "This video is exist in " + playlist.getName(), Toast.LENGTH_SHORT).show();
		}	
	}	
	
	/**
	 * Walks the list from last to first, so for videos A, B, C the entries are added C, B, A. Each
	 * missing row is inserted, and every entry is added without the containsVideo test that
	 * addToPlaylist makes. The new-playlist count rises by one per call, not per video, and no
	 * toast is shown.
	 */
	public void addAllToPlaylist(List<VideoYoutube> videos , Playlist2 playlist){
		
		for (int i = videos.size()-1 ; i >= 0 ; i--){
			
			VideoDao videoDao = new VideoDao(DatabaseManager.openDatabase(context));
					
			VideoYoutube oldVideo = videoDao.getVideoByYoutubeId(videos.get(i).getVideoId());
					
			if (oldVideo == null){
				insertVideo(videos.get(i));
			}
			
			PlaylistVideoDao playlistVideoDao = new PlaylistVideoDao(DatabaseManager.openDatabase(context));
			
			PlaylistEntry pEntry = new PlaylistEntry();
			pEntry.setPlaylistId(playlist.getId());
			pEntry.setVideoId(videos.get(i).getVideoId());
			
			playlistVideoDao.addVideoToPlaylist(pEntry);
		}
		
		SessionPrefs.setCountNewPlaylist(context, SessionPrefs.getCountNewPlaylist(context) + 1);
		context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
		
	}
	
	/**
	 * Delegates to getVideosInAnyPlaylist, whatever the method name suggests.
	 */
	public List<VideoYoutube> getAllVideos(){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));
		
		return dao.getVideosInAnyPlaylist();
	}
	
	public ArrayList<VideoYoutube> getPlaylistVideos(Playlist2 playlist){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));		
		return dao.getVideosInPlaylist(playlist);
	}

	
	public ArrayList<VideoYoutube> getFavoriteVideos(){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));
		
		return dao.getFavoriteVideos();
	}	
	
	public VideoYoutube getVideoById(String videoId){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));

		return dao.getVideoByYoutubeId(videoId);
	}
	
	/**
	 * Writes the favorite index already on the object; unlike addToFavorites it neither reads nor
	 * advances the counter.
	 */
	public void updateFavorite(VideoYoutube video){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));		
		dao.updateFavorite(video);
	}	
	
	/**
	 * The flag goes to the DAO only; the passed object's downloaded field is not changed here.
	 */
	public void setDownloaded(VideoYoutube video,int downloaded){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));		
		dao.updateDownload(video, downloaded);
	}
	
	public ArrayList<VideoYoutube> getHistoryVideos(){
		
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));
		return dao.getHistoryVideos();
	}
	
	/**
	 * Restarts the history counter at 1, matching addToHistory, which takes the current value and
	 * then advances it.
	 */
	public void clearHistory(){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));
		
		SessionPrefs.setHistory(context, 1);
		
		dao.clearHistory();
	}
	
	/**
	 * Gives the video the current history counter and advances it, so later entries get larger
	 * indexes: with the counter at 3 the video gets 3 and the counter becomes 4. The index goes to
	 * the DAO only, so video.getHistoryIndex() keeps its old value.
	 */
	public void addToHistory(VideoYoutube video){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));
		
		int index = SessionPrefs.getHistory(context);
		
		SessionPrefs.setHistory(context, index + 1);
		
		dao.updateHistory(video, index);
	}	

	/**
	 * Resets the favorite counter to 1 and clears favorites.
	 */
	public void clearFavorites(){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));
		
		// Starting at 1 keeps 0 free for the "not a favorite" mark tested in addToFavorites.
		SessionPrefs.setFavorite(context, 1);
		
		dao.clearFavorites();
	}
	
	/**
	 * History value 0 takes the video out of history.
	 */
	public void removeFromHistory(VideoYoutube video){
		VideoDao dao = new VideoDao(DatabaseManager.openDatabase(context));

		dao.updateHistory(video, 0);
	}
	
	/**
	 * Rewrites the history index the object already carries and leaves the SessionPrefs counter
	 * alone.
	 */
	public void updateHistory(VideoYoutube video){
		
		VideoDao videoDao = new VideoDao(DatabaseManager.openDatabase(context));
		videoDao.updateHistory(video, video.getHistoryIndex());
	}
	
	public void updatePlaylistEntry(VideoYoutube video , Playlist2 playlist){
		
		PlaylistVideoDao pDao = new PlaylistVideoDao(DatabaseManager.openDatabase(context));
		
		pDao.updatePlaylistVideo(video, playlist);
	}		

}
