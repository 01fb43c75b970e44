/*
 * Holds a playlist's numeric id, name and sort order; FavoritesManager copies the id into
 * PlaylistEntry when it links a video.
 */
package com.elsalia.video.search.entity;

public class Playlist2 {
	
	private int id;
	private String name;
	private int sortOrder;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	

}
