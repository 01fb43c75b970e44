/*
 * Shows search results as rows with title, like percentage, view count, duration, author, a cache
 * label and a thumbnail, and handles each row's options button. Before a row is filled, its video
 * is updated from any entry with the same id in the hosting activity's videoList, so the context
 * passed in must be that activity. The options button holds its video as a tag, and a tap opens a
 * dialog whose choices send broadcasts, add a favorite or delete the cached file. Only one dialog
 * is kept in the field, and one still showing is dismissed before a new one opens.
 */
package com.elsalia.video.search.adapter;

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
import android.widget.Toast;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivity;
import com.elsalia.video.search.image.ImageLoader;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.elsalia.video.search.util.TimeUtils;

import java.util.List;

public class SearchVideoAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<VideoYoutube> videos = null;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private FavoritesManager favoritesManager;
	/**
	 * Read once in the constructor, when the download preference is 1. The cache label appears
	 * only when this flag and the video's downloaded flag are both set, so a later change to the
	 * preference reaches only adapters created after it.
	 */
	private boolean cacheEnabled = true;

	public SearchVideoAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(this.context, -1);
		favoritesManager = new FavoritesManager(context);
		cacheEnabled = SessionPrefs.getDownload(context) == 1;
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
		ViewHolder holder = null;
		// Rows are recycled. A new row is inflated and its views are looked up once, with the
		// holder saved as the view's tag, and a reused row gets its holder back from that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.quyen_video_search_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.likePercent = (TextView) convertView.findViewById(R.id.tvLikePercent);
			holder.playCount = (TextView) convertView.findViewById(R.id.tvPlaycount);
			holder.duration = (TextView) convertView.findViewById(R.id.tvDuration);
			holder.singer = (TextView) convertView.findViewById(R.id.tvSinger);
			holder.cacheLabel = (TextView) convertView.findViewById(R.id.tvCache);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageThumb);
			holder.optionButton = (ImageView) convertView.findViewById(R.id.btnOption);
			// The adapter itself is the one listener for every row's button, and it finds the
			// video from the tag set during binding.
			holder.optionButton.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoYoutube video = videos.get(position);
		// Runs before any field is read, so the row shows the activity's stored state for this
		// video id rather than only what the list had.
		updateFromActivity(video);
		holder.title.setText(video.getTitle());
		holder.likePercent.setText(AppUtils.likePercentage(video));
		holder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
		holder.duration.setText(TimeUtils.formatSeconds(video.getDuration()));
		holder.singer.setText(video.getAuthor());
		// Set on every bind so that a recycled button always refers to the video now shown in its
		// row.
		holder.optionButton.setTag(video);
		// Example: downloaded 1 with caching on shows the label, while downloaded 0 or caching off
		// hides it with GONE so that it takes no space.
		if(video.getDownloaded() == 1 && cacheEnabled) {
			holder.cacheLabel.setVisibility(View.VISIBLE);
		} else {
			holder.cacheLabel.setVisibility(View.GONE);
		}
		// The thumbnail address is built from the video id in a fixed pattern, and the loader
		// shows it in the row's image view.
		String url = String.format("http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId());
		imageLoader.displayImage(url, holder.thumbnail, true);  
		return convertView;
	}
	
	// Copies the activity's stored state for the same video into this item.
	private void updateFromActivity(VideoYoutube video) {
		// The cast requires the context to be the main activity, and any other context throws
		// ClassCastException here.
		List<VideoYoutube> tempList = ((VideosMainActivity)this.context).videoList;
		if(tempList == null || tempList.size() <= 0) {
			return;
		}
		// The loop does not stop at a match, so when several entries share the id the last one is
		// copied in.
		for(int i=0;i<tempList.size();i++) {
			VideoYoutube videoItem = tempList.get(i);
			if(videoItem.getVideoId().equals(video.getVideoId())) {
				video.copyFrom(videoItem);
			}
		}
	}

	/**
	 * Keeps the given list itself rather than a copy and redraws, and a null list shows no rows.
	 */
	public void setVideos(List<VideoYoutube> videos) {
		this.videos = videos;
		this.notifyDataSetChanged();
	}

	/**
	 * Adds to the current list in place and ignores a null argument, so the list set before must
	 * be non-null and allow additions.
	 */
	public void appendVideos(List<VideoYoutube> videos) {
		if (videos != null) {
			this.videos.addAll(videos);
			this.notifyDataSetChanged();
		}
	}

	private ImageLoader imageLoader = null;

	private class ViewHolder {
		TextView title;
		TextView likePercent;
		TextView cacheLabel;
		TextView playCount;
		TextView duration;
		TextView singer;
		ImageView thumbnail;
		ImageView optionButton;
	}

	@Override
	public void onClick(View v) {
		showOptionsDialog((VideoYoutube) v.getTag());
	}
	
	private void showOptionsDialog(final VideoYoutube video) {
		// The third option's wording depends on the download preference, read again here instead
		// of from cacheEnabled, so it matches the current setting.
		String download = SessionPrefs.getDownload(this.context)==1?"Delete cached file":"Delete on memory";
		final String[] items = {
				"Add to playlist",
				"Add to favorites",
				download,
				"Download Ringtone",
			    "Cancel"				
		};
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				// Positions follow the items array: 0 playlist, 1 favorites, 2 delete, 3 ringtone,
				// 4 cancel.
				switch (position) {
				case 0:
					// The whole video is sent as the "video" extra to any receiver registered for
					// this action.
					Intent intent = new Intent("com.search.forplayer.action.ADD_TO_PLAYLIST_SEARCH");
					intent.putExtra("video", video);
					context.sendBroadcast(intent);
					break;
				case 1:
					// Saves the favorite first, then sends both the bookmark and the
					// local-playlist refresh broadcasts so that listeners reload.
					favoritesManager.addToFavorites(video);
					context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 2:
					// Removes the cached file under the fixed directory, named after the video id
					// with ".mp4", then marks the video not downloaded and asks listeners to
					// refresh the local playlist.
					FileUtils.deleteFile(StoragePaths.CACHE_DIRECTORY + video.getVideoId() + ".mp4");
					favoritesManager.setDownloaded(video, 0);
					context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// Opens a fixed external page and does not use this video's data.
					AppUtils.openUrl(context, "http://app.toneshub.com/?cid=CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
					break;

				case 4:
					// Cancel closes the dialog kept in the outer field if it is still showing.
					if (SearchVideoAdapter.this.dialog != null && SearchVideoAdapter.this.dialog.isShowing()) {
						SearchVideoAdapter.this.dialog.dismiss();
					}
					break;

				default:
					break;
				}
			}
		});

		// A dialog left open by an earlier tap is dismissed before the field is overwritten, so
		// only one options dialog is on screen at a time.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}
}
