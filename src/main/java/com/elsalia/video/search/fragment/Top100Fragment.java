/*
 * Searches for playlists matching a title, lists them, loads further pages as the user scrolls to
 * the end, and opens a playlist's detail screen on tap. The first search runs on a worker thread.
 * When it returns, the UI thread fills the adapter, adds a footer, attaches the adapter and sets
 * loaded. The loaded flag and the atBottom flag kept by onScroll together gate loadMorePlaylists,
 * which clears loaded while a page is in flight.
 */
package com.elsalia.video.search.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elsalia.video.search.R;
import com.elsalia.video.search.adapter.VideoSearchAdapter;
import com.elsalia.video.search.entity.MediaInfo;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;

import java.util.List;

public class Top100Fragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private VideoSearchAdapter adapter;
	private String title;
	private List<MediaInfo> playlists;
	private ListView listView;
	private ProgressBar progressBar;
	private PlaylistDetailFragment3 playlistFragment;
	private boolean loaded = false, atBottom = false;
	private FragmentTransactionHelper navigator;
	private YoutubeSearchHelper videoService;

	/**
	 * The query is the given title with a fixed suffix appended, so each instance searches for
	 * exactly one string.
	 */
	public Top100Fragment(String title) {
		super();
		this.title = title + " playlist 2015";
	}
	@Override
	protected void setupViews(View view) {
		// Compares the running package name with a string decrypted at runtime; on a mismatch
		// nothing is set up and no search starts.
		if (!activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			return;
		}
		videoService = new YoutubeSearchHelper(activity);
		navigator = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_playlist);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		adapter = new VideoSearchAdapter(activity);
		// playlists is still null here; the real list is set when the search returns.
		adapter.setVideos(playlists);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		loadPlaylists();
	}

	/**
	 * The progress bar stays visible until the first search returns. The footer is added before
	 * setAdapter, so it is in the list from the first layout and counts in onScroll's
	 * totalItemCount.
	 */
	private void loadPlaylists() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				playlists = videoService.searchPlaylists(title);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter.setVideos(playlists);
						progressBar.setVisibility(View.GONE);
						loaded = true;
						View footerView = LayoutInflater
								.from(activity).inflate(
										R.layout.quyen_layout_footer, null);
						listView.addFooterView(footerView);
						listView.setAdapter(adapter);
					}
				});
			}
		}).start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_top100;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 10, 6 visible and 16 in total give 10 + 6 = 16, so atBottom is
		// true; the footer is one of the counted items.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each stop at the bottom requests another page.
		if (loaded && scrollState == SCROLL_STATE_IDLE && atBottom) {
			loadMorePlaylists();
		}
	}

	/**
	 * Each page is appended on the UI thread, and loaded is set again there, so the next stop at
	 * the bottom can request the following page.
	 */
	private void loadMorePlaylists() {
		// Paging waits until this page is in, so two loads never share the helper's page token.
		loaded = false;
		new Thread(new Runnable() {
			List<MediaInfo> results = null;

			@Override
			public void run() {
				results = videoService.loadNextPlaylistsPage();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loaded = true;
						adapter.appendVideos(results);
					}
				});

			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Footer rows sit at the end. For example, with 20 playlists and one footer the count is
		// 21, so only positions 0 to 19 open a detail screen.
		int count = listView.getFooterViewsCount();
		if (position < parent.getCount() - count) {
			MediaInfo playlistEntity = (MediaInfo) parent.getItemAtPosition(position);
			if (playlistEntity != null) {
				// The detail screen is pushed into the fragment_root_playlist container through
				// the navigator.
				playlistFragment = new PlaylistDetailFragment3(playlistEntity);
				navigator.addFragment(playlistFragment, true);
			}
		}
	}
}
