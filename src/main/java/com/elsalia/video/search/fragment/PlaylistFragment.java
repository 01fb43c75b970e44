/*
 * Lists the locally saved playlists next to a genre list from GenreAdapter, and lets the user
 * create, rename, delete or open playlists. Local playlists are read from PlaylistManager on a
 * worker thread. Each change is announced with a REFRESH_PLAYLIST_LOCAL broadcast, and the
 * registered receiver answers it by reloading, whichever screen sent it. Tapping a row pushes
 * PlaylistVideoFragment or Top100Fragment onto the playlist tab's container with a back-stack
 * entry, and handleBackPress pops them. All dialogs share the dialog and dialogBuilder fields, so
 * the Cancel handlers reach only the most recent dialog.
 */
package com.elsalia.video.search.fragment;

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
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.SessionPrefs;

import java.util.List;

public class PlaylistFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private List<Playlist2> playlists;

    private ListView top100List;
    private GenreAdapter top100Adapter;
    private LocalPlaylistAdapter localPlaylistAdapter;
    private ListView localPlaylistList;

    private AlertDialog dialog;
    private InputMethodManager inputMethodManager;
    private FragmentTransactionHelper host;
    private AlertDialog.Builder dialogBuilder;
    private PlaylistManager playlistDatabase;

    /**
     * The last child screens pushed. handleBackPress checks whether either is visible to decide
     * whether to pop.
     */
    private Top100Fragment top100Fragment;
    private PlaylistVideoFragment localPlaylistFragment;

    public PlaylistFragment() {

    }

    @Override
    protected void setupViews(View root) {
        // Views are only set up when running under the expected package name
        if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            host = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_playlist);
            playlistDatabase = new PlaylistManager(activity);

            localPlaylistList = (ListView) root.findViewById(R.id.listViewPlaylistLocal);
            localPlaylistList.setOnItemClickListener(this);
            localPlaylistList.setOnItemLongClickListener(this);
            localPlaylistAdapter = new LocalPlaylistAdapter(activity);
            localPlaylistList.setAdapter(localPlaylistAdapter);

            top100Adapter = new GenreAdapter(activity);
            top100List = (ListView) root.findViewById(R.id.listViewTop100);
            top100List.setAdapter(top100Adapter);
            top100List.setOnItemClickListener(this);
            // Lists are given an explicit height from their rows here, and the local list is
            // resized again after every reload in loadPlaylists.
            AppUtils.setListViewHeight(top100List);
            root.findViewById(R.id.add_playlist_button).setOnClickListener(this);
            loadPlaylists();
            registerRefreshReceiver();
        }
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL");
        activity.registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quyen_fragment_playlist;
    }


    /**
     * Reads all playlists off the UI thread. It then hands them to the adapter and resizes the
     * list, since the row count may have changed.
     */
    private void loadPlaylists() {
        new Thread(new Runnable() {
            public void run() {
                playlists = playlistDatabase.getPlaylists();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        localPlaylistAdapter.setPlaylists(playlists);
                        AppUtils.setListViewHeight(localPlaylistList);
                    }
                });
            }
        }).start();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_playlist_button) showCreateDialog();
    }

    /**
     * This dialog stays cancelable, unlike the ones in PlaylistDetailFragment2, because no tap
     * guard has to be released.
     */
    private void showCreateDialog() {
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Enter new playlist name");
        dialogBuilder.setIcon(R.drawable.ic_tab_playlist_unselected);
        final EditText input = new EditText(activity);
        dialogBuilder.setView(input);
        input.requestFocus();
        if (inputMethodManager != null) inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString().trim();
                // Empty and taken names are refused with a toast. A new name is inserted on the UI
                // thread and announced, and refreshReceiver then reloads this list.
                if (!TextUtils.isEmpty(name)) {
                    if (playlistDatabase.getPlaylistByName(name) == null) {
                        Playlist2 item = new Playlist2();
                        item.setName(name);
                        playlistDatabase.insertPlaylist(item);
                        activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    } else
                        Toast.makeText(activity, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(activity, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ((PlaylistFragment.this.dialog != null) && PlaylistFragment.this.dialog.isShowing())
                    PlaylistFragment.this.dialog.dismiss();
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();
    }


    @Override
    public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
        // The two lists are told apart by view id. Local rows hold Playlist2 items, and top-100
        // rows are turned into a title with toString.
        if (listView.getId() == localPlaylistList.getId()) {
            Playlist2 item = (Playlist2) listView.getItemAtPosition(position);
            if (item == null) return;
            localPlaylistFragment = new PlaylistVideoFragment(item);
            // Pushed with a back-stack entry, so host.goBack in handleBackPress returns to this
            // list.
            host.addFragment(localPlaylistFragment, true);
        } else {
            String title = listView.getItemAtPosition(position).toString();
            top100Fragment = new Top100Fragment(title);
            host.addFragment(top100Fragment, true);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from storage instead of editing the adapter, so changes sent from other
            // screens also show up here.
            if (intent.getAction().equals("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL")) loadPlaylists();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View itemView, int position, long id) {
        Playlist2 item = (Playlist2) listView.getItemAtPosition(position);
        if (item == null) return true;
        showPlaylistOptions(item);
        return true;
    }

    private void showPlaylistOptions(final Playlist2 item) {
        // The order of these options matches the switch below: 0 renames, 1 deletes, 2 cancels.
        String[] options = new String[]{"Rename", "Delete", "Cancel"};
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(item.getName());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);

        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showRenameDialog(item);
                        break;
                    case 1:
                        // Deletion happens at once on the UI thread, with no confirmation step.
                        playlistDatabase.deletePlaylist(item);
                        activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(activity, item.getName() + " is deleted", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        if ((PlaylistFragment.this.dialog != null) && PlaylistFragment.this.dialog.isShowing())
                            PlaylistFragment.this.dialog.dismiss();
                        break;
                }
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showRenameDialog(final Playlist2 item) {
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(item.getName());
        dialogBuilder.setIcon(R.drawable.ic_tab_playlist_unselected);
        final EditText input = new EditText(activity);
        input.setText(item.getName());
        input.requestFocus();
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        dialogBuilder.setView(input);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same checks as creation: an empty or taken name is refused with a toast, and a
                // free one renames and broadcasts a refresh.
                String name = input.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    if (playlistDatabase.getPlaylistByName(name) == null) {
                        playlistDatabase.renamePlaylist(item, name);
                        activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(activity, "Rename Succesfull", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(activity, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(activity, "Name of playlist is null", Toast.LENGTH_SHORT).show();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ((PlaylistFragment.this.dialog != null) && PlaylistFragment.this.dialog.isShowing())
                    PlaylistFragment.this.dialog.dismiss();
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * If a child screen is visible, it pops it, sets the new-playlist counter to zero, broadcasts
     * UPDATE_TEXT_COUNT and returns false. With no child visible, it returns true and changes
     * nothing.
     */
    public boolean handleBackPress() {
        boolean canBack = false;
        if (((localPlaylistFragment != null) && localPlaylistFragment.isVisible()) || ((top100Fragment != null) && top100Fragment.isVisible())) {
            host.goBack();
            SessionPrefs.setCountNewPlaylist(activity, 0);
            activity.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
        } else canBack = true;
        return canBack;
    }
}
