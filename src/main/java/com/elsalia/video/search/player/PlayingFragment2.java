/*
 * Shows the current play queue in a ListView, highlighting and scrolling to the playing position,
 * and reports a tapped row by broadcasting a PLAY_POS intent with its index. setPlaylist may be
 * called before the views exist. It then only stores the list and position, and setupViews applies
 * them once the views are bound.
 */
package com.elsalia.video.search.player;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.util.AesDecryptor;

import java.util.ArrayList;

public class PlayingFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {

	private VideoListAdapter adapter;
	private ArrayList<VideoYoutube> videos;
	private ListView listView;
	private TextView emptyText;
	/**
	 * Stays false unless setupViews passed the package-name check and bound the views; until then
	 * setPlaylist only stores its arguments.
	 */
	private boolean initialized;
	private int currentPosition;
	private  View loadingView;
	
	@Override
	protected void setupViews(View view) {
		// All setup runs only when the app's package name equals the string AesDecryptor.decrypt2
		// returns for this constant; otherwise no views are bound and the fragment stays
		// uninitialized.
		if(activity.getPackageName().equals((AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA=")))){
			loadingView=view.findViewById(R.id.layoutLoading);
			loadingView.setVisibility(View.VISIBLE);
			listView = (ListView) view.findViewById(R.id.listView);
			adapter = new VideoListAdapter(activity);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			emptyText = (TextView) view.findViewById(R.id.tvNodata);
			
			// View init
			initialized = true;
			// Applies the list that setPlaylist kept while not initialized, or shows "No video".
			setPlaylist(videos, currentPosition);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playing;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("onDestroy()", "===========>: onDestroy Playing Fragment");
	}


	/*
	* LOAD play list
	* */
	public void setPlaylist(ArrayList<VideoYoutube> videos, int currentPosition) {
		if (!initialized) {
			// kept for setupViews, which shows them once the views exist
			this.videos = videos;
			this.currentPosition = currentPosition;
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		emptyText.setText("");
		this.videos = videos;
		
        // Logs the previous position, before the new one overwrites it.
        Log.e("ViralPlayingFragment", "setCurrentVideoList()----> this.currentPosition: " + this.currentPosition);
		this.currentPosition = currentPosition;
		
		// A null or empty list only sets the empty text and leaves the adapter's earlier rows in
		// place.
		if (this.videos == null || this.videos.size() <= 0) {
			emptyText.setText("No video");
		} else {
			// The adapter draws the row at currentPosition in the highlight color, and
			// setSelection scrolls the list to that row.
			adapter.setVideosWithSelection(this.videos, this.currentPosition);
			this.listView.setSelection(this.currentPosition);
			emptyText.setText("");
		}
		loadingView.setVisibility(View.GONE);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("ViralPlayingFragment", "onItemClick()---->position : " + position);
		// The position sent is the row index in the queue last passed to setPlaylist.
		Intent intent = new Intent("com.search.forplayer.action.PLAY_POS");
		intent.putExtra("pos", position);
		activity.sendBroadcast(intent);
		
	}
}
