package com.elsalia.video.search.entity;

/**
 * Media metadata holder. Thumbnail can be set but has no getter here.
 */
public class MediaInfo {

	private String id;	
	private String title;
	private String url;
	private String artist;
	private String album;	
	private String thumbnail;

	private int duration;



	/**
	 * Returns the id field, which setId writes; getId returns the title field, which setTitle
	 * writes. The readers show getId() as the title and load a playlist by getTitle().
	 */
	public String getTitle() {
		return id;
	}

	public void setTitle(String name) {
		this.title = name;
	}

	public String getId() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumbnail(String coverUrl) {
		this.thumbnail = coverUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
}
