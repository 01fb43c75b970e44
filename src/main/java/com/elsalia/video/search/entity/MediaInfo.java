/*
 * Carries an id, a title, thumbnail URLs, a publish time, a channel title and an item count, with
 * no checks or derived values; strings start null and the count starts at 0.
 */
package com.elsalia.video.search.entity;

/**
 * Media metadata holder. The high thumbnail can be set but has no getter here.
 */
public class MediaInfo {

	private String id;	
	private String title;
	private String thumbnailUrl;
	/**
	 * Kept as the string it is given; nothing here parses it.
	 */
	private String publishedAt;
	private String channelTitle;	
	private String highThumbnailUrl;

	/**
	 * Stored and returned as given; this class never computes it.
	 */
	private int itemCount;



	public String getId() {
		return id;
	}

	public void setTitle(String name) {
		this.title = name;
	}

	public String getTitle() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setHighThumbnailUrl(String highThumbnailUrl) {
		this.highThumbnailUrl = highThumbnailUrl;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	
}
