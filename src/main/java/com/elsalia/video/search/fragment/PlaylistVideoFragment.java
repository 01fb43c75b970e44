/*
 * Shows the videos of one playlist in a drag-and-sort list under a header with a count and total
 * duration, and starts playback through the player service held by VideosMainActivity. setupViews
 * wires the list, its drag controller and its listeners, then loads the videos on a worker thread
 * and registers for REFRESH_PLAYLIST_LOCAL so that later changes reload them. Each load stores its
 * result in the videos field off the UI thread, then hands it to the adapter and refreshes the
 * header on the UI thread. Tapping a row plays the adapter's rows from that row, and tapping the
 * header plays the loaded list from a random row.
 */
package com.elsalia.video.search.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivity;
import com.elsalia.video.search.VideosPlayerService;
import com.elsalia.video.search.adapter.PlaylistAdapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.dragsortlistview.DragSortController;
import com.elsalia.video.search.dragsortlistview.DragSortListView;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.TimeUtils;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("ValidFragment")
public class PlaylistVideoFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private DragSortListView dragListView;
	private PlaylistAdapter adapter;
	/**
	 * Set only by the constructor; when it is null, loadPlaylistVideos stores null and the header
	 * shows zero videos.
	 */
	private Playlist2 playlist;
	private FavoritesManager favoritesManager;
	/**
	 * Written by the loading thread and read on the UI thread; it stays null until the first load
	 * finishes.
	 */
	private ArrayList<VideoYoutube> videos;
	private TextView countText, durationText;
	private Random random = new Random();

	public PlaylistVideoFragment(Playlist2 playlist) {
		super();
		this.playlist = playlist;
	}

	/**
	 * Reloads the playlist on each REFRESH_PLAYLIST_LOCAL broadcast; it is registered at the end
	 * of setupViews and unregistered in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL")) {
				loadPlaylistVideos();
			}
		}
	};

	@Override
	protected void setupViews(View view) {
		// Compares the running package name with a string decrypted at runtime; on a mismatch the
		// method returns before any view, listener or receiver is set up.
		if (!activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			return;
		}
		countText = (TextView) view.findViewById(R.id.tvCountSong);
		durationText = (TextView) view.findViewById(R.id.tvTotalTime);
		view.findViewById(R.id.layout_count_time).setOnClickListener(this);
		favoritesManager = new FavoritesManager(activity);
		dragListView = (DragSortListView) view.findViewById(R.id.listViewVideo);
		adapter = new PlaylistAdapter(activity, playlist);
		dragListView.setAdapter(adapter);
		dragListView.setOnItemClickListener(this);

		// A drag starts on a long press of the row's drag handle, and a fling removes the row; the
		// results go to dropListener and removeListener.
		DragSortController controller = new DragSortController(dragListView);
		controller.setDragHandleId(R.id.drag);
		controller.setRemoveEnabled(true);
		controller
				.setDragInitMode(DragSortController.ON_LONG_PRESS);
		controller
				.setRemoveMode(DragSortController.FLING_REMOVE);
		dragListView.setFloatViewManager(controller);
		dragListView.setOnTouchListener(controller);
		dragListView.setDragEnabled(true);
		dragListView.setDropListener(dropListener);
		dragListView.setRemoveListener(removeListener);

		loadPlaylistVideos();
		registerReceiver();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL");
		activity.registerReceiver(refreshReceiver, filter);
	}

	private void loadPlaylistVideos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// a screen rebuilt through the empty constructor has no playlist to read
				videos = playlist == null ? null : favoritesManager.getPlaylistVideos(playlist);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter.setVideos(videos);
						updateSummary();
					}
				});
			}
		}).start();
	}

	/**
	 * Example: videos of 90 and 150 seconds give "2 videos" and a total of 240 passed to
	 * TimeUtils.formatSeconds; one video gives "1 video"; a null or empty list gives "0 video" and
	 * zero.
	 */
	private void updateSummary() {
		if (videos != null && videos.size() > 0) {
			if (videos.size() > 1) {
				countText.setText(videos.size() + " videos");
			} else {
				countText.setText(videos.size() + " video");
			}
			int total = 0;
			for (int i = 0; i < videos.size(); i++) {
				total += videos.get(i).getDuration();
			}
			durationText.setText(TimeUtils.formatSeconds(total));
		} else {
			countText.setText("0 video");
			durationText.setText(TimeUtils.formatSeconds(0));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_video;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no player service the tap does nothing; otherwise the list is rebuilt from the
		// adapter's rows, so it follows any reordering done by dragging.
		if (getPlaybackService() != null) {
			ArrayList<VideoYoutube> list = new ArrayList<>();
			for (int i = 0; i < parent.getCount(); i++) {
				list.add((VideoYoutube) parent.getItemAtPosition(i));
			}
			getPlaybackService().setPlaylist(list, position);
			((VideosMainActivity) activity).selectTab(4);
		}
	}

	/**
	 * The hosting activity must be a VideosMainActivity or the cast fails, and the service it
	 * holds may be null, so callers check it first.
	 */
	private VideosPlayerService getPlaybackService() {
		return ((VideosMainActivity) activity).playerService;
	}

	// Plays the whole playlist starting at a random video
	@Override
	public void onClick(View v) {
		// Example: with 5 loaded videos, nextInt(5) picks a start from 0 to 4; an empty list or a
		// missing service leaves the tap ignored.
		if (v.getId() == R.id.layout_count_time && videos != null
				&& videos.size() > 0 && getPlaybackService() != null) {
			getPlaybackService().setPlaylist(videos, random.nextInt(videos.size()));
			((VideosMainActivity) activity).selectTab(4);
		}
	}

	/**
	 * A drop onto the row it started from is skipped; otherwise the two positions and the playlist
	 * go to the adapter.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			if (from != to) {
				adapter.moveItem(from, to, playlist);
			}
		}
	};
	/**
	 * Called after a fling removes a row; the adapter gets the row index together with the
	 * playlist.
	 */
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
			adapter.removeItem(which, playlist);
		}
	};

}
