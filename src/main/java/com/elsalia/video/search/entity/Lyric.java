/*
 * Carries the six text fields of one lyrics result, with getters only; writeToParcel writes the
 * fields in a fixed order, and CREATOR rebuilds an instance by reading them back in that same
 * order.
 */
package com.elsalia.video.search.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One lyrics search result, read by Gson from the search reply and kept across rotation as a
 * Parcelable.
 */
public class Lyric implements Parcelable {

	private String lyricId;
	private String songName;
	private String singer;
	private String album;
	private String snippet;
	private String thumbnailUrl;

	public Lyric() {}

	/**
	 * Reads in exactly the order writeToParcel writes; adding, removing or swapping a field on one
	 * side only would shift every later value into the wrong field.
	 */
	private Lyric(Parcel in) {
		lyricId = in.readString();
		songName = in.readString();
		singer = in.readString();
		album = in.readString();
		snippet = in.readString();
		thumbnailUrl = in.readString();
	}

	public String getLyricId() {
		return lyricId;
	}

	public String getSongName() {
		return songName;
	}

	public String getSinger() {
		return singer;
	}

	public String getAlbum() {
		return album;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lyricId);
		dest.writeString(songName);
		dest.writeString(singer);
		dest.writeString(album);
		dest.writeString(snippet);
		dest.writeString(thumbnailUrl);
	}

	public static final Parcelable.Creator<Lyric> CREATOR = new Parcelable.Creator<Lyric>() {
		public Lyric createFromParcel(Parcel source) {
			return new Lyric(source);
		}

		public Lyric[] newArray(int size) {
			return new Lyric[size];
		}
	};
}
