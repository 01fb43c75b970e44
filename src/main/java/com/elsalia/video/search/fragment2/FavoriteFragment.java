/*
 * Lists the favorite videos in a drag-and-sort list under a header with a count and total
 * duration, and plays them by broadcasting SET_LIST and switching the host activity to tab 4. Once
 * the package check passes, setupViews wires the list and its drag controller, starts the first
 * load and registers a receiver. The receiver reloads on BOOK_MARK, opens an AddToPlaylistFragment
 * for a video sent with ADD_TO_PLAYLIST_FAVORITE, closes that panel on
 * HIDE_FRAGMENT_ADD_TO_FAVORITE and redraws the rows on NOTIFY_ALL_VIDEO. The open panel is kept
 * in a field so that both the receiver and handleBackPress can close it.
 */
package com.elsalia.video.search.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivityNos;
import com.elsalia.video.search.adapter2.FavoriteListAdapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.dragsortlistview.DragSortController;
import com.elsalia.video.search.dragsortlistview.DragSortListView;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.AddToPlaylistFragment;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FavoriteFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private FavoriteListAdapter videoAdapter;
	private DragSortListView listView;
	private FragmentTransactionHelper fragmentHelper;
	/**
	 * Set by the loading thread and read on the UI thread; it stays null until the first load
	 * completes.
	 */
	private List<VideoYoutube> videos;
	private FavoritesManager favoritesManager;
	/**
	 * Holds the most recently opened add-to-playlist panel; a newer panel replaces it, so only the
	 * latest one is checked when hiding or going back.
	 */
	private AddToPlaylistFragment addToPlaylistFragment;
	private TextView countView, timeView;

	@Override
	protected void setupViews(View view) {
		// views are only set up when running under the expected package name
		if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			fragmentHelper = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_favorite);
			countView = (TextView) view.findViewById(R.id.tvCountSong);
			timeView = (TextView) view.findViewById(R.id.tvTotalTime);
			view.findViewById(R.id.layout_count_time).setOnClickListener(this);
			favoritesManager = new FavoritesManager(activity);
			listView = (DragSortListView) view.findViewById(R.id.listViewVideo);
			listView.setOnItemClickListener(this);
			videoAdapter = new FavoriteListAdapter(activity);
			listView.setAdapter(videoAdapter);

			// A drag starts on a long press of the drag handle, and a fling removes the row; the
			// two listeners below pass the result to the adapter.
			DragSortController controller = new DragSortController(listView);
			controller.setDragHandleId(R.id.drag);
			controller.setRemoveEnabled(true);
			controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
			controller.setRemoveMode(DragSortController.FLING_REMOVE);
			listView.setFloatViewManager(controller);
			listView.setOnTouchListener(controller);
			listView.setDragEnabled(true);
			listView.setDropListener(onDropListener);
			listView.setRemoveListener(onRemoveListener);

			loadVideos();
			registerActionReceiver();
		}
	}

	private DragSortListView.DropListener onDropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop back onto the same row is not passed to the adapter.
			if (from != to) {
				videoAdapter.moveItem(from, to);
			}
		}
	};

	private DragSortListView.RemoveListener onRemoveListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			videoAdapter.removeItem(which);
		}
	};

	/**
	 * Shows the item count with the singular form only for exactly one, and the summed duration
	 * from each item's getDuration().
	 */
	private void updateCounts() {
		if (videos != null && videos.size() > 0) {
			if (videos.size() > 1) {
				countView.setText(new StringBuilder().append(videos.size()).append(" videos").toString());
			} else {
				countView.setText(new StringBuilder().append(videos.size()).append(" video").toString());
			}
			// Example: durations of 60, 120 and 30 give "3 videos" and 210 seconds; a null or
			// empty list shows "0 video" and zero.
			int totalSeconds = 0;
			for (int i = 0; i < videos.size(); i++) {
				totalSeconds += videos.get(i).getDuration();
			}
			timeView.setText(TimeUtils.formatSeconds(totalSeconds));
		} else {
			countView.setText("0 video");
			timeView.setText(TimeUtils.formatSeconds(0));
		}
	}

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.search.forplayer.action.BOOK_MARK")) {
				loadVideos();
			} else if (action.equals("com.search.forplayer.action.ADD_TO_PLAYLIST_FAVORITE")) {
				// A broadcast without a video extra opens nothing; otherwise a new panel is pushed
				// into fragment_root_favorite.
				VideoYoutube video = intent.getParcelableExtra("video");
				if (video != null) {
					addToPlaylistFragment = new AddToPlaylistFragment(video);
					fragmentHelper.addFragment(addToPlaylistFragment, true);
				}
			} else if (action.equals("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
				// Only a visible panel is closed, so a broadcast that arrives after the panel is
				// gone does not pop another screen.
				if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()
						&& fragmentHelper != null) {
					fragmentHelper.goBack();
				}
			} else if (action.equalsIgnoreCase("com.search.forplayer.action.NOTIFY_ALL_VIDEO")) {
				// Redraws the current rows without reloading favorites; this action is matched
				// ignoring case, unlike the others.
				videoAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The filter holds every action that actionReceiver tests; an action left out here would never
	 * reach it.
	 */
	private void registerActionReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.search.forplayer.action.BOOK_MARK");
		intentFilter.addAction("com.search.forplayer.action.ADD_TO_PLAYLIST_FAVORITE");
		intentFilter.addAction("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
		intentFilter.addAction("com.search.forplayer.action.NOTIFY_ALL_VIDEO");
		activity.registerReceiver(actionReceiver, intentFilter);
	}

	/**
	 * Favorites are read off the UI thread; the adapter and the header are then updated together
	 * on the UI thread, so the header matches the rows shown.
	 */
	private void loadVideos() {
		Thread loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				videos = favoritesManager.getFavoriteVideos();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						videoAdapter.setItems(videos);
						updateCounts();
					}
				});

			}
		});
		loadThread.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_favorite;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(actionReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rebuilds the full list from the adapter's rows, so the order after any dragging is what
		// gets played, starting at the tapped position.
		ArrayList<VideoYoutube> temp = new ArrayList<VideoYoutube>();
		for (int i = 0; i < parent.getCount(); i++) {
			temp.add((VideoYoutube) parent.getItemAtPosition(i));
		}
		play(temp, position);
	}

	/** Hands the list to the player screen, which plays it from the position, and shows it. */
	private void play(List<VideoYoutube> list, int position) {
		Intent i = new Intent("com.search.forplayer.action.SET_LIST");
		// The list is copied into a new ArrayList because the extra requires an ArrayList, while
		// callers may pass any List.
		i.putParcelableArrayListExtra("list", new ArrayList<VideoYoutube>(list));
		i.putExtra("pos", position);
		activity.sendBroadcast(i);
		((VideosMainActivityNos) activity).selectTab(4);
	}

	/**
	 * Returns false when it closed a visible add-to-playlist panel and true when nothing was
	 * closed.
	 */
	public boolean handleBackPress() {
		if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {
			fragmentHelper.goBack();
			return false;
		}
		return true;
	}

	private Random random = new Random();

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.layout_count_time) {
			if (videos != null && videos.size() > 0) {
				// Example: with four favorites the start index is 0 to 3; the loaded list is
				// played, not the adapter's rows.
				play(videos, random.nextInt(videos.size()));
			}
		}
	}

}
