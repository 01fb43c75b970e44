package com.elsalia.video.search.entity;

/**
 * Plain holder of video metadata. Language has a setter but no getter here, so it can be set but
 * not read back through this class.
 */
public class VideoInfo {
	private String name;
	private String author;
	private String genre;
	private String language;
	private String region;
	private int count;
	private long total;
	private String format;
	private String cover;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format){
		this.format = format;
	}

	/**
	 * The cover field is exposed under the CoverUrl name.
	 */
	public String getCoverUrl() {
		return cover;
	}

	public void setCoverUrl(String cover) {
		this.cover = cover;
	}
}
