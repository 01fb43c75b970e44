/*
 * Backs the video lists of the player screens. getView inflates or reuses rows through
 * VideoViewHolder and fills in the title, like share, view count, duration and author. It colors
 * the selected row, shows a cache mark for downloaded videos when downloads are enabled, and loads
 * a thumbnail built from the video id. Before a row is drawn, its video copies status from any
 * matching entry in the host activity's videoList. The option button on each row opens a menu that
 * can broadcast an add-to-playlist intent, add to favorites and broadcast refreshes, open a web
 * page through AppUtils.openUrl, or close.
 */
package com.elsalia.video.search.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivity;
import com.elsalia.video.search.VideosMainActivityNos;
import com.elsalia.video.search.image.ImageLoader;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<VideoYoutube> videos = null;
	/**
	 * Read once in the constructor: true only when SessionPrefs.getDownload returns 1.
	 */
	private boolean cacheEnabled = true;
	/**
	 * Row drawn in the highlight color; -1 matches no row, so nothing is highlighted until
	 * setVideosWithSelection.
	 */
	private int selectedPosition = -1;
	private FavoritesManager favorites;
	/**
	 * The menu dialog last shown, kept so a new menu or the Cancel item can dismiss it.
	 */
	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;

	/**
	 * Constructor
	 */
	public VideoListAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(this.context, -1);
		favorites = new FavoritesManager(this.context);
		cacheEnabled = (SessionPrefs.getDownload(context) == 1);
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VideoViewHolder viewHolder;

		// A row is inflated only when the ListView has none to reuse; a reused row carries its
		// holder in its tag, so the findViewById lookups run once per row view.
		if (convertView == null) {
			viewHolder = new VideoViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.quyen_video_search_item, null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.likePercentView = (TextView) convertView
					.findViewById(R.id.tvLikePercent);
			viewHolder.playCountView = (TextView) convertView
					.findViewById(R.id.tvPlaycount);
			viewHolder.durationView = (TextView) convertView
					.findViewById(R.id.tvDuration);
			viewHolder.singerView = (TextView) convertView
					.findViewById(R.id.tvSinger);
			viewHolder.cacheView = (TextView) convertView
					.findViewById(R.id.tvCache);
			viewHolder.thumbView = (ImageView) convertView
					.findViewById(R.id.imageThumb);
			viewHolder.optionView = (ImageView) convertView
					.findViewById(R.id.btnOption);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VideoViewHolder) convertView.getTag();
		}

		// Fill data to the row
		VideoYoutube video = videos.get(position);

		// Synchronize video status with activity play list
		syncWithActivityList(video);

		viewHolder.titleView.setText(video.getTitle());
		viewHolder.likePercentView.setText(AppUtils.likePercentage(video));
		viewHolder.playCountView.setText(AppUtils.formatCount(video
				.getViewCount()));
		viewHolder.durationView.setText(TimeUtils.formatSeconds(video
				.getDuration()));
		viewHolder.singerView.setText(video.getAuthor());
		// One listener, this adapter, serves every row, and the video in the tag tells onClick
		// whose menu to open; both are set on each bind because reused rows show other videos.
		viewHolder.optionView.setOnClickListener(this);
		viewHolder.optionView.setTag(video);

		// Every text color is set in both branches, since a reused row may still carry the
		// highlight from the position it showed before.
		if (selectedPosition == position) {
			viewHolder.titleView.setTextColor(context.getResources().getColor(
					R.color.background_app));
			viewHolder.likePercentView.setTextColor(context.getResources()
					.getColor(R.color.background_app));
			viewHolder.playCountView.setTextColor(context.getResources()
					.getColor(R.color.background_app));
			viewHolder.durationView.setTextColor(context.getResources()
					.getColor(R.color.background_app));
			viewHolder.singerView.setTextColor(context.getResources().getColor(
					R.color.background_app));
		} else {
			viewHolder.titleView.setTextColor(context.getResources().getColor(
					R.color.black));
			viewHolder.likePercentView.setTextColor(context.getResources()
					.getColor(R.color.black));
			viewHolder.playCountView.setTextColor(context.getResources()
					.getColor(R.color.black));
			viewHolder.durationView.setTextColor(context.getResources()
					.getColor(R.color.black));
			viewHolder.singerView.setTextColor(context.getResources().getColor(
					R.color.black));

		}

		// If video status = downloaded
		if (video.getDownloaded() == 1 && cacheEnabled) {
			viewHolder.cacheView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cacheView.setVisibility(View.GONE);
		}

		// Load image thumbnail
		String thumbnailUrl = String.format(
				"http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId());
		imageLoader.loadImage(thumbnailUrl, viewHolder.thumbView, true);

		return convertView;

	}

	/**
	 * Synchronize video status with activity videos list
	 */
	@SuppressWarnings("unchecked")
	private void syncWithActivityList(VideoYoutube current) {
		// The host must be VideosMainActivityNos when the player setting is 0 and
		// VideosMainActivity when it is 1, or the cast throws ClassCastException; any other
		// setting leaves the list null and skips the sync.
		List<VideoYoutube> fromActivity = null;
		// Cast context to activity
		if(SessionPrefs.getEnablePlayer(context)==0){
			VideosMainActivityNos activity = (VideosMainActivityNos) context;
			 fromActivity = activity.videoList;
		}else if(SessionPrefs.getEnablePlayer(context)==1){
			VideosMainActivity activity = (VideosMainActivity) context;
			 fromActivity = activity.videoList;
		}
		
		// If activity list is not empty
		if (fromActivity != null && fromActivity.size() > 0) {
			// Every match is copied, not only the first, so the last matching entry in the
			// activity list wins.
			for (int i = 0; i < fromActivity.size(); i++) {
				VideoYoutube temp = fromActivity.get(i);
				if (temp.getVideoId().equals(current.getVideoId())) {
					// Copy status of video from activity list
					current.copyFrom(temp);
				}
			}
		}
	}

	/**
	 * Get list video
	 */
	public ArrayList<VideoYoutube> getVideos() {
		// Returns the adapter's own list, not a copy, so callers that change it change the rows.
		return videos;
	}

	/**
	 * Set video list to adapter
	 */
	public void setVideos(ArrayList<VideoYoutube> list) {
		// Stores the given list itself; later appendVideos calls add to that same object.
		this.videos = list;
		notifyDataSetChanged();
	}

	/**
	 * Append video to adapter
	 */
	public void appendVideos(List<VideoYoutube> list) {
		// A null page is ignored without a redraw.
		if (list != null) {
			this.videos.addAll(list);
			notifyDataSetChanged();
		}
	}

	private class VideoViewHolder {
		TextView titleView;
		TextView likePercentView;
		TextView playCountView;
		TextView durationView;
		TextView singerView;
		TextView cacheView;
		ImageView thumbView;
		ImageView optionView;
	}

	@Override
	public void onClick(View view) {
		// The tag is the video that getView set on this option button.
		VideoYoutube video = (VideoYoutube) view.getTag();
		showItemMenu(video);
	}

	private void showItemMenu(final VideoYoutube video) {
		// Each label's index is the which value handled by the switch below, so the array order
		// must match the cases.
		String[] items = { "Add to playlist", "Add to favorites",
				"Download Ringtone", "Cancel" };
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// add to playlist
					Intent intent = new Intent(
							"com.search.forplayer.action.ADD_TO_PLAYLIST_PLAYING");
					intent.putExtra("video", video);
					context.sendBroadcast(intent);
					break;
				case 1:
					// call to favorites
					favorites.addToFavorites(video);
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.BOOK_MARK"));
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 2:
					AppUtils.openUrl(context,
							"http://app.toneshub.com/?cid=CID_PLACEHOLDER&artist=Artist+Name&song=Song+Title");
					break;
				case 3:
					// cancel;
					if (VideoListAdapter.this.dialog != null
							&& VideoListAdapter.this.dialog.isShowing()) {
						VideoListAdapter.this.dialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		});
		// A menu still on screen is dismissed before the new one is created, so at most one menu
		// is shown at a time.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * Used for the play queue: swaps the list and sets the highlighted row with a single redraw.
	 */
	public void setVideosWithSelection(ArrayList<VideoYoutube> list, int position) {
		this.videos = list;
		this.selectedPosition = position;
		notifyDataSetChanged();
	}
}
