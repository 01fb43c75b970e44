/*
 * Binds a list of favorite videos to list rows and runs the per-row option menu that edits the
 * favorites store. Before getView fills a row, it refreshes that row's VideoYoutube from the
 * hosting activity's videoList. It also tags the option button with the video so onClick can open
 * a menu for it. The menu choices, removeItem and moveItem write through FavoritesManager, then
 * send broadcasts so other screens reload. Until setItems is called, getCount reports zero and no
 * rows are drawn.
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
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.elsalia.video.search.util.TimeUtils;

import java.util.List;

public class FavoriteListAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Action of the broadcast sent after any change to the favorites set, alongside the local
	 * playlist refresh broadcast.
	 */
	static final String ACTION_BOOK_MARK = "com.search.forplayer.action.BOOK_MARK";
	/**
	 * Action of the broadcast that carries the chosen video under the "video" extra when "Add to
	 * playlist" is picked.
	 */
	static final String ACTION_ADD_TO_PLAYLIST_FAVORITE = "com.search.forplayer.action.ADD_TO_PLAYLIST_FAVORITE";

	/**
	 * Shared with the caller by reference and changed in place by removeItem and moveItem; null
	 * until setItems runs.
	 */
	private List<VideoYoutube> items = null;
	private Context context;
	private ImageLoader imageLoader;
	private FavoritesManager database;

	/**
	 * Read once in the constructor, so a later change to the download setting affects the cache
	 * icon only in a new adapter, while onClick reads the setting on every tap.
	 */
	private boolean cacheEnabled = true;

	private AlertDialog.Builder dialogBuilder;
	/**
	 * The menu last shown; both show methods dismiss it if still open before replacing it, so at
	 * most one menu from this adapter is visible.
	 */
	private AlertDialog dialog;

	public FavoriteListAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(this.context, -1);
		database = new FavoritesManager(context);

		// True only when the stored download setting equals 1; any other value hides the cache
		// icon on every row.
		cacheEnabled = (SessionPrefs.getDownload(this.context) == 1) ? true
				: false;
	}

	public int getCount() {
		// Zero while no list has been set, so the list view draws nothing instead of touching a
		// null list.
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		// Assumes setItems has run and position is in range; nothing is checked here.
		return items.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is none to recycle; its child views are looked up once
		// and kept in a ViewHolder on the row's tag, and the shared click listener is attached
		// once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.quyen_video_search_item,null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tvTitle);
			holder.likePercentView = (TextView) convertView
					.findViewById(R.id.tvLikePercent);
			holder.playCountView = (TextView) convertView
					.findViewById(R.id.tvPlaycount);
			holder.durationView = (TextView) convertView
					.findViewById(R.id.tvDuration);
			holder.singerView = (TextView) convertView
					.findViewById(R.id.tvSinger);
			holder.cacheIconView = (TextView) convertView
					.findViewById(R.id.tvCache);
			holder.thumbView = (ImageView) convertView
					.findViewById(R.id.imageThumb);
			holder.optionButton = (ImageView) convertView
					.findViewById(R.id.btnOption);
			holder.optionButton.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// updateFromSource may overwrite this item's fields with the matching entry from the
		// activity's list, so the values shown below are the refreshed ones.
		VideoYoutube video = items.get(position);
		updateFromSource(video);

		holder.titleView.setText(video.getTitle());
		holder.likePercentView.setText(AppUtils.likePercentage(video));
		holder.playCountView.setText(AppUtils.formatCount(video.getViewCount()));
		holder.durationView
				.setText(TimeUtils.formatSeconds(video.getDuration()));
		holder.singerView.setText(video.getAuthor());

		// The tag is replaced on every bind, so on a recycled row a tap acts on the video now
		// shown, not the one shown before.
		holder.optionButton.setTag(video);
		// The cache marker needs both the stored download flag of 1 and the setting captured at
		// construction.
		if (video.getDownloaded() == 1 && cacheEnabled) {
			holder.cacheIconView.setVisibility(View.VISIBLE);
		} else {
			holder.cacheIconView.setVisibility(View.GONE);
		}

		// The thumbnail address is built from the video id alone and handed to the image loader
		// with this row's image view.
		String thumbUrl = String.format(
				"http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId());
		imageLoader.displayImage(thumbUrl, holder.thumbView, true);

		return convertView;
	}

	/**
	 * The context must be a VideosMainActivityNos, or the cast throws ClassCastException. Each
	 * entry of its videoList whose id equals the video's id is copied into the video; the scan
	 * does not stop early, so with several matches the last one wins. A null or empty list leaves
	 * the video unchanged.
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

	/**
	 * Keeps the caller's list itself, not a copy, and redraws.
	 */
	public void setItems(List<VideoYoutube> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * The setting is read at tap time: value 1 opens the five-entry cache menu, any other value
	 * the four-entry menu.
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
	 * Choices map to cases by array position: 0 sends the add-to-playlist broadcast, 1 removes
	 * this video, 2 clears all favorites, 3 only closes the dialog.
	 */
	private void showMenu(final VideoYoutube video) {
		final String options[] = new String[] { "Add to playlist",
				"Delete from favorites", "Delete all favorites",
				"Long click to change order" };

		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent addToPlaylist = new Intent(
							ACTION_ADD_TO_PLAYLIST_FAVORITE);
					// putExtra takes an object only if it is Serializable or Parcelable, so
					// VideoYoutube must be one of them.
					addToPlaylist.putExtra("video", video);
					context.sendBroadcast(addToPlaylist);
					break;
				case 1:
					// The store is changed first and the broadcasts follow, so listeners reload
					// the updated favorites.
					database.removeFromFavorites(video);
					context.sendBroadcast(new Intent(ACTION_BOOK_MARK));
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 2:
					// "Delete all favorites" calls clearFavorites, and then sends the same two
					// broadcasts as a single removal.
					database.clearFavorites();
					context.sendBroadcast(new Intent(ACTION_BOOK_MARK));
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 3:
					if (FavoriteListAdapter.this.dialog != null && FavoriteListAdapter.this.dialog.isShowing())
						FavoriteListAdapter.this.dialog.dismiss();
					break;
				}
			}
		});
		// Closing the previous menu before create keeps the field pointing at the single visible
		// dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Same as showMenu with a cache entry inserted at position 3, which moves the order hint to
	 * case 4.
	 */
	private void showCacheMenu(final VideoYoutube video) {
		final String cacheOption = SessionPrefs.getDownload(context) == 1 ? "Delete cached file"
				: "Delete on memory";
		final String options[] = new String[] { "Add to playlist",
				"Delete from favorites", "Delete all favorites", cacheOption,
				"Long click to change order" };

		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent addToPlaylist = new Intent(
							ACTION_ADD_TO_PLAYLIST_FAVORITE);
					addToPlaylist.putExtra("video", video);
					context.sendBroadcast(addToPlaylist);
					break;
				case 1:
					database.removeFromFavorites(video);
					context.sendBroadcast(new Intent(ACTION_BOOK_MARK));
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 2:
					database.clearFavorites();
					context.sendBroadcast(new Intent(ACTION_BOOK_MARK));
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 3:
					// delete the cached file
					final String cachedFile = StoragePaths.CACHE_DIRECTORY
							+ video.getVideoId() + ".mp4";
					FileUtils.deleteFile(cachedFile);
					// After the file is deleted, the video is marked not downloaded and the
					// playlist is refreshed.
					database.setDownloaded(video, 0);
					context.sendBroadcast(new Intent(
							"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "This video is deleted cache",
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					if (FavoriteListAdapter.this.dialog != null && FavoriteListAdapter.this.dialog.isShowing())
						FavoriteListAdapter.this.dialog.dismiss();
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
	 * Removes the row from both the list and the store, then redraws and broadcasts; an empty or
	 * unset list makes it a no-op.
	 */
	public void removeItem(int index) {
		if (items == null || items.size() <= 0)
			return;

		// The index must be within range, or an IndexOutOfBoundsException is thrown. The video
		// leaves the favorites as "Delete from favorites" does.
		database.removeFromFavorites(items.remove(index));
		notifyDataSetChanged();
		context.sendBroadcast(new Intent(ACTION_BOOK_MARK));
		context.sendBroadcast(new Intent(
				"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
	}

	/**
	 * Moves the row at oldPosition to newPosition. It walks the rows in between and swaps favorite
	 * indexes with the moved video one step at a time, so the stored order follows the new list
	 * order. Example: indexes [10,20,30], move 0 to 2: step 1 gives old 20 and row 1 10; step 2
	 * gives old 30 and row 2 20. After the reinsert the list reads [10,20,30] with the video last.
	 */
	public void moveItem(int oldPosition, int newPosition) {
		if (items == null || items.size() <= 0)
			return;

		VideoYoutube old = items.get(oldPosition);

		if (oldPosition < newPosition) {
			for (int i = oldPosition + 1; i <= newPosition; i++) {
				// order old and new video
				int indexOld = old.getFavoriteIndex();
				int indexNew = items.get(i).getFavoriteIndex();

				old.setFavoriteIndex(indexNew);
				items.get(i).setFavoriteIndex(indexOld);
				// Inside the loop, each row the moved video passes is handed to updateFavorite once
				// it has its new index. The moved video is handed over after the loop.
				database.updateFavorite(items.get(i));
			}
		} else {
			// Moving toward the top walks backwards. Example: [10,20,30], move 2 to 0: old takes
			// 20 then 10, rows 1 and 0 take 30 and 20, giving [10,20,30] with the video first.
			// Equal positions run neither loop.
			for (int i = oldPosition - 1; i >= newPosition; i--) {
				// order old and new video
				int indexOld = old.getFavoriteIndex();
				int indexNew = items.get(i).getFavoriteIndex();

				old.setFavoriteIndex(indexNew);
				items.get(i).setFavoriteIndex(indexOld);
				database.updateFavorite(items.get(i));
			}
		}

		// Saved once, after the loop has given it its final index.
		database.updateFavorite(old);
		context.sendBroadcast(new Intent(
				"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));

		// The in-memory list is reordered only after the store is written; out-of-range positions
		// make get or add throw.
		items.remove(old);
		items.add(newPosition, old);

		notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views so rebinding a recycled row needs no lookups.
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
