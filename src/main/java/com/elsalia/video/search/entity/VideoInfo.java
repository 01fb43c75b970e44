/*
 * Fields hold exactly what their setters receive, with no parsing or checks; strings start null
 * and counts start at 0.
 */
package com.elsalia.video.search.entity;

/**
 * Plain holder of a channel's metadata. The high thumbnail has a setter but no getter here, so it
 * can be set but not read back through this class.
 */
public class VideoInfo {
	private String id;
	private String title;
	private String channelTitle;
	private String highThumbnailUrl;
	/**
	 * Kept as a string; nothing here parses it.
	 */
	private String publishedAt;
	/**
	 * videoCount is an int while viewCount is a long, so view totals above 2,147,483,647 still
	 * fit.
	 */
	private int videoCount;
	private long viewCount;
	private String thumbnailUrl;
	/**
	 * A string id, unlike the numeric id Playlist2 uses.
	 */
	private String uploadsPlaylistId;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	public void setHighThumbnailUrl(String highThumbnailUrl) {
		this.highThumbnailUrl = highThumbnailUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	public void setThumbnailUrl(String thumbnailUrl){
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getUploadsPlaylistId() {
		return uploadsPlaylistId;
	}

	public void setUploadsPlaylistId(String uploadsPlaylistId) {
		this.uploadsPlaylistId = uploadsPlaylistId;
	}
}
