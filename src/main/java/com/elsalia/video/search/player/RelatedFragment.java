/*
 * Lists videos related to the current one, fetched by YoutubeSearchHelper.searchRelatedVideos on a
 * BackgroundTask. More results are paged in through loadNextSearchPage when scrolling stops at the
 * bottom. setVideo restarts the search, and setupViews repeats the last setVideo once the views
 * are bound. A tapped row sends the list and position to the player in a SET_LIST broadcast, cut
 * to a window of 51 videos when the list is longer than 150.
 */
package com.elsalia.video.search.player;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.BackgroundTask;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;

import java.util.ArrayList;
import java.util.List;

public class RelatedFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private VideoListAdapter adapter;
	private ArrayList<VideoYoutube> related;
	private ListView listView;
	private TextView emptyText;
	/**
	 * False unless setupViews passed the package check; until then setVideo only stores the video.
	 */
	private boolean initialized;
    private View loadingView;
	private VideoYoutube video;
	private YoutubeSearchHelper relatedService;
	private BackgroundTask loadTask;
	/**
	 * True once a load has finished; loadMore clears it on start, and onScrollStateChanged pages
	 * only while it is set.
	 */
	private boolean loaded = false;
	private boolean atBottom = false;
	View footerView;

	@Override
	protected void setupViews(View view) {
		// Setup runs only when the package name equals the string AesDecryptor.decrypt2 returns
		// for this constant.
		if(activity.getPackageName().equals((AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA=")))){
			relatedService = new YoutubeSearchHelper(activity);
			loadingView=view.findViewById(R.id.layoutLoading);
			loadingView.setVisibility(View.GONE);
			emptyText = (TextView) view.findViewById(R.id.tvNodata);
			emptyText.setText("No videos");
			
			listView = (ListView) view.findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			adapter = new VideoListAdapter(activity);
			// The footer is added before setAdapter; setVideo then removes it if no video has been
			// set yet.
			showFooter();
			listView.setOnScrollListener(this);
			listView.setAdapter(adapter);
			initialized = true;
			
			setVideo(video);
		}
	}

	private boolean footerShown = false;
	
	private void showFooter(){
		if(!footerShown){
			footerView= LayoutInflater.from(activity).inflate(R.layout.quyen_layout_footer, null);
			listView.addFooterView(footerView);
			footerShown = true;
		}
	}

	private void hideFooter(){
		if(footerShown){
			listView.removeFooterView(footerView);
			footerShown = false;
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playing;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("onDestroy()", "===========>: onDestroy Related Fragment");
	}

	/**
	 * Set video to related fragment
	 */
	public void setVideo(VideoYoutube video) {
		this.video = video;
		// Before setup, or with no video, the video is still stored so setupViews can load it
		// later, and the footer is removed.
		if(!(initialized) || this.video == null){
			hideFooter();
			return;
		}
		showFooter();
		listView.setSelection(0);
		emptyText.setText("");
		loadingView.setVisibility(View.VISIBLE);
		
		// Only one task is kept, so a new search cancels any search or page load still running.
		if (loadTask != null) {
			loadTask.cancel();
		}
		
		loadTask = new BackgroundTask(activity) {
			@Override
			protected void doWork() {
				// Reads the fragment's field when doWork runs rather than a value captured at
				// start.
				related = relatedService.searchRelatedVideos(RelatedFragment.this.video.getVideoId());
			}

			@Override
			protected void onFinished() {
				super.onFinished();
				loadingView.setVisibility(View.GONE);
				// setVideos replaces the rows, so results from the previous video do not remain.
				adapter.setVideos(related);
				loaded = true;
				if (related.size() > 0) {
					emptyText.setText("");
				} else {
					emptyText.setText("No videos");
				}
			}

		};
		loadTask.start();
	}

	/**
	 * Play video at position
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArrayList<VideoYoutube> videos = new ArrayList<VideoYoutube>();
		int size = adapter.getVideos().size();
		// A tap on the footer row plays nothing.
		if (position >= size) {
			return;
		}
		// Long lists: send only about 50 videos starting at the clicked one
		if (size>150) {
			// Near the end of the list, the 51 items ending at the clicked one are taken in order;
			// for example size 200 and position 180 gives items 130 to 180, the clicked one last.
			if (position>=size-50) {
				for (int i = position-50; i <=position ; i++) {
					videos.add(adapter.getVideos().get(i));
				}
				position =50;
			} else if (position<=size-50) {
				for (int i = position; i <=position+50 ; i++) {
					videos.add(adapter.getVideos().get(i));
				}
				position =0;
			} 
		}else{
			// Lists of 150 or fewer are sent whole, with the clicked position unchanged.
			videos = adapter.getVideos();
		}
		
		
		// send broadcast with the list to play
		Intent intent = new Intent("com.search.forplayer.action.SET_LIST");
		// The receiver gets the videos under "list" and the start index under "pos"; VideoYoutube
		// must be Parcelable for this extra.
		intent.putParcelableArrayListExtra("list", videos);
		intent.putExtra("pos", position);
		activity.sendBroadcast(intent);
	}

	/**
	 * Scroll list
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Check list is at bottom
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			atBottom = true;
		} else
			atBottom = false;
	}

	/**
	 * Scroll state change
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requiring loaded means a search or page load that is still running does not trigger
		// another one.
		if (loaded && scrollState == SCROLL_STATE_IDLE && atBottom ) {
			loadMore();
		}
	}

	/**
	 * Load more video in bottom of listview
	 */
	private void loadMore() {
		if (loadTask != null) {
			loadTask.cancel();
		}
		loaded = false;
		loadTask = new BackgroundTask(activity) {

			List<VideoYoutube> more = null;

			@Override
			protected void doWork() {
				more = relatedService.loadNextSearchPage();
			}

			@Override
			protected void onFinished() {
				// appendVideos ignores a null page, and loaded is set again either way, so the
				// next idle stop at the bottom asks for another page.
				adapter.appendVideos(more);
				loaded = true;
			}
		};
		loadTask.start();
	}

	
}
