/*
 * Shows the history videos from FavoritesManager in a drag-sortable list, with a count and total
 * duration above it. setupViews builds the views, loads the list and registers a broadcast
 * receiver. loadVideos reads on a background thread and updates the adapter on the UI thread.
 * Broadcasts can reload the list, open or close an add-to-playlist panel, or redraw the rows. A
 * row tap or a tap on the count area hands a playlist to the main activity's player service and
 * switches to tab 4.
 */
package com.elsalia.video.search.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivity;
import com.elsalia.video.search.VideosPlayerService;
import com.elsalia.video.search.adapter.HistoryAdapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.dragsortlistview.DragSortController;
import com.elsalia.video.search.dragsortlistview.DragSortListView;
import com.elsalia.video.search.dragsortlistview.DragSortListView.DropListener;
import com.elsalia.video.search.dragsortlistview.DragSortListView.RemoveListener;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FavoriteFragment2 extends BaseFragment implements OnClickListener, OnItemClickListener {
	
	private DragSortListView listView;
	private TextView countView;
	private TextView totalTimeView;
	private HistoryAdapter adapter;
	private FavoritesManager repository;
	private List<VideoYoutube> videos;
	private FragmentTransactionHelper historyPanel;
	private AddToPlaylistFragment addFragment;
	private Random random = new Random();
	/**
	 * Registered at the end of setupViews and unregistered in onDestroy. Each branch uses fields
	 * that setupViews creates before registering.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.search.forplayer.action.UPDATE_HISTORY")) {
				loadVideos();
			} else if (action.equals("com.search.forplayer.action.ADD_TO_PLAYLIST_HISTORY")) {
				VideoYoutube video = intent.getParcelableExtra("video");
				if (video != null) {
					// A new panel is made for each request; addFragment keeps only the latest, so
					// the hide action and handleBack act on that one.
					addFragment = new AddToPlaylistFragment(video);
					historyPanel.addFragment(addFragment, true);
				}
			} else if (action.equals("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
				if (addFragment != null) {
					// Goes back only while the add panel is showing, so a hide request with no
					// visible panel does nothing.
					if (addFragment.isVisible()) {
						if (historyPanel != null) {
							historyPanel.goBack();
						}
					}
				}
			}else if (action.equalsIgnoreCase("com.search.forplayer.action.NOTIFY_ALL_VIDEO")) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	protected void setupViews(View view) {
		// The views are only set up when the app's package name matches the decoded value
		if(activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))){
		historyPanel = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_history);
		countView = (TextView) view.findViewById(R.id.tvCountSong);
		totalTimeView = (TextView) view.findViewById(R.id.tvTotalTime);
		view.findViewById(R.id.layout_count_time).setOnClickListener(this);
		repository = new FavoritesManager(activity);
		listView = (DragSortListView) view.findViewById(R.id.listViewVideo);
		listView.setOnItemClickListener(this);
		adapter = new HistoryAdapter(activity);
		listView.setAdapter(adapter);
		// Drags start on a long press of the drag handle, and a fling removes the row. The
		// controller is set as both float view manager and touch listener so the list's touches
		// reach it.
		DragSortController controller = new DragSortController(listView);
		controller.setDragHandleId(R.id.drag);
		controller.setRemoveEnabled(true);
		controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		listView.setDragEnabled(true);
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		// The first list comes from this call; later reloads come from UPDATE_HISTORY broadcasts.
		loadVideos();
		registerReceiver();
		}
	}
	private DropListener dropListener = new DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping a row back in its own slot makes no move.
			if (from != to) {
				adapter.moveItem(from, to);
			}
		}
	};
	private RemoveListener removeListener = new RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.removeItem(which);
		}
	};

	/**
	 * Example: videos of 60, 90 and 30 give "3 videos" and formatSeconds(180). A single video uses
	 * the singular, and a null or empty list shows "0 video" with a zero total.
	 */
	private void updateCountText() {
		if (videos != null && videos.size() > 0) {
			if (videos.size() > 1) {
				countView.setText(new StringBuilder().append(videos.size()).append(" videos").toString());
			} else {
				countView.setText(new StringBuilder().append(videos.size()).append(" video").toString());
			}
			int sum = 0;
			for (int i = 0; i < videos.size(); i++) {
				sum += videos.get(i).getDuration();
			}
			totalTimeView.setText(TimeUtils.formatSeconds(sum));
		} else {
			countView.setText(new StringBuilder().append("0 video").toString());
			totalTimeView.setText(TimeUtils.formatSeconds(0));
		}
	}
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.search.forplayer.action.UPDATE_HISTORY");
		filter.addAction("com.search.forplayer.action.ADD_TO_PLAYLIST_HISTORY");
		filter.addAction("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
		filter.addAction("com.search.forplayer.action.NOTIFY_ALL_VIDEO");
		activity.registerReceiver(receiver, filter);
	}
	/**
	 * Reads the history off the UI thread, then posts the adapter update and count text back to
	 * the UI thread, where views may be changed. Overlapping calls each replace videos, and the
	 * last one to finish wins.
	 */
	private void loadVideos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				videos = repository.getHistoryVideos();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setVideos(videos);
						updateCountText();
					}
				});
			}
		}).start();
	}

	

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_favorite;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Counterpart of registerReceiver, called through the activity stored at the latest
		// onAttach.
		activity.unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> adapView, View view, int index, long id) {
		// The playlist is rebuilt from the adapter's current rows, so reorders and removals made
		// in the list are reflected. The tapped index is where playback starts.
		if (getPlaybackService() != null) {
			ArrayList<VideoYoutube> videos = new ArrayList<VideoYoutube>();
			for (int i = 0; i < adapView.getCount(); i++) {
				videos.add((VideoYoutube) adapView.getItemAtPosition(i));
			}
			getPlaybackService().setPlaylist(videos, index);
			((VideosMainActivity) activity).selectTab(4);
		} else {
			Log.e("onItemClick()", "PlayTube------------> getService() == null");
		}
	}
	/**
	 * Casts the host to VideosMainActivity, so this fragment works only inside that activity. The
	 * returned service may be null, and each caller checks for that.
	 */
	private VideosPlayerService getPlaybackService() {
		VideosMainActivity videosPlayerActivity = (VideosMainActivity) activity;
		return videosPlayerActivity.playerService;
	}

	/**
	 * Returns false when the back press closed a visible add-to-playlist panel, and true when the
	 * caller should handle the press itself.
	 */
	public boolean handleBack() {
		boolean isGoBack = true;
		if (addFragment != null) {
			if (addFragment.isVisible()) {
				historyPanel.goBack();
				isGoBack = false;
			}
		}
		return isGoBack;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_count_time:
			if (getPlaybackService() != null) {			
				if (videos != null && videos.size() > 0) {
					// Start playing the list from a random position
					int position = random.nextInt(videos.size());
					// Example: with 5 videos, nextInt(5) gives 0 to 4. Unlike a row tap, this
					// passes the loaded videos list, not the adapter's current rows.
					getPlaybackService().setPlaylist(videos, position);
					((VideosMainActivity) activity).selectTab(4);
				}
			} else {
				Log.e("onItemClick()", "PlayTube------------> getService() == null");
			}
			break;
		default:
			break;
		}		
	}
}
