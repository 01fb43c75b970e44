/*
 * Lists the locally stored playlists above a list of genres and opens a detail screen for the row
 * that is tapped. Create, rename and delete go through dialogs that write to PlaylistManager and
 * then broadcast REFRESH_PLAYLIST_LOCAL. The receiver registered here answers by reloading the
 * list on a worker thread, so every change, whether made here or in another screen, goes through
 * that one refresh path. Detail screens are added to the playlist tab's container, and
 * handleBackPress closes them.
 */
package com.elsalia.video.search.fragment2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elsalia.video.search.R;
import com.elsalia.video.search.adapter.GenreAdapter;
import com.elsalia.video.search.adapter.LocalPlaylistAdapter;
import com.elsalia.video.search.data.PlaylistManager;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.SessionPrefs;

import java.util.List;

public class PlaylistFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/** The local list view. */
	private ListView localListView;

	/** The top100 list view. */
	private ListView top100ListView;

	/** The top100 adapter. */
	private GenreAdapter top100Adapter;

	/** The playlist adapter. */
	private LocalPlaylistAdapter playlistAdapter;

	/** The playlists. */
	private List<Playlist2> playlists;

	/** The playlist store. */
	private PlaylistManager playlistStore;

	/** The dialog builder. */
	private AlertDialog.Builder dialogBuilder;

	/** The dialog. */
	private AlertDialog dialog;

	/** The navigator. */
	private FragmentTransactionHelper navigator;

	/** The top100 detail. */
	private Top100Fragment top100Detail;

	/** The playlist detail. */
	private PlaylistVideosFragment playlistDetail;

	/** The input method manager. */
	private InputMethodManager inputMethodManager;

	@Override
	protected void setupViews(View view) {
		// Everything is set up only when the package name equals the decrypted value; otherwise no
		// list has an adapter and no receiver is registered.
		if (this.activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			navigator = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_playlist);
			playlistStore = new PlaylistManager(activity);
			localListView = (ListView) view.findViewById(R.id.listViewPlaylistLocal);
			localListView.setOnItemClickListener(this);
			localListView.setOnItemLongClickListener(this);
			playlistAdapter = new LocalPlaylistAdapter(activity);
			localListView.setAdapter(playlistAdapter);

			top100Adapter = new GenreAdapter(activity);
			top100ListView = (ListView) view.findViewById(R.id.listViewTop100);
			top100ListView.setAdapter(top100Adapter);
			top100ListView.setOnItemClickListener(this);

			// Applied once to the genre list here and again to the local list after each refresh,
			// since the local list's rows change.
			AppUtils.setListViewHeight(top100ListView);
			view.findViewById(R.id.add_playlist_button).setOnClickListener(this);
			refreshPlaylists();
			registerReceiver();
		}
	}

	/**
	 * Register receiver.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL");
		activity.registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_playlist;
	}

	/**
	 * Refresh playlists.
	 */
	private void refreshPlaylists() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the playlists off the UI thread; the adapter and the height are updated on
				// the UI thread afterwards.
				playlists = playlistStore.getPlaylists();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						playlistAdapter.setPlaylists(playlists);
						AppUtils.setListViewHeight(localListView);
					}
				});

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_playlist_button) {
			showCreateDialog();
		}
	}

	/**
	 * Show create dialog.
	 */
	private void showCreateDialog() {
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle("Enter new playlist name");
		dialogBuilder.setIcon(R.drawable.ic_tab_playlist_unselected);
		final EditText input = new EditText(activity);
		dialogBuilder.setView(input);
		input.requestFocus();
		if (inputMethodManager != null) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = input.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					// A name already in the store is refused. Names are trimmed first, so " Rock "
					// and "Rock" are checked as the same name.
					if (playlistStore.getPlaylistByName(text) == null) {
						Playlist2 playlist = new Playlist2();
						playlist.setName(text);
						playlistStore.insertPlaylist(playlist);
						// The list is not changed directly; this broadcast makes refreshReceiver
						// reload it.
						activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					} else {
						Toast.makeText(activity, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (PlaylistFragment.this.dialog != null && PlaylistFragment.this.dialog.isShowing()) {
					PlaylistFragment.this.dialog.dismiss();
				}
			}
		});
		// Kept in the dialog field so that Cancel can dismiss this dialog.
		dialog = dialogBuilder.create();
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are told apart by the parent list's id. The local list opens that playlist's
		// videos; any other list is the genre list and opens Top100Fragment with the row's text.
		if (parent.getId() == localListView.getId()) {
			Playlist2 playlist = (Playlist2) parent.getItemAtPosition(position);
			if (playlist != null) {
				playlistDetail = new PlaylistVideosFragment(playlist);
				// Added on top with the flag set to true, so handleBackPress can later return to
				// this list.
				navigator.addFragment(playlistDetail, true);
			}
		} else {
			String genre = parent.getItemAtPosition(position).toString();
			top100Detail = new Top100Fragment(genre);
			navigator.addFragment(top100Detail, true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setupViews.
		activity.unregisterReceiver(refreshReceiver);
	}

	/** The refresh receiver. */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"))
				refreshPlaylists();
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the local list has this listener, so the item is a Playlist2.
		Playlist2 playlist = (Playlist2) parent.getItemAtPosition(position);
		if (playlist != null) {
			showItemMenu(playlist);
		}
		// Returning true consumes the long press, so a plain click does not follow it.
		return true;
	}

	/**
	 * Show item menu.
	 * 
	 * @param playlist
	 *            the playlist
	 */
	private void showItemMenu(final Playlist2 playlist) {
		// Indexes 0, 1 and 2 of this array map to the switch cases below.
		String[] menuItems = new String[] { "Rename", "Delete", "Cancel" };
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(playlist.getName());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(menuItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
				case 0:
					showRenameDialog(playlist);
					break;
				case 1:
					// Deletes at once on the UI thread, with no confirmation step.
					playlistStore.deletePlaylist(playlist);
					activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(activity, playlist.getName() + " is deleted", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
				default:
					break;
				}

			}
		});

		dialog = dialogBuilder.create();
		dialog.show();

	}

	/**
	 * Show rename dialog.
	 * 
	 * @param playlist
	 *            the playlist
	 */
	private void showRenameDialog(final Playlist2 playlist) {
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(playlist.getName());
		dialogBuilder.setIcon(R.drawable.ic_tab_playlist_unselected);
		final EditText input = new EditText(activity);
		// The field starts with the current name, which the store already holds, so submitting it
		// unchanged shows the "exists" toast.
		input.setText(playlist.getName());
		input.requestFocus();
		if (inputMethodManager != null) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		dialogBuilder.setView(input);

		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = input.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					if (playlistStore.getPlaylistByName(text) == null) {
						// The same checks as creation apply: a trimmed, non-empty name that is not
						// already in the store.
						playlistStore.renamePlaylist(playlist, text);
						activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
						Toast.makeText(activity, "Rename Succesfull", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "Name of playlist is null", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (PlaylistFragment.this.dialog != null && PlaylistFragment.this.dialog.isShowing()) {
					PlaylistFragment.this.dialog.dismiss();
				}
			}
		});
		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Handle back press.
	 * 
	 * @return true if no detail screen was closed here
	 */
	public boolean handleBackPress() {
		// Acts only when a detail screen opened here is visible. It goes back, sets the
		// new-playlist count to zero, broadcasts a count update and returns false; otherwise it
		// returns true.
		if ((playlistDetail != null && playlistDetail.isVisible())
				|| (top100Detail != null && top100Detail.isVisible())) {
			navigator.goBack();
			SessionPrefs.setCountNewPlaylist(activity, 0);
			activity.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
			return false;
		} else
			return true;
	}

}
