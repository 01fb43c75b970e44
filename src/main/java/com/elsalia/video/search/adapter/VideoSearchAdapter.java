/*
 * Renders MediaInfo search results in rows with item count, title, channel, publish date and a
 * thumbnail loaded through ImageLoader. setVideos replaces the list and appendVideos adds a
 * further page in place, each followed by notifyDataSetChanged. appendVideos needs setVideos to
 * have supplied a list that supports addAll.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.entity.MediaInfo;
import com.elsalia.video.search.image.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Search results adapter. Its rows reuse the playlist search layout.
 */
public class VideoSearchAdapter extends BaseAdapter {

	private Context context;
	private List<MediaInfo> videos = null;
	private ImageLoader imageLoader;
	/**
	 * parse(String) ignores text after the matched date, so full timestamps from getPublishedAt
	 * also parse.
	 */
	SimpleDateFormat  isoDateFormat    = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * For example, "2015-03-07" is shown as "07/03/2015".
	 */
	SimpleDateFormat  displayDateFormat    = new SimpleDateFormat("dd/MM/yyy");
	
	
	public VideoSearchAdapter(Context context) {
		super();
		this.context = context;
		imageLoader = new ImageLoader(context, -1);
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null check, so it is valid only after setVideos has
		// supplied a list with that position.
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoSearchHolder videoHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.quyen_playlist_search_item, null);
			
			videoHolder = new VideoSearchHolder();
			videoHolder.countView     = (TextView)convertView.findViewById(R.id.tvCount);
			videoHolder.titleView     = (TextView)convertView.findViewById(R.id.tvTitle);
			videoHolder.authorView	  = (TextView)convertView.findViewById(R.id.tvAuthor);
			videoHolder.publishedView = (TextView)convertView.findViewById(R.id.tvPublished);
			videoHolder.thumbView     = (ImageView)convertView.findViewById(R.id.imageThumb);
			convertView.setTag(videoHolder);
		} else {
			videoHolder = (VideoSearchHolder)convertView.getTag();
		}
		MediaInfo video =  videos.get(position);
		// The item count is shown with the " videos" suffix, for example 5 becomes "5 videos".
		videoHolder.countView.setText(video.getItemCount()+ " videos");
		videoHolder.titleView.setText(video.getTitle());
		// The channel title is shown as it is, with no fallback when empty.
		videoHolder.authorView.setText(video.getChannelTitle());
		
		// The published date is yyyy-MM-dd. If parsing fails, a recycled row keeps its old date.
		try {
			Date d = isoDateFormat.parse(video.getPublishedAt());
			String published = displayDateFormat.format(d);
			videoHolder.publishedView.setText(published);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Requested on every bind, so a recycled row's thumbnail view always gets the current
		// item's URL.
		imageLoader.displayImage(video.getThumbnailUrl(), videoHolder.thumbView, true);
		return convertView;
	}

	public void setVideos(List<MediaInfo> results) {
		this.videos = results;
		notifyDataSetChanged();
	}
	
	/**
	 * A null page is ignored. Otherwise items are added to the list object given to setVideos,
	 * which the caller also holds.
	 */
	public void appendVideos(List<MediaInfo> results) {
		if (results != null) {
			videos.addAll(results);
			notifyDataSetChanged();
		}
	}

	private class VideoSearchHolder {
		TextView countView;
		TextView titleView;
		TextView authorView;
		TextView publishedView;
		ImageView thumbView;
	}

}
