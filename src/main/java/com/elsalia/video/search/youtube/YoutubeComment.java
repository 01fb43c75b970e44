package com.elsalia.video.search.youtube;

public class YoutubeComment {

	private String authorImageUrl;
	private String userName;
	private String title;
	private String comment;
	private String publishedDate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String content) {
		this.comment = content;
	}

	public void setPublishedDate(String publishedAt) {
		this.publishedDate = publishedAt;
	}

	@Override
	public String toString() {
		return "YoutubeComment [userName=" + userName + ", title=" + title + ", comment=" + comment + ", publishedDate=" + publishedDate + "]";
	}

	public String getAuthorImageUrl() {
		return authorImageUrl;
	}

	public void setAuthorImageUrl(String authorImageUrl) {
		this.authorImageUrl = authorImageUrl;
	}

}
