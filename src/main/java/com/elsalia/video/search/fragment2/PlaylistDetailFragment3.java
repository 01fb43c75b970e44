/*
 * Shows the videos of one online playlist given as a MediaInfo, and lets the user save them as a
 * local playlist or remove that saved copy. The first page loads on a worker thread through
 * YoutubeSearchHelper, and further pages load when scrolling stops at the bottom. Each result is
 * posted back to the UI thread, where the adapter, footer row and empty view change. The one
 * add/remove button follows addMode, and actionEnabled blocks new presses until the current
 * create, remove or dialog is done. Broadcasts link it to the rest of the app, both received
 * (redraw, add-to-playlist) and sent (local refresh, counter, play list).
 */
package com.elsalia.video.search.fragment2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivityNos;
import com.elsalia.video.search.adapter2.Top100Adapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.data.PlaylistManager;
import com.elsalia.video.search.entity.MediaInfo;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.AddToPlaylistFragment;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlaylistDetailFragment3 extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	/**
	 * Source playlist: its id drives loading, its title is the default name of the saved copy, and
	 * its item count bounds paging.
	 */
	private MediaInfo playlistEntity;
	private List<VideoYoutube> videos;
	private ListView listView;
	private PlaylistManager playlistManager;
	private FavoritesManager favoritesManager;
	private ProgressBar progressBar;
	private InputMethodManager inputMethodManager;
	private View emptyView;
	private View footerView;
	/**
	 * Local playlist made by createPlaylist, kept so removePlaylist can look it up again by id.
	 */
	private Playlist2 playlist;
	private Top100Adapter adapter;
	/**
	 * loaded is false until the first page is in and during each next-page load, so scroll stops
	 * then start nothing; atBottom comes from onScroll; addMode picks what the button does.
	 */
	private boolean loaded = false, atBottom = false, addMode = true;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private FragmentTransactionHelper navigator;
	private AddToPlaylistFragment addToPlaylistFragment;
	private String playlistName;
	private Button addButton;
	
	private YoutubeSearchHelper videoService;
	
	public PlaylistDetailFragment3() {
		super();
	}

	public PlaylistDetailFragment3(MediaInfo playlistEntity) {
		super();
		this.playlistEntity = playlistEntity;
		// The source title becomes the name the first Add press tries.
		this.playlistName = playlistEntity.getTitle();
	}

	@Override
	protected void setupViews(View view) {
		// Setup stops here unless the app's package name equals the value decoded from this
		// constant, leaving every field below unset.
		if (!activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			return;
		}
		videoService = new YoutubeSearchHelper(activity);
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		playlistManager = new PlaylistManager(activity);
		favoritesManager = new FavoritesManager(activity);
		emptyView = view.findViewById(R.id.layoutNoVideo);
		view.findViewById(R.id.playlist_fragment_back_button).setOnClickListener(this);
		addButton = (Button) view.findViewById(R.id.playlist_fragment_add_playlist);
		addButton.setOnClickListener(this);
		navigator = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_playlist);
		progressBar = (ProgressBar) view.findViewById(R.id.playlist_progressbar);
		listView = (ListView) view.findViewById(R.id.listViewVideo);
		adapter = new Top100Adapter(activity);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// loadVideos uses the progress bar, list, adapter and service set above, so it must come
		// after them.
		loadVideos();
		registerReceiver();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.search.forplayer.action.NOTIFY_ALL_VIDEO");
		filter.addAction("com.search.forplayer.action.ADD_TO_PLAYLIST_TOP100");
		activity.registerReceiver(receiver, filter);
	}

	/**
	 * NOTIFY_ALL_VIDEO only redraws rows from current data; ADD_TO_PLAYLIST_TOP100 opens
	 * AddToPlaylistFragment for the "video" extra and does nothing when that extra is absent.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.search.forplayer.action.NOTIFY_ALL_VIDEO")) {
				adapter.notifyDataSetChanged();
			} else if (action.equals("com.search.forplayer.action.ADD_TO_PLAYLIST_TOP100")) {
				VideoYoutube video = (VideoYoutube) intent
						.getParcelableExtra("video");
				if (video != null) {
					addToPlaylistFragment = new AddToPlaylistFragment(video);
					navigator.addFragment(addToPlaylistFragment, true);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in setupViews.
		activity.unregisterReceiver(receiver);
	}

	private void loadVideos() {
		hideKeyboard();
		// A screen that Android rebuilt through the empty constructor has no source to load.
		if (playlistEntity != null && !TextUtils.isEmpty(playlistEntity.getId())) {
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs on the worker thread; videos is only read on the UI thread after the
					// post below.
					videos = videoService.loadPlaylistVideos(playlistEntity
							.getId());
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							adapter.setVideos(videos);
							loaded = true;
							if (videos != null && videos.size() > 0) {
								emptyView.setVisibility(View.GONE);
								// A footer appears only for a first page of 20 or more; with 12
								// videos there is none, and the list ends there.
								if (videos.size() >= 20) {
									footerView = LayoutInflater
											.from(activity).inflate(
													R.layout.quyen_layout_footer,
													null);
									listView.addFooterView(footerView);
								}
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
							// The adapter is set after addFooterView, since older Android releases
							// reject footers added after setAdapter.
							listView.setAdapter(adapter);
						}
					});
				}
			}).start();
		}

	}

	private void loadMoreVideos() {
		Log.e("loadMoreResults()", "PlayTube------------>loadMoreResults");
		hideKeyboard();
		// Paging waits until this page is in, so two loads never share the helper's page token.
		loaded = false;
		new Thread(new Runnable() {
			// Carries the page from the worker thread to the UI runnable.
			List<VideoYoutube> results = null;

			@Override
			public void run() {
				results = videoService.loadNextPlaylistPage();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loaded = true;
						if (results != null && results.size() > 0) {
							videos.addAll(results);
							adapter.setVideos(videos);
						} else {
							// A null or empty page drops the footer; loaded is still set true, so
							// a later stop at the bottom asks again.
							listView.removeFooterView(footerView);
						}
					}
				});

			}
		}).start();
	}

	private void hideKeyboard() {
		// getCurrentFocus can be null when nothing has focus; the exception is swallowed, so
		// hiding the keyboard is best effort.
		try {
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(activity
						.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_playlist_detail;
	}

	/**
	 * Cleared on each add/remove press and set again when the job or dialog ends, so a double tap
	 * cannot start two jobs.
	 */
	private boolean actionEnabled = true;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.playlist_fragment_back_button) {
			navigator.goBack();
		} else if (v.getId() == R.id.playlist_fragment_add_playlist
				&& videos != null && actionEnabled) {
			actionEnabled = false;
			if (addMode) {
				onAddPressed();
			} else {
				removePlaylist();
			}
		}
	}

	private void onAddPressed() {
		// Names are checked as given: a free name creates at once, a taken one asks the user
		// first.
		if (playlistManager.getPlaylistByName(playlistName) == null) {
			createPlaylist();
		} else {
			showExistsDialog();
		}
	}

	private void showExistsDialog() {
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(playlistName + " " + "Playlist already exists");
		dialogBuilder.setPositiveButton("Create New",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// actionEnabled stays false here; the name dialog takes over and frees it.
						showNewPlaylistDialog();
					}
				});
		dialogBuilder.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							actionEnabled = true;
						}
					}
				});
		// A dialog still showing is closed before the field points at the new one, so only one is
		// tracked.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	private void showNewPlaylistDialog() {
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("Enter new playlist name");
		dialogBuilder.setIcon(R.drawable.ic_tab_playlist_unselected);

		final EditText input = new EditText(activity);
		input.requestFocus();
		// Forces the soft keyboard up for the name field.
		if (inputMethodManager != null)
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					0);
		dialogBuilder.setView(input);

		dialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						String name = input.getText().toString().trim();
						// An empty or all-space name shows a toast and frees the button again.
						if (!TextUtils.isEmpty(name)) {
							playlistName = name;
							// The typed name goes through the same check, so a name that also
							// exists brings the exists dialog back.
							onAddPressed();
						} else {
							Toast.makeText(activity,
									"Fail! Playlist name is not null",
									Toast.LENGTH_SHORT).show();
							actionEnabled = true;
						}
					}
				});
		dialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							actionEnabled = true;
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
	 * Deletes the saved copy on a worker thread only if a fresh lookup by id still finds it, then
	 * on the UI thread lowers the new-playlist counter, broadcasts updates and returns the button
	 * to Add mode.
	 */
	private void removePlaylist() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (playlist != null) {
					// The field is replaced by the lookup result, so a playlist already gone
					// leaves it null and skips the toast.
					playlist = playlistManager.getPlaylistById(playlist.getId());
					if (playlist == null) {
						// playlist has been deleted
					} else {
						// delete now
						playlistManager.deletePlaylist(playlist);
					}
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The counter is lowered only while positive, so it never goes below zero.
						if (SessionPrefs.getCountNewPlaylist(activity) > 0) {
							SessionPrefs.setCountNewPlaylist(activity,
									SessionPrefs.getCountNewPlaylist(activity) - 1);
						}
						activity.sendBroadcast(new Intent(
								"com.search.forplayer.action.UPDATE_TEXT_COUNT"));
						activity.sendBroadcast(new Intent(
								"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
						if (playlist != null) {
							Toast.makeText(activity,
									"Remove playlist: " + playlist.getName(),
									Toast.LENGTH_SHORT).show();
						}
						setAddMode(true);
						actionEnabled = true;
					}
				});
			}
		}).start();
	}

	/**
	 * Inserts a new playlist, stores the id insertPlaylist returns, adds all loaded videos to it,
	 * then refreshes local lists and flips the button to Remove.
	 */
	private void createPlaylist() {
		// A copy, as a page appended meanwhile on the UI thread changes the list.
		final List<VideoYoutube> loadedVideos = new ArrayList<VideoYoutube>(videos);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set on the worker thread; removePlaylist reads it later.
				playlist = new Playlist2();
				playlist.setName(playlistName);
				playlist.setId(playlistManager.insertPlaylist(playlist));
				favoritesManager.addAllToPlaylist(loadedVideos, playlist);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.sendBroadcast(new Intent(
								"com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
						Toast.makeText(activity,
								"This Playlist added as: " + playlistName,
								Toast.LENGTH_SHORT).show();

						setAddMode(false);
						actionEnabled = true;
					}
				});

			}
		}).start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount counts the footer too, so being at the bottom means the footer row is
		// visible.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	// When scrolling stops at the bottom, load the next page until the expected count is reached
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (loaded && scrollState == SCROLL_STATE_IDLE && atBottom) {
			int count = listView.getFooterViewsCount();
			// Footer rows are excluded, so with 25 rows, 1 footer and an item count of 50, another
			// page is requested.
			if (listView.getCount() - count < playlistEntity.getItemCount()) {
				loadMoreVideos();
			} else {
				// Once the loaded rows reach the expected count, the footer goes and later stops
				// load nothing.
				if (footerView != null) {
					listView.removeFooterView(footerView);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Footer rows are excluded from the list sent to the player; a tap on one plays nothing.
		int count = listView.getFooterViewsCount();
		// With 30 videos and 1 footer the count is 31, so position 30, the footer, is ignored.
		if (position >= parent.getCount() - count) {
			return;
		}
		ArrayList<VideoYoutube> list = new ArrayList<>();
		for (int i = 0; i < parent.getCount() - count; i++) {
			list.add((VideoYoutube) parent.getItemAtPosition(i));
		}
		Intent i = new Intent("com.search.forplayer.action.SET_LIST");
		i.putParcelableArrayListExtra("list", list);
		// With no header rows, the tapped position is also the index in the list sent.
		i.putExtra("pos", position);
		activity.sendBroadcast(i);
		((VideosMainActivityNos) activity).selectTab(4);
	}
	/**
	 * Sets the button label; going back to Add mode also restores the source title, dropping any
	 * name typed in the dialog.
	 */
	public void setAddMode(boolean b) {
		this.addMode = b;
		if (addMode) {
			addButton.setText("Add as Playlist");
			playlistName = playlistEntity.getTitle();
		} else {
			addButton.setText("Remove Playlist");
		}
	}
}
