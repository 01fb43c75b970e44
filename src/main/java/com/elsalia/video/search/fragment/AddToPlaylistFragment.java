/*
 * Lets the user put one video into a stored local playlist, or create a new playlist by name. The
 * playlists are read on a background thread and handed to the adapter on the UI thread. A
 * broadcast with the local-playlist refresh action triggers that same reload, and the create
 * dialog sends this broadcast after inserting, so the list refreshes through the receiver rather
 * than by a direct call. Tapping a row stores the video in that playlist and pops this screen off
 * the back stack through the helper. The receiver is registered in setupViews and unregistered in
 * onDestroy.
 */
package com.elsalia.video.search.fragment;

import android.app.Activity;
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

import com.elsalia.video.search.R;
import com.elsalia.video.search.adapter.LocalPlaylistAdapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.data.PlaylistManager;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AesDecryptor;

import java.util.List;

public class AddToPlaylistFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView playlistListView;
    private List<Playlist2> playlists;
    private LocalPlaylistAdapter playlistAdapter;
    private PlaylistManager playlistStore;
    private FavoritesManager favoritesManager;
    private InputMethodManager inputMethodManager;
    private FragmentTransactionHelper fragmentHelper;
    /**
     * The video to add; it stays null when the fragment is built through the empty constructor,
     * and then a row tap does nothing.
     */
    private VideoYoutube video;
    /**
     * Kept in a field so the Cancel button can dismiss the dialog it belongs to.
     */
    private AlertDialog dialog;

    public AddToPlaylistFragment() {
    }

    public AddToPlaylistFragment(VideoYoutube video) {
        this.video = video;
    }

    /**
     * Reloads the list whenever any screen broadcasts the local-playlist refresh action, including
     * this fragment right after it creates a playlist.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL")) {
                reloadPlaylists();
            }
        }
    };

    @Override
    protected void setupViews(View view) {
        // views are only set up when running under the expected package name
        if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            fragmentHelper = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_search);
            playlistStore = new PlaylistManager(activity);
            favoritesManager = new FavoritesManager(activity);
            playlistListView = (ListView) view.findViewById(R.id.listViewPlaylistLocal);
            playlistListView.setOnItemClickListener(this);
            playlistAdapter = new LocalPlaylistAdapter(activity);
            playlistListView.setAdapter(playlistAdapter);
            view.findViewById(R.id.add_playlist_button).setOnClickListener(this);
            // The first load runs directly, because no refresh broadcast is needed to fill the
            // list on entry.
            reloadPlaylists();
            registerRefreshReceiver();
        }
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL");
        activity.registerReceiver(refreshReceiver, filter);
    }

    /**
     * The store is read off the UI thread into the shared playlists field; the adapter update and
     * the scroll back to the first row are then posted to the UI thread, where views may be
     * touched.
     */
    private void reloadPlaylists() {
        Thread loadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                playlists = playlistStore.getPlaylists();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        playlistAdapter.setPlaylists(playlists);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                playlistListView.setSelection(0);
                            }
                        });

                    }
                });
            }
        });
        loadThread.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quyen_fragment_add_to_playlist;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_playlist_button) {
            showCreatePlaylistDialog();
        }
    }

    private void showCreatePlaylistDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Enter new playlist name");
        alert.setIcon(R.drawable.ic_tab_playlist_unselected);
        final EditText input = new EditText(activity);
        // The soft keyboard is forced up so a name can be typed as soon as the dialog opens.
        input.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String name = input.getText().toString().trim();
                // A name that is blank after trimming, such as "   ", is ignored and no playlist
                // is inserted.
                if (!TextUtils.isEmpty(name)) {
                    Playlist2 playlist = new Playlist2();
                    playlist.setName(name);
                    playlistStore.insertPlaylist(playlist);
                    // Sent as a broadcast so every registered playlist screen reloads, this one
                    // included.
                    activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (AddToPlaylistFragment.this.dialog != null && AddToPlaylistFragment.this.dialog.isShowing()) {
                    AddToPlaylistFragment.this.dialog.dismiss();
                }
            }
        });
        this.dialog = alert.create();
        this.dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Playlist2 playlist = (Playlist2) parent.getItemAtPosition(position);
        // Both a tapped item and a video are required; on success the video is stored in that
        // playlist and this screen is popped.
        if (playlist != null && video != null) {
            favoritesManager.addToPlaylist(video, playlist);
            fragmentHelper.goBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in setupViews.
        activity.unregisterReceiver(refreshReceiver);
    }
}
