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

/**
 * Fragment listing playlists found by searching a title; choosing one opens its videos.
 */
public class Top100Fragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private VideoSearchAdapter adapter;
	private String title;
	private List<MediaInfo> videos;
	private ListView listView;
	private ProgressBar progressBar;
	private PlaylistDetailFragment3 playlistFragment;
	private boolean loaded = false, loadingMore = false;
	private FragmentTransactionHelper navigator;
	private YoutubeSearchHelper videoService;

	public Top100Fragment(String title) {
		super();
		// The search text is the given title with " playlist 2015" appended, so "Pop" becomes "Pop
		// playlist 2015".
		this.title = title + " playlist 2015";
	}
	@Override
	protected void setupViews(View view) {
		// When the package name differs from the decrypted value, setup stops here and no search
		// is started.
		if (!activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			return;
		}
		videoService = new YoutubeSearchHelper(activity);
		navigator = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_playlist);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		adapter = new VideoSearchAdapter(activity);
		// videos is still null here; the real list is set when the search returns.
		adapter.setVideos(videos);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		registerReceiver();
	}

	/**
	 * Starts the playlist search and attaches the adapter once results arrive.
	 */
	private void registerReceiver() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				videos = videoService.searchPlaylists(title);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter.setVideos(videos);
						progressBar.setVisibility(View.GONE);
						loaded = true;
						View footerView = LayoutInflater
								.from(activity).inflate(
										R.layout.quyen_layout_footer, null);
						// The footer is always added before setAdapter, whatever the result count.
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
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			loadingMore = true;
		} else {
			loadingMore = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// State 0 is SCROLL_STATE_IDLE; each stop at the bottom requests another page.
		if (loaded && scrollState == 0 && loadingMore) {
			loadMoreTracks();
		}
	}

	private void loadMoreTracks() {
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
						// Results are handed to the adapter as returned, including a null or empty
						// page.
						adapter.appendVideos(results);
					}
				});

			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int count = listView.getFooterViewsCount();
		// Taps on footer rows are ignored.
		if (position < parent.getCount() - count) {
			MediaInfo videoEntity = (MediaInfo) parent.getItemAtPosition(position);
			if (videoEntity != null) {
				playlistFragment = new PlaylistDetailFragment3(videoEntity);
				navigator.addFragment(playlistFragment, true);
			}
		}
	}
}
