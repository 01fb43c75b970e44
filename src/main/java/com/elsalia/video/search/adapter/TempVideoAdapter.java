/*
 * Lists videos in a simpler row with title, view count, duration, author and thumbnail, with no
 * options button or cache label. The base class is given the context, the layout id and a new
 * holder for each row. The holder's initViews finds the row's views once, and bindItem fills them
 * from the videos list at a position.
 */
package com.elsalia.video.search.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.image.ImageLoader;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.TimeUtils;

import java.util.ArrayList;

public class TempVideoAdapter extends BaseHolderAdapter {
	private Context context;
	private ImageLoader imageLoader = null;
	private ArrayList<VideoYoutube> videos;
	
	public TempVideoAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(this.context, -1);
	}

	@Override
	public int getCount() {
		return getVideos() == null ? 0 : getVideos().size();
	}

	@Override
	public Object getItem(int position) {
		return getVideos().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id refers to whichever video is at that index after the
		// list is replaced.
		return position;
	}

	@Override
	protected Context getContext() {
		return context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_video_temp_item;
	}

	@Override
	protected RowHolder createHolder() {
		return new ViewHolder();
	}

	public ArrayList<VideoYoutube> getVideos() {
		return videos;
	}

	/**
	 * Keeps the given list itself rather than a copy and redraws, and a null list shows no rows.
	 */
	public void setVideos(ArrayList<VideoYoutube> videos) {
		this.videos = videos;
		this.notifyDataSetChanged();
	}

	private class ViewHolder implements RowHolder {
		TextView title;
		TextView viewsText;
		TextView durationText;
		TextView publisherText;
		ImageView thumbnail;

		@Override
		public void initViews(View view) {
			title = (TextView) view.findViewById(R.id.tvTitle);
			viewsText = (TextView) view.findViewById(R.id.tvView);
			durationText = (TextView) view.findViewById(R.id.tvDuration);
			publisherText = (TextView) view.findViewById(R.id.tvPublisher);
			thumbnail = (ImageView) view.findViewById(R.id.imageThumb);
		}

		@Override
		public void bindItem(int pos) {
			// Reads the outer adapter's list directly, so pos must lie within the list currently
			// set.
			VideoYoutube video = videos.get(pos);
			title.setText(video.getTitle());
			viewsText.setText(AppUtils.formatCount(video.getViewCount()));
			durationText.setText(TimeUtils.formatSeconds(video.getDuration()));
			publisherText.setText(video.getAuthor());
			// The thumbnail address is built from the video id in the same fixed pattern as the
			// other adapters.
			String url = String.format("http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId());
			imageLoader.displayImage(url, thumbnail, true);  
		}
	}
}
