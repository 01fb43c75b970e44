/*
 * Holds one video's data together with its local state: favorite and history position, download
 * flag, row id and playlist index. As a Parcelable it can be passed between Android components:
 * writeToParcel and the private Parcel constructor handle the same fifteen fields in the same
 * order, and CREATOR rebuilds instances from that stream. copyFrom overwrites part of an existing
 * object with another object's values.
 */
package com.elsalia.video.search.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class VideoYoutube implements Parcelable
{
	private String	videoId;
	private String	title;
	private int 	duration;
	private long 	viewCount;
	/**
	 * likeCount, dislikeCount and the string fields below start at 0 or the empty string, while
	 * the fields above start at null or 0.
	 */
	private long	likeCount		= 0L;
	private long	dislikeCount 	= 0L;
	private String	author;
	private String	videoDescription;
	private String	description;
	/**
	 * 0 means not in favorites; a positive value is the video's place in the favorite order,
	 * handed out by FavoritesManager.
	 */
	private int		favoriteIndex;
	/**
	 * 0 means not in history; larger values were handed out later by
	 * FavoritesManager.addToHistory.
	 */
	private int 	historyIndex;
	private int 	downloaded;
	private int 	rowId;
	private int 	index;
	private String	playlistLocalId;
	private String	category 			= "";
	private String	publishedAt 		= "";
	private String	channelTitle 		= "";
	private String	channelThumbnailUrl	= "";
	private long	subscriberCount 	= 0;	
	private String	notes 			= "";

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	public int getFavoriteIndex() {
		return favoriteIndex;
	}

	public void setFavoriteIndex(int favoriteIndex) {
		this.favoriteIndex = favoriteIndex;
	}

	public int getHistoryIndex() {
		return historyIndex;
	}

	public void setHistoryIndex(int historyIndex) {
		this.historyIndex = historyIndex;
	}	
	
	/**
	 * Leaves every field at its declared default; callers fill it through setters.
	 */
	public VideoYoutube(){}
	
	/**
	 * Copies only part of the state; likeCount, dislikeCount, index, category, publishedAt,
	 * channelTitle, channelThumbnailUrl, subscriberCount and notes keep this object's values. index
	 * stays that of the playlist row this object was read from.
	 */
	public void copyFrom(VideoYoutube video){
		videoId = video.getVideoId();
		title = video.getTitle();
		duration = video.getDuration();
		viewCount = video.getViewCount();
		author = video.getAuthor();
		videoDescription = video.getVideoDescription();
		description = video.getDescription();
		favoriteIndex = video.getFavoriteIndex();
		historyIndex = video.getHistoryIndex();
		downloaded = video.getDownloaded();
		rowId = video.getRowId();
		playlistLocalId = video.getPlaylistLocalId();
	}
	
	@Override
	public int describeContents() {
		
		// 0 reports that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Category, publishedAt, channelTitle, channelThumbnailUrl, subscriberCount and notes are not
		// parcelled; a parcelled copy comes back with their defaults.
		try {
			// The order here must match the reads in the Parcel constructor field by field;
			// adding, removing or reordering one write without the same change there shifts every
			// later value.
			dest.writeString(videoId);
			dest.writeString(title);
			dest.writeInt(duration);
			dest.writeLong(viewCount);
			dest.writeLong(likeCount);
			dest.writeLong(dislikeCount);
			dest.writeString(author);
			dest.writeString(videoDescription);
			dest.writeString(description);
			dest.writeInt(favoriteIndex);
			dest.writeInt(historyIndex);
			dest.writeInt(downloaded);	
			dest.writeInt(rowId);	
			dest.writeInt(index);	
			dest.writeString(playlistLocalId);					
		} catch (Exception e) {
            // A failure is logged and swallowed, so the parcel may hold only the fields written
            // before it.
            e.printStackTrace();		
            Log.e("writeToParcel()", "ANON.DEV------------>" + e.getMessage());
        }
	}
    
	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * Android looks up this field by the name CREATOR when unparcelling, so it must stay public,
	 * static and under that name.
	 */
	public static final Parcelable.Creator<VideoYoutube> CREATOR = new Parcelable.Creator<VideoYoutube>()
	{

		@Override
		public VideoYoutube createFromParcel(Parcel source)
		{
			return new VideoYoutube(source);
		}

		@Override
		public VideoYoutube[] newArray(int size)
		{
			// The slots of the returned array start out null.
			return new VideoYoutube[size];
		}
	};

	/**
	 * Private, so instances built from a parcel come only through CREATOR.
	 */
	private VideoYoutube(Parcel source)
	{
		super();
		
		try {
			videoId = source.readString();
			title = source.readString();
			duration = source.readInt();
			viewCount = source.readLong();
			likeCount = source.readLong();
			dislikeCount = source.readLong();
			author = source.readString();
			videoDescription = source.readString();
			description = source.readString();
			favoriteIndex = source.readInt();
			historyIndex = source.readInt();
			downloaded = source.readInt();
			rowId = source.readInt();
			index = source.readInt();
			playlistLocalId = source.readString();
		} catch (Exception e) {
			Log.e("Video()", "ANON.DEV------------>" + e.getMessage());
		}
	}


	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getVideoDescription() {
		return videoDescription;
	}

	public void setVideoDescription(String videoDescription) {
		this.videoDescription = videoDescription;
	}

	public String getDescription() {
		return description;
	}



	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getPlaylistLocalId() {
		return playlistLocalId;
	}

	public void setPlaylistLocalId(String playlistLocalId) {
		this.playlistLocalId = playlistLocalId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public long getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(long dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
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

	public String getChannelThumbnailUrl() {
		return channelThumbnailUrl;
	}

	public void setChannelThumbnailUrl(String channelThumbnailUrl) {
		this.channelThumbnailUrl = channelThumbnailUrl;
	}

	public long getSubscriberCount() {
		return subscriberCount;
	}

	public void setSubscriberCount(long subscriberCount) {
		this.subscriberCount = subscriberCount;
	}
}
