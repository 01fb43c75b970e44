/*
 * Lists VideoYoutube titles numbered from 1 and colors the row at selectedIndex blue and the
 * others white. setVideos and setSelectedIndex each store their value and call
 * notifyDataSetChanged, so the list redraws after either. getItem returns null and getItemId
 * returns 0, so callers read items through getVideos.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.entity.VideoYoutube;

import java.util.List;

public class CurrentListAdapter extends BaseAdapter {

	private Context context;
	private List<VideoYoutube> videos = null;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;
	
	public CurrentListAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return getVideos() == null ? 0 : getVideos().size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CurrentListHolder holder = null;
		if (convertView == null) {
			holder = new CurrentListHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.quyen_current_list_item, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (CurrentListHolder)convertView.getTag();
		}
		VideoYoutube video = getVideos().get(position);
		// For example, the item at position 0 titled "Intro" shows "1.    Intro". The color is set
		// in both branches because a recycled row keeps the color of the item it showed last.
		holder.titleView.setText(String.valueOf(position + 1) + ".    " + video.getTitle());
		if (selectedIndex == position) {
			holder.titleView.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	public List<VideoYoutube> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoYoutube> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}
	
	private class CurrentListHolder {
		TextView titleView;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}
}
