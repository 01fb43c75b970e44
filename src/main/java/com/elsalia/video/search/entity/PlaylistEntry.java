/*
 * Pairs a video's string id with a playlist's numeric id, the pair FavoritesManager checks and
 * stores to link the two.
 */
package com.elsalia.video.search.entity;

public class PlaylistEntry {
	
	private String videoId;
	private int playlistId;
	
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public int getPlaylistId() {
		return playlistId;
	}
	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}
	

}
