package com.elsalia.video.search.adapter;

/**
 * One search filter choice: the label shown in the list and the API value it stands for.
 */
public class FilterItem {

	/**
	 * Both values are stored as given; neither is checked for null.
	 */
	private String title;
	private String value;

	public FilterItem(String title, String value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
