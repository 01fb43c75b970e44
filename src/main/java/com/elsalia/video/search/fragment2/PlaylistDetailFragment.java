/*
 * Shows the videos of one remote playlist, pages more in as the user scrolls to the bottom, plays
 * a tapped video on the player tab, and saves the list as a local playlist or removes that copy.
 * setupViews wires the views and starts the first load. The loads, the insert and the delete run
 * on new threads, and each applies its result through runOnUiThread. The loaded flag keeps paging
 * to one request at a time, and clickEnabled keeps the add button to one add or remove flow at a
 * time. A receiver registered in setupViews redraws the rows on NOTIFY_ALL_VIDEO until onDestroy
 * unregisters it.
 */
package com.elsalia.video.search.fragment2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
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
import com.elsalia.video.search.adapter2.SearchResultAdapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.data.PlaylistManager;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoInfo;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailFragment extends BaseFragment
implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private SearchResultAdapter videoAdapter;
	private ListView listView;
	private ProgressBar progressBar;
	private YoutubeSearchHelper videoLoader;
	private Button addButton;

	/**
	 * False until the first page is applied, and again while a further page loads;
	 * onScrollStateChanged ignores scrolling while it is false.
	 */
	private boolean loaded = false;
	private boolean atEnd = false;
	/**
	 * Inflated only when the first page holds 20 or more videos, and removed once a page comes
	 * back empty or no further page is asked for.
	 */
	private View footerView;
	/**
	 * The rows shown: the first page as the loader returned it, with later pages appended. It is
	 * null until the first load returns, and until then the add button does nothing.
	 */
	private List<VideoYoutube> videos;
	private FragmentTransactionHelper fragmentHelper;
	private View noVideoView;
	private InputMethodManager inputMethodManager;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private PlaylistManager playlistStore;
	private FavoritesManager favoritesManager;
	/**
	 * The local copy that addPlaylist makes and removePlaylist deletes; it is written on worker
	 * threads and read on the UI thread.
	 */
	private Playlist2 playlist;
	private boolean addMode = true;
	private VideoInfo sourcePlaylist;
	/**
	 * Cleared when the add button starts a flow and set again when that flow ends; taps in between
	 * are ignored.
	 */
	private boolean clickEnabled = true;
	/**
	 * Name for the local copy: the source title at first, the typed name after a new-playlist
	 * dialog, and the source title again after setAddMode(true).
	 */
	private String playlistName;

	public PlaylistDetailFragment() {
	}

	public PlaylistDetailFragment(VideoInfo sourcePlaylist) {
		this.sourcePlaylist = sourcePlaylist;
		this.playlistName = sourcePlaylist.getTitle();
	}

	@Override
	protected void setupViews(View view) {
		// views are only set up when running under the expected package name
		if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			videoLoader = new YoutubeSearchHelper(activity);
			inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			playlistStore = new PlaylistManager(activity);
			favoritesManager = new FavoritesManager(activity);
			noVideoView = view.findViewById(R.id.layoutNoVideo);
			view.findViewById(R.id.playlist_fragment_back_button).setOnClickListener(this);
			addButton = (Button) view.findViewById(R.id.playlist_fragment_add_playlist);
			addButton.setOnClickListener(this);
			fragmentHelper = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_search);
			progressBar = (ProgressBar) view.findViewById(R.id.playlist_progressbar);
			listView = (ListView) view.findViewById(R.id.listViewVideo);
			videoAdapter = new SearchResultAdapter(activity);
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);
			loadVideos();
			registerNotifyReceiver();
		}
	}

	private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.search.forplayer.action.NOTIFY_ALL_VIDEO")) {
				videoAdapter.notifyDataSetChanged();
			}
		}
	};

	private void registerNotifyReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.search.forplayer.action.NOTIFY_ALL_VIDEO");
		activity.registerReceiver(notifyReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(notifyReceiver);
	}

	/**
	 * The worker thread asks the loader for the source's uploads playlist. The UI thread then
	 * hides the progress bar, hands the result to the adapter and sets loaded, which lets
	 * scrolling ask for more.
	 */
	private void loadVideos() {
		hideKeyboard();
		// A screen that Android rebuilt through the empty constructor has no source to load.
		if (sourcePlaylist != null && !TextUtils.isEmpty(sourcePlaylist.getId())) {
			progressBar.setVisibility(View.VISIBLE);
			Thread loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					videos = videoLoader.loadPlaylistVideos(sourcePlaylist.getUploadsPlaylistId());
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							videoAdapter.setVideos(videos);
							loaded = true;
							// Null and empty results both show the no-video view; the adapter is
							// still set on the list.
							if (videos == null || videos.size() <= 0) {
								noVideoView.setVisibility(View.VISIBLE);
							} else {
								noVideoView.setVisibility(View.GONE);
								// a full first page suggests more results; show the loading footer
								if (videos.size() >= 20) {
									// For example, a first page of 20 videos adds the footer and
									// one of 12 does not.
									footerView = LayoutInflater.from(activity).inflate(R.layout.quyen_layout_footer,
											null);
									listView.addFooterView(footerView);
								}
							}
							// The adapter is set after the footer is added, because on older
							// Android versions a footer can only be added before the list gets its
							// adapter.
							listView.setAdapter(videoAdapter);
						}
					});

				}
			});
			loadThread.start();
		} else {
			noVideoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks the loader for the page after the last one it returned and appends it to videos; a null
	 * or empty page takes the footer away instead.
	 */
	private void loadMoreVideos() {
		hideKeyboard();
		// Paging waits until this page is in, so two loads never share the helper's page token.
		loaded = false;
		Thread loadThread = new Thread(new Runnable() {

			List<VideoYoutube> results = null;

			@Override
			public void run() {
				results = videoLoader.loadNextPlaylistPage();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Set again even for an empty page, so a later scroll to the bottom can
						// try once more.
						loaded = true;
						if (results != null && results.size() > 0) {
							videos.addAll(results);
							videoAdapter.setVideos(videos);
						} else {
							if (footerView != null) {
								listView.removeFooterView(footerView);
							}
						}
					}
				});

			}
		});
		loadThread.start();
	}

	private void hideKeyboard() {
		try {
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_playlist_detail;
	}

	/**
	 * The back button pops this screen through fragmentHelper. The add button acts only after the
	 * first page is in and while no earlier flow runs, then adds or removes according to addMode.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.playlist_fragment_back_button) {
			fragmentHelper.goBack();
		} else if (view.getId() == R.id.playlist_fragment_add_playlist) {
			if (videos != null && clickEnabled) {
				clickEnabled = false;
				if (addMode) {
					addOrConfirmPlaylist();
				} else {
					removePlaylist();
				}
			}
		}
	}

	/**
	 * Runs the name lookup on the UI thread. A free name is added at once; a taken one opens a
	 * dialog that offers another name.
	 */
	private void addOrConfirmPlaylist() {
		Playlist2 foundPlaylist = playlistStore.getPlaylistByName(playlistName);
		if (foundPlaylist == null) {
			addPlaylist();
		} else {
			showExistsDialog();
		}

	}

	/**
	 * Not cancelable, so only its buttons close it. Create New leaves clickEnabled cleared, since
	 * the name dialog carries on the same flow; Close sets it again.
	 */
	private void showExistsDialog() {
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(playlistName + " Playlist already exists");
		dialogBuilder.setPositiveButton("Create New", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showNewPlaylistDialog();

			}
		});

		dialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (PlaylistDetailFragment.this.dialog != null && PlaylistDetailFragment.this.dialog.isShowing()) {
					PlaylistDetailFragment.this.dialog.dismiss();
					clickEnabled = true;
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
	 * The trimmed name goes back through addOrConfirmPlaylist, so a name that is also taken shows
	 * the exists dialog again: typing " Rock " checks "Rock", and if "Rock" exists the user is
	 * asked once more.
	 */
	private void showNewPlaylistDialog() {

		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("Enter new playlist name");
		dialogBuilder.setIcon(R.drawable.ic_tab_playlist_unselected);
		final EditText input = new EditText(activity);
		input.requestFocus();
		if (inputMethodManager != null) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		dialogBuilder.setView(input);
		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = input.getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {
					playlistName = name;
					addOrConfirmPlaylist();
				} else {
					Toast.makeText(activity, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
					clickEnabled = true;
				}
			}
		});

		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (PlaylistDetailFragment.this.dialog != null && PlaylistDetailFragment.this.dialog.isShowing()) {
					PlaylistDetailFragment.this.dialog.dismiss();
					clickEnabled = true;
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
	 * The worker re-reads the saved copy by id and deletes it only if it is still stored. The UI
	 * thread then lowers the new-playlist counter, broadcasts the count and local-playlist
	 * refreshes, and puts the button back to adding.
	 */
	private void removePlaylist() {
		Thread loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (playlist != null) {
					playlist = playlistStore.getPlaylistById(playlist.getId());
					if (playlist != null) {
						playlistStore.deletePlaylist(playlist);
					}
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The counter never drops below 0: 3 becomes 2, and 0 stays 0.
						if (SessionPrefs.getCountNewPlaylist(activity) > 0) {
							SessionPrefs.setCountNewPlaylist(activity, SessionPrefs.getCountNewPlaylist(activity) - 1);
						}
						activity.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
						activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
						if (playlist != null) {
							Toast.makeText(activity, "Remove playlist: " + playlist.getName(), Toast.LENGTH_SHORT)
									.show();
						}
						setAddMode(true);
						clickEnabled = true;
					}
				});

			}
		});
		loadThread.start();
	}

	private void addPlaylist() {
		// A copy, as a page appended meanwhile on the UI thread changes the list.
		final List<VideoYoutube> loadedVideos = new ArrayList<VideoYoutube>(videos);
		// The worker makes a Playlist2 with the current name, takes the id that insertPlaylist
		// returns, and adds the copied videos to it. The UI thread then refreshes the local
		// playlists and turns the button to removing.
		Thread loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				playlist = new Playlist2();
				playlist.setName(playlistName);
				playlist.setId(playlistStore.insertPlaylist(playlist));
				favoritesManager.addAllToPlaylist(loadedVideos, playlist);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
						Toast.makeText(activity, "This Playlist added as: " + playlistName, Toast.LENGTH_SHORT).show();
						setAddMode(false);
						clickEnabled = true;
					}
				});

			}
		});
		loadThread.start();
	}

	/**
	 * The total includes the footer. For example, with the first visible item at 30, 10 items
	 * visible and 40 in all, 30 + 10 = 40, so atEnd is true.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atEnd = true;
		} else {
			atEnd = false;
		}
	}

	/**
	 * Acts only when scrolling stops at the bottom after a load has finished. The video rows are
	 * the count minus the footers: 40 videos and a footer give 41 - 1 = 40. A further page is
	 * asked for only if 40 is under the loader's total and isResultLimitReached is true; otherwise
	 * the footer is removed.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!loaded) {
			return;
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atEnd) {
			int footerCount = listView.getFooterViewsCount();
			if (listView.getCount() - footerCount < videoLoader.getTotalResults()
					&& videoLoader.isResultLimitReached()) {
				loadMoreVideos();
			} else {
				if (footerView != null) {
					listView.removeFooterView(footerView);
				}
			}
		}
	}

	/**
	 * A tap on the footer is ignored: with 40 videos and a footer, position 40 is the footer.
	 * Otherwise all video rows are copied in order and played from the tapped one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int footerCount = listView.getFooterViewsCount();
		if (position < parent.getCount() - footerCount) {
			ArrayList<VideoYoutube> temp = new ArrayList<VideoYoutube>();
			for (int i = 0; i < parent.getCount() - footerCount; i++) {
				temp.add((VideoYoutube) parent.getItemAtPosition(i));
			}
			play(temp, position);
		}
	}

	/** Hands the list to the player screen, which plays it from the position, and shows it. */
	private void play(List<VideoYoutube> list, int position) {
		// The list and start index go out in a SET_LIST broadcast. The activity must be a
		// VideosMainActivityNos, because it is cast to switch to tab 4.
		Intent i = new Intent("com.search.forplayer.action.SET_LIST");
		i.putParcelableArrayListExtra("list", new ArrayList<VideoYoutube>(list));
		i.putExtra("pos", position);
		activity.sendBroadcast(i);
		((VideosMainActivityNos) activity).selectTab(4);
	}

	public void setAddMode(boolean addMode) {
		this.addMode = addMode;
		if (addMode) {
			addButton.setText("Add as Playlist");
			playlistName = sourcePlaylist.getTitle();
		} else {
			addButton.setText("Remove Playlist");
		}
	}
}
