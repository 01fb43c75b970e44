/*
 * Shows the videos of one remote playlist described by a MediaInfo, and lets the user save them as
 * a local playlist or remove that saved copy. setupViews builds the helpers and calls loadVideos,
 * which fetches the first page on a worker thread and posts it to the UI thread. When scrolling
 * stops at the end, onScrollStateChanged calls loadMoreVideos for the next page. The add button
 * switches between addOrCreatePlaylist and removePlaylist through addMode, and clickable blocks
 * further taps until a dialog or worker finishes. Tapping a video broadcasts the list and
 * position, then selects tab 4.
 */
package com.elsalia.video.search.fragment2;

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
import com.elsalia.video.search.adapter2.SearchResultAdapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.data.PlaylistManager;
import com.elsalia.video.search.entity.MediaInfo;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailFragment2 extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private ListView videoListView;
	private YoutubeSearchHelper youtubeService;
	private List<VideoYoutube> videos;
	private SearchResultAdapter adapter;
	private ProgressBar progressBar;
	private String playlistName;
	private InputMethodManager inputMethodManager;
	private PlaylistManager playlistStore;
	private FavoritesManager playlistVideoStore;
	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * The local playlist made by createPlaylist; removePlaylist looks it up again by id, and it
	 * stays null until a save happens in this screen.
	 */
	private Playlist2 playlist;
	private View emptyView;
	private View footerView;
	private Button addButton;
	private FragmentTransactionHelper navigator;
	/**
	 * True once a page has been shown; onScrollStateChanged pages only while it is true, and
	 * loadMoreVideos clears it while its fetch runs.
	 */
	private boolean loaded = false;
	/**
	 * Set by onScroll whenever the last row, footer included, is visible.
	 */
	private boolean atListEnd = false;
	/**
	 * True while the button offers saving; createPlaylist sets it false and removePlaylist sets it
	 * back to true.
	 */
	private boolean addMode = true;
	/**
	 * Cleared on each accepted button tap and set again only when a dialog is cancelled, a name is
	 * rejected, or a save or removal finishes, so taps in between are ignored.
	 */
	private boolean clickable = true;

	/**
	 * Gives the remote playlist id and the default local name; it is null when the empty
	 * constructor was used.
	 */
	private MediaInfo request;

	/**
	 * The request's title becomes the proposed local playlist name.
	 */
	public PlaylistDetailFragment2(MediaInfo request) {
		this.request = request;
		this.playlistName = request.getTitle();
	}

	/**
	 * Leaves request and playlistName null, so loadVideos only shows the empty view.
	 */
	public PlaylistDetailFragment2() {
	}

	@Override
	protected void setupViews(View view) {
		// Views, helpers and the receiver are set up only when the package name equals the
		// decrypted value.
		if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			youtubeService = new YoutubeSearchHelper(activity);
			inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			playlistStore = new PlaylistManager(activity);
			playlistVideoStore = new FavoritesManager(activity);
			emptyView = view.findViewById(R.id.layoutNoVideo);
			view.findViewById(R.id.playlist_fragment_back_button).setOnClickListener(this);
			addButton = (Button) view.findViewById(R.id.playlist_fragment_add_playlist);
			addButton.setOnClickListener(this);
			// Targets fragment_root_search, the same container SearchTabFragment fills, so goBack
			// works on that tab's stack.
			navigator = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_search);
			progressBar = (ProgressBar) view.findViewById(R.id.playlist_progressbar);
			videoListView = (ListView) view.findViewById(R.id.listViewVideo);
			adapter = new SearchResultAdapter(activity);
			videoListView.setOnItemClickListener(this);
			videoListView.setOnScrollListener(this);
			loadVideos();
			registerReceiver();
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.search.forplayer.action.NOTIFY_ALL_VIDEO");
		activity.registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(refreshReceiver);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws the rows from the current list without fetching again.
			if (intent.getAction().equalsIgnoreCase("com.search.forplayer.action.NOTIFY_ALL_VIDEO"))
				adapter.notifyDataSetChanged();

		}
	};

	private void loadVideos() {
		hideKeyboard();
		// An empty title never starts a fetch and just shows the empty view; loaded stays false,
		// so paging never triggers.
		// A screen that Android rebuilt through the empty constructor has no source to load.
		if (request != null && !TextUtils.isEmpty(request.getId())) {
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs on the worker thread; the result replaces videos, and a null result
					// leaves videos null, which keeps the add button inert.
					videos = youtubeService.loadPlaylistVideos(request.getId());
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							adapter.setVideos(videos);
							loaded = true;
							if (videos != null && videos.size() > 0) {
								emptyView.setVisibility(View.GONE);
								// Twenty or more videos add a footer row; for example 20 adds it
								// and 19 does not.
								if (videos.size() >= 20) {
									footerView = LayoutInflater.from(activity).inflate(R.layout.quyen_layout_footer,
											null);
									videoListView.addFooterView(footerView);
								}
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
							// Set after the footer is added, since before Android 4.4 ListView
							// accepted footers only before setAdapter.
							videoListView.setAdapter(adapter);
						}
					});
				}
			}).start();
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void loadMoreVideos() {
		Log.e("loadMoreResults()", "PlayTube------------>loadMoreResults");
		hideKeyboard();
		// Paging waits until this page is in, so two loads never share the helper's page token.
		loaded = false;
		new Thread(new Runnable() {
			List<VideoYoutube> results = null;

			@Override
			public void run() {
				// The helper keeps the paging state from the previous load, so this returns the
				// page after the last one fetched.
				results = youtubeService.loadNextPlaylistPage();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loaded = true;
						// loaded is set back to true either way; a null or empty page removes the
						// footer, while a full one is appended to the shared list.
						if (results != null && results.size() > 0) {
							videos.addAll(results);
							adapter.setVideos(videos);
						} else {
							if (footerView != null) {
								videoListView.removeFooterView(footerView);
							}
						}
					}
				});
			}
		}).start();
	}

	private void hideKeyboard() {
		try {
			if (inputMethodManager.isActive()) {
				// getCurrentFocus can be null when nothing has focus; the catch swallows that and
				// any other failure so a load still goes ahead.
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_playlist_detail;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.playlist_fragment_back_button) {
			navigator.goBack();
		} else if (v.getId() == R.id.playlist_fragment_add_playlist) {
			// Taps are ignored until the first page has arrived, which makes videos non-null, and
			// while an earlier action is still pending.
			if (videos != null && clickable) {
				clickable = false;
				if (addMode) {
					addOrCreatePlaylist();
				} else {
					removePlaylist();
				}
			}
		}
	}

	private void addOrCreatePlaylist() {
		// A name that is not in the local store is saved at once, and a name already taken asks
		// for another. A name typed in showNewNameDialog comes back here, so each duplicate
		// reopens the prompt.
		if (playlistStore.getPlaylistByName(playlistName) == null) {
			createPlaylist();
		} else {
			showExistsDialog();
		}
	}

	private void showExistsDialog() {
		dialogBuilder = new AlertDialog.Builder(activity);
		// Not cancelable, so the dialog ends only through a button, and each button path restores
		// clickable or moves on to another step.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(playlistName + " Playlist already exists");
		dialogBuilder.setPositiveButton("Create New", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showNewNameDialog();
			}
		});
		dialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (PlaylistDetailFragment2.this.dialog != null && PlaylistDetailFragment2.this.dialog.isShowing()) {
					PlaylistDetailFragment2.this.dialog.dismiss();
					clickable = true;
				}
			}
		});
		// Any dialog still tracked is dismissed before the dialog field is replaced.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	private void showNewNameDialog() {
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("Enter new playlist name");
		dialogBuilder.setIcon(R.drawable.ic_tab_playlist_unselected);
		final EditText input = new EditText(activity);
		input.requestFocus();
		if (inputMethodManager != null) {
			// Forces the soft keyboard open for the name field.
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		dialogBuilder.setView(input);

		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input is trimmed, so a name made only of spaces counts as empty and is rejected.
				String text = input.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					playlistName = text;
					addOrCreatePlaylist();
				} else {
					Toast.makeText(activity, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
					clickable = true;
				}
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (PlaylistDetailFragment2.this.dialog != null && PlaylistDetailFragment2.this.dialog.isShowing()) {
					PlaylistDetailFragment2.this.dialog.dismiss();
					clickable = true;
				}
			}
		});
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	private void removePlaylist() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The playlist is read again by id; if it has already been deleted, playlist
				// becomes null, nothing is deleted, and no toast is shown.
				if (playlist != null) {
					playlist = playlistStore.getPlaylistById(playlist.getId());
					if (playlist != null)
						playlistStore.deletePlaylist(playlist);
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Lowers the new-playlist count by one but never below zero, so 2 becomes
						// 1 and 0 stays 0. Listeners are then told to refresh the count text and
						// the local playlist list.
						if (SessionPrefs.getCountNewPlaylist(activity) > 0) {
							SessionPrefs.setCountNewPlaylist(activity, SessionPrefs.getCountNewPlaylist(activity) - 1);
						}
						activity.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
						activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
						if (playlist != null)
							Toast.makeText(activity, "Remove playlist: " + playlist.getName(), Toast.LENGTH_SHORT)
									.show();
						// Returning to add mode also resets playlistName to the request's title.
						setAddMode(true);
						clickable = true;
					}
				});

			}
		}).start();

	}

	private void createPlaylist() {
		// A copy, as a page appended meanwhile on the UI thread changes the list.
		final List<VideoYoutube> loadedVideos = new ArrayList<VideoYoutube>(videos);
		new Thread(new Runnable() {

			@Override
			public void run() {
				playlist = new Playlist2();
				playlist.setName(playlistName);
				// The id returned by insertPlaylist is stored on the playlist so addAllToPlaylist
				// can link the copied videos to it and removePlaylist can find it later.
				playlist.setId(playlistStore.insertPlaylist(playlist));
				playlistVideoStore.addAllToPlaylist(loadedVideos, playlist);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
						Toast.makeText(activity, "This Playlist added as: " + playlistName, Toast.LENGTH_SHORT).show();
						setAddMode(false);
						clickable = true;
					}
				});

			}
		}).start();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last visible index reaches the total. For example, first 10 plus 8 visible
		// equals 18 rows; the footer counts as a row.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			atListEnd = true;
		} else {
			atListEnd = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More pages load only once scrolling stops at the end.
		if (loaded && scrollState == SCROLL_STATE_IDLE) {
			if (atListEnd) {
				int footerCount = videoListView.getFooterViewsCount();
				// Pages only while the rows without the footer are fewer than the helper's total
				// and isResultLimitReached returns true; otherwise the footer is removed. For
				// example, 20 rows of 45 with the flag set load another page.
				if ((videoListView.getCount() - footerCount) < youtubeService.getTotalResults()
						&& youtubeService.isResultLimitReached()) {
					loadMoreVideos();
				} else {
					if (footerView != null) {
						videoListView.removeFooterView(footerView);
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds the playable list without footer rows; a tap on a footer plays nothing.
		int footerCount = videoListView.getFooterViewsCount();
		if (position >= parent.getCount() - footerCount) {
			return;
		}
		ArrayList<VideoYoutube> list = new ArrayList<VideoYoutube>();
		for (int i = 0; i < parent.getCount() - footerCount; i++) {
			list.add((VideoYoutube) parent.getItemAtPosition(i));
		}
		Intent _intent = new Intent("com.search.forplayer.action.SET_LIST");
		_intent.putParcelableArrayListExtra("list", list);
		// position indexes list directly, because footer rows come after the video rows.
		_intent.putExtra("pos", position);
		activity.sendBroadcast(_intent);
		((VideosMainActivityNos) activity).selectTab(4);
	}

	/**
	 * Updates the button label. Switching to add mode also restores playlistName to the request's
	 * title, dropping any name typed in showNewNameDialog.
	 */
	public void setAddMode(boolean addMode) {
		this.addMode = addMode;
		if (addMode) {
			addButton.setText("Add as Playlist");
			this.playlistName = request.getTitle();
		} else {
			addButton.setText("Remove Playlist");
		}
	}

}
