/*
 * Binds the videos of one Playlist2 to list rows and runs the per-row option menu that edits that
 * playlist or adds a video to favorites. Before getView fills a row, it refreshes the video from
 * the hosting activity's videoList. It also tags the option button with the video so onClick can
 * open a menu for it. The menus, removeItem and moveItem write through FavoritesManager and then
 * broadcast a local playlist refresh; BOOK_MARK is also sent when favorites change. The menus use
 * the playlist given to the constructor, while moveItem and removeItem act on the playlist they
 * are passed.
 */
package com.elsalia.video.search.adapter2;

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
import com.elsalia.video.search.VideosMainActivityNos;
import com.elsalia.video.search.image.ImageLoader;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.elsalia.video.search.util.TimeUtils;

import java.util.List;

public class VideoListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Sent together with the refresh broadcast when a video is added to favorites.
	 */
	static final String ACTION_BOOK_MARK = "com.search.forplayer.action.BOOK_MARK";

	/**
	 * Shared by reference with the caller of setItems and changed in place by removeItem and
	 * moveItem; null until then.
	 */
	private List<VideoYoutube> items = null;
	private Context context;
	private ImageLoader imageLoader;
	private FavoritesManager database;
	/**
	 * Playlist that the menu's "Delete from playlist" entries act on; moveItem and removeItem use
	 * their own argument instead.
	 */
	private Playlist2 playlist;

	/**
	 * Fixed at construction from the download setting (true only for value 1), while onClick
	 * re-reads the setting on each tap.
	 */
	private boolean cacheEnabled = true;

	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;

	public VideoListAdapter(Context context, Playlist2 pl) {
		this.context = context;
		playlist = pl;
		imageLoader = new ImageLoader(this.context, -1);
		database = new FavoritesManager(context);

		cacheEnabled = (SessionPrefs.getDownload(context) == 1) ? true
				: false;
	}

	@Override
	public int getCount() {
		// Zero until setItems supplies a list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when none can be recycled; its views are cached in a ViewHolder
		// on the tag, and one listener serves every row's option button.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.quyen_video_search_item,null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.likePercentView = (TextView) convertView.findViewById(R.id.tvLikePercent);
			holder.playCountView = (TextView) convertView.findViewById(R.id.tvPlaycount);
			holder.durationView = (TextView) convertView.findViewById(R.id.tvDuration);
			holder.singerView = (TextView) convertView.findViewById(R.id.tvSinger);
			holder.cacheIconView = (TextView) convertView.findViewById(R.id.tvCache);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
			holder.optionButton = (ImageView) convertView.findViewById(R.id.btnOption);
			holder.optionButton.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VideoYoutube video = items.get(position);
		// The activity's copy of the same video overwrites this item's fields first, so the row
		// shows the refreshed data.
		updateFromSource(video);

		holder.titleView.setText(video.getTitle());
		holder.likePercentView.setText(AppUtils.likePercentage(video));
		holder.playCountView.setText(AppUtils.formatCount(video.getViewCount()));
		holder.durationView.setText(TimeUtils.formatSeconds(video.getDuration()));
		holder.singerView.setText(video.getAuthor());

		// The tag is replaced on every bind, so a recycled row's button always refers to the video
		// it now shows.
		holder.optionButton.setTag(video);
		// The cache marker shows only when the video is flagged downloaded and the setting
		// captured at construction allows it.
		if (video.getDownloaded() == 1 && cacheEnabled) {
			holder.cacheIconView.setVisibility(View.VISIBLE);
		} else {
			holder.cacheIconView.setVisibility(View.GONE);
		}

		// The thumbnail address is built from the video id only.
		String thumbUrl = String.format("http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId());
		imageLoader.displayImage(thumbUrl, holder.thumbView, true);

		return convertView;
	}

	/**
	 * The context must be a VideosMainActivityNos, or the cast throws. Every id match in its
	 * videoList is copied into the video, so the last match wins; a null or empty list leaves the
	 * video as it is.
	 */
	private void updateFromSource(VideoYoutube video) {
		VideosMainActivityNos c = (VideosMainActivityNos) context;
		List<VideoYoutube> originalLists = c.videoList;
		if (originalLists == null || originalLists.size() <= 0) {
			return;
		}

		int i = 0;
		while (i < originalLists.size()) {
			VideoYoutube original = originalLists.get(i);
			if (original.getVideoId().equals(video.getVideoId())) {
				video.copyFrom(original);
			}
			i++;
		}
	}

	public void setItems(List<VideoYoutube> items) {
		// Stores the given list, not a copy, and redraws.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Setting 1 opens the four-entry cache menu and other values the three-entry one; this is read
	 * at tap time, not taken from cacheEnabled.
	 */
	public void onClick(View v) {
		VideoYoutube video = (VideoYoutube) v.getTag();

		if (SessionPrefs.getDownload(context) == 1) {
			showCacheMenu(video);
		} else {
			showMenu(video);
		}
	}

	/**
	 * Case 2 only closes the dialog; reordering itself is not done from this menu.
	 */
	private void showMenu(final VideoYoutube video) {
		final String options[] = new String[] { "Delete from playlist",
				"Add to favorites", "Long click to change order" };

		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// "Delete from playlist" calls removeFromPlaylist. The label and the call are
					// matched by position in options, so the order of options must stay in step
					// with the case numbers.
					database.removeFromPlaylist(video, playlist);
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 1:
					// Adding notifies both the favorites listeners and the playlist screens.
					database.addToFavorites(video);
					context.sendBroadcast(new Intent(ACTION_BOOK_MARK));
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 2:
					if (VideoListAdapter.this.dialog != null && VideoListAdapter.this.dialog.isShowing())
						VideoListAdapter.this.dialog.dismiss();
					break;
				}
			}
		});
		// Any menu still open is closed before the new one replaces the field, so one menu is
		// visible at a time.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Adds a cache entry at position 2, which moves the order hint to case 3.
	 */
	private void showCacheMenu(final VideoYoutube video) {
		final String cacheOption = SessionPrefs.getDownload(context) == 1 ? "Delete cached file"
				: "Delete on memory";
		final String options[] = new String[] { "Delete from playlist",
				"Add to favorites", cacheOption, "Long click to change order" };

		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					database.removeFromPlaylist(video, playlist);
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 1:
					database.addToFavorites(video);
					context.sendBroadcast(new Intent(ACTION_BOOK_MARK));
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 2:
					// The cached file path is the old directory, then the video id, then ".mp4".
					// For example, id "abc" gives CACHE_DIRECTORY + "abc.mp4".
					String cachedFile = StoragePaths.CACHE_DIRECTORY
							+ video.getVideoId() + ".mp4";
					FileUtils.deleteFile(cachedFile);
					// After the file is deleted, the stored flag is reset to 0, so the cache
					// marker hides once rows are rebound.
					database.setDownloaded(video, 0);
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "This video is deleted cache",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					if (VideoListAdapter.this.dialog != null && VideoListAdapter.this.dialog.isShowing())
						VideoListAdapter.this.dialog.dismiss();
					break;
				}
			}
		});
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Reorders within playlist p. It walks the rows between the two positions, swaps index values
	 * with the moved video one step at a time, and saves each row passed. Example: indexes
	 * [1,2,3], move 0 to 2: old takes 2 then 3, rows 1 and 2 take 1 and 2. After the reinsert the
	 * list reads [1,2,3] with the video last.
	 */
	public void moveItem(int oldPosition, int newPosition, Playlist2 p) {
		if (items == null || items.size() <= 0)
			return;

		VideoYoutube old = items.get(oldPosition);

		if (oldPosition < newPosition) {
			for (int i = oldPosition + 1; i <= newPosition; i++) {
				// order old and new video
				int indexOld = old.getIndex();
				int indexNew = items.get(i).getIndex();

				old.setIndex(indexNew);
				items.get(i).setIndex(indexOld);
				database.updatePlaylistEntry(items.get(i), p);
			}
		} else {
			// Moving toward the top: [1,2,3], move 2 to 0 gives old 2 then 1, and rows 1 and 0 get
			// 3 and 2, so the list reads [1,2,3] with the video first.
			for (int i = oldPosition - 1; i >= newPosition; i--) {
				// order old and new video
				int indexOld = old.getIndex();
				int indexNew = items.get(i).getIndex();

				old.setIndex(indexNew);
				items.get(i).setIndex(indexOld);
				database.updatePlaylistEntry(items.get(i), p);
			}
		}

		// The moved video is saved once, with its final index.
		database.updatePlaylistEntry(old, p);
		context.sendBroadcast(new Intent(
				"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));

		// The list is reordered after the store writes; out-of-range positions throw from get or
		// add.
		items.remove(old);
		items.add(newPosition, old);

		notifyDataSetChanged();
	}

	/**
	 * An empty or unset list makes this a no-op; otherwise index must be in range or remove throws
	 * IndexOutOfBoundsException.
	 */
	public void removeItem(int index, Playlist2 p) {
		if (items == null || items.size() <= 0)
			return;

		// The video leaves the stored playlist too.
		database.removeFromPlaylist(items.remove(index), p);
		notifyDataSetChanged();
		context.sendBroadcast(new Intent(
				"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
	}

	/**
	 * Holds one row's child views so rebinding a recycled row needs no lookups.
	 */
	private class ViewHolder {
		TextView titleView;
		TextView likePercentView;
		TextView playCountView;
		TextView durationView;
		TextView singerView;
		TextView cacheIconView;
		
		ImageView thumbView;
		
		ImageView optionButton;
	}
}
