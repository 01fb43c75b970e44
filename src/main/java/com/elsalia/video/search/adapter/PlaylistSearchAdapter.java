/*
 * Renders VideoInfo playlist results: video count, title, channel (falling back to the title),
 * view count, a reformatted publish date and a thumbnail loaded through ImageLoader. setPlaylists
 * replaces the list and appendPlaylists adds a page to it, and both refresh the view.
 * appendPlaylists needs setPlaylists to have supplied a list that accepts addAll.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.entity.VideoInfo;
import com.elsalia.video.search.image.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PlaylistSearchAdapter extends BaseAdapter {

	private Context context;
	private List<VideoInfo> playlists = null;
	private ImageLoader imageLoader;
	/**
	 * SimpleDateFormat.parse(String) stops once the pattern is matched, so a timestamp with a time
	 * part after the date still parses.
	 */
	SimpleDateFormat  isoDateFormat    = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * For example, "2015-03-07" becomes "07/03/2015". With three y letters the year prints as a
	 * full number.
	 */
	SimpleDateFormat  displayDateFormat    = new SimpleDateFormat("dd/MM/yyy");
	
	
	public PlaylistSearchAdapter(Context context) {
		super();
		this.context = context;
		imageLoader = new ImageLoader(context, -1);
	}

	@Override
	public int getCount() {
		return playlists == null ? 0 : playlists.size();
	}

	@Override
	public Object getItem(int position) {
		return playlists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaylistSearchHolder playlistHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.quyen_playlist_search_item, null);
			playlistHolder = new PlaylistSearchHolder();
			playlistHolder.countView     = (TextView)convertView.findViewById(R.id.tvCount);
			playlistHolder.titleView     = (TextView)convertView.findViewById(R.id.tvTitle);
			playlistHolder.authorView	 = (TextView)convertView.findViewById(R.id.tvAuthor);
			playlistHolder.publishedView = (TextView)convertView.findViewById(R.id.tvPublished);
			playlistHolder.viewCountView = (TextView)convertView.findViewById(R.id.tvViewCount);
			playlistHolder.thumbView     = (ImageView)convertView.findViewById(R.id.imageThumb);
			convertView.setTag(playlistHolder);
		} else {
			playlistHolder = (PlaylistSearchHolder)convertView.getTag();
		}
		VideoInfo playlist =  playlists.get(position);
		playlistHolder.countView.setText(playlist.getVideoCount()+ " videos");
		playlistHolder.titleView.setText(playlist.getTitle());
		
		// When the channel title is null or empty, the playlist title is shown in its place.
		if (TextUtils.isEmpty(playlist.getChannelTitle())) {
			playlistHolder.authorView.setText(playlist.getTitle());
		} else {
			playlistHolder.authorView.setText(playlist.getChannelTitle());
		}
		playlistHolder.viewCountView.setText("Views: " + playlist.getViewCount());
		
		// On a parse failure the date is cleared, so a recycled row keeps no earlier item's date.
		try {
			Date date = isoDateFormat.parse(playlist.getPublishedAt());
			String published = displayDateFormat.format(date);
			playlistHolder.publishedView.setText(published);
		} catch (ParseException e) {
			e.printStackTrace();
			playlistHolder.publishedView.setText("");
		}
		imageLoader.displayImage(playlist.getThumbnailUrl(), playlistHolder.thumbView, true);
		return convertView;
	}

	public void setPlaylists(List<VideoInfo> results) {
		this.playlists = results;
		notifyDataSetChanged();
	}
	
	/**
	 * Null results are ignored without a refresh. Otherwise rows are added in place to the list
	 * object passed to setPlaylists, so the caller's list changes too.
	 */
	public void appendPlaylists(List<VideoInfo> results) {
		if (results != null) {
			playlists.addAll(results);
			notifyDataSetChanged();
		}
	}

	private class PlaylistSearchHolder {
		TextView countView;
		TextView titleView;
		TextView authorView;
		TextView publishedView;
		TextView viewCountView;
		ImageView thumbView;
	}
}
