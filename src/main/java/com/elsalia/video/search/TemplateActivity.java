/*
 * Lists the videos of a fixed playlist, and tapping one opens it through a view intent. initViews
 * attaches an empty adapter and then calls loadVideos. A background thread fetches the playlist
 * with YoutubeSearchHelper and posts back with runOnUiThread, which hides the loading view and
 * hands the list to the adapter.
 */
package com.elsalia.video.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.elsalia.video.search.adapter.TempVideoAdapter;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;

import java.util.ArrayList;

public class TemplateActivity extends Activity implements OnItemClickListener {

	private View loadingView;
	private ListView videoListView;
	private TempVideoAdapter videoAdapter;
	private YoutubeSearchHelper videoLoader;
	private ArrayList<VideoYoutube> videos;
	private String playlistId = "PLFgquLnL59amVKX4qxtqIHwiqj2FvYOce";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quyen_activity_temp);

		initViews();
	}

	private void initViews() {
		videoLoader = new YoutubeSearchHelper(this);
		loadingView = findViewById(R.id.layoutLoading);

		videoListView = (ListView) findViewById(R.id.listViewVideo);
		videoListView.setOnItemClickListener(this);
		videoAdapter = new TempVideoAdapter(this);
		videoListView.setAdapter(videoAdapter);

		loadVideos();
	}

	private void loadVideos() {
		loadingView.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network fetch runs off the UI thread; the adapter update is posted back
				// because views may only be changed on the UI thread.
				videos = videoLoader.loadPlaylistVideos(playlistId);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.e("run()", "===========>: " + videos.size());
						loadingView.setVisibility(View.GONE);
						videoAdapter.setVideos(videos);
					}
				});
			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		// The item is taken from the adapter, so it matches the row that was tapped. Its video id
		// is appended to a watch address, and the intent goes to whichever app handles that link.
		VideoYoutube video = (VideoYoutube) adapter
				.getItemAtPosition(position);
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.youtube.com/watch?v=" + video.getVideoId())));
		// The toast only gives feedback while the other app starts.
		Toast.makeText(this, "Loading", Toast.LENGTH_SHORT).show();
	}

}
