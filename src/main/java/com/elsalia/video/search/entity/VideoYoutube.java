package com.elsalia.video.search.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Parcelable video record; only the fields written in writeToParcel survive a parcel round trip.
 */
public class VideoYoutube implements Parcelable
{
	private String	videoId;
	private String	title;
	private int 	sortKey;
	private long 	timestamp;
	private long	duration		= 0L;
	private long	lastUpdated 	= 0L;
	private String	thumbnailUrl;
	private String	channel;
	private String	description;
	private int		favoriteIndex;
	private int 	playCount;
	private int 	rating;
	private int 	quality;
	private int 	index;
	private String	url;
	private String	author 			= "";
	private String	category 		= "";
	private String	language 		= "";
	private String	region 			= "";
	private long	fileSize 		= 0;	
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

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getFavoriteIndex() {
		return favoriteIndex;
	}

	public void setFavoriteIndex(int favoriteIndex) {
		this.favoriteIndex = favoriteIndex;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}	
	
	public VideoYoutube(){}
	
	/**
	 * Copies only part of the state; duration, lastUpdated, author, category, language, region,
	 * fileSize and notes keep this object's values.
	 */
	public void copyFrom(VideoYoutube video){
		videoId = video.getVideoId();
		title = video.getTitle();
		sortKey = video.getSortKey();
		timestamp = video.getTimestamp();
		thumbnailUrl = video.getThumbnailUrl();
		channel = video.getChannel();
		description = video.getDescription();
		favoriteIndex = video.getFavoriteIndex();
		playCount = video.getPlayCount();
		rating = video.getRating();
		quality = video.getQuality();
		index = video.getIndex();
		url = video.getUrl();
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly, or every later field reads
	 * shifted values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		
		// Author, category, language, region, fileSize and notes are not parcelled; a parcelled
		// copy comes back with their defaults.
		try {
			dest.writeString(videoId);
			dest.writeString(title);
			dest.writeInt(sortKey);
			dest.writeLong(timestamp);
			dest.writeLong(duration);
			dest.writeLong(lastUpdated);
			dest.writeString(thumbnailUrl);
			dest.writeString(channel);
			dest.writeString(description);
			dest.writeInt(favoriteIndex);
			dest.writeInt(playCount);
			dest.writeInt(rating);	
			dest.writeInt(quality);	
			dest.writeInt(index);	
			dest.writeString(url);					
		} catch (Exception e) {
            e.printStackTrace();		
            Log.e("writeToParcel()", "ANON.DEV------------>" + e.getMessage());
        }
	}
    
	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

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
			return new VideoYoutube[size];
		}
	};

	/**
	 * Reads in the same order writeToParcel writes; a read failure leaves the remaining fields at
	 * their defaults.
	 */
	private VideoYoutube(Parcel source)
	{
		super();
		
		try {
			videoId = source.readString();
			title = source.readString();
			sortKey = source.readInt();
			timestamp = source.readLong();
			duration = source.readLong();
			lastUpdated = source.readLong();
			thumbnailUrl = source.readString();
			channel = source.readString();
			description = source.readString();
			favoriteIndex = source.readInt();
			playCount = source.readInt();
			rating = source.readInt();
			quality = source.readInt();
			index = source.readInt();
			url = source.readString();
		} catch (Exception e) {
			Log.e("Video()", "ANON.DEV------------>" + e.getMessage());
		}
	}


	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getDescription() {
		return description;
	}



	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
