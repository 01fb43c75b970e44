/*
 * Shows the videos of one remote playlist described by a MediaInfo, and lets the user save them as
 * a local playlist or remove that saved copy again. setupViews starts a background load through
 * YoutubeSearchHelper, which keeps the paging state between calls, so scrolling to the bottom
 * while idle pulls the next page from the same helper. One button toggles on addMode. Adding
 * checks the name against PlaylistManager, asks for a new name on a clash, then writes the
 * playlist and its videos off the UI thread. Removing deletes the stored copy. clickable holds off
 * repeated taps until each flow ends, and broadcasts tell other screens to refresh.
 */
package com.elsalia.video.search.fragment;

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
import com.elsalia.video.search.VideosMainActivity;
import com.elsalia.video.search.VideosPlayerService;
import com.elsalia.video.search.adapter.SearchVideoAdapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.data.PlaylistManager;
import com.elsalia.video.search.entity.MediaInfo;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailFragment2 extends BaseFragment
        implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private ListView videoList;
    private ProgressBar progressBar;
    /**
     * footerView exists only after a first page of 20 or more videos. Paging removes it once no
     * further page comes back.
     */
    private View noVideoView, footerView;
    private SearchVideoAdapter videoAdapter;

    private FragmentTransactionHelper host;
    private Button addPlaylistButton;
    private PlaylistManager playlistDatabase;
    private FavoritesManager playlistVideoStore;

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private InputMethodManager inputMethodManager;
    /**
     * Null until the first load returns, and the add button ignores taps while it is null. Later
     * pages are appended to this same list.
     */
    private List<VideoYoutube> videos;

    private YoutubeSearchHelper videoSearcher;
    /**
     * The local playlist made by addPlaylist. removePlaylist reads it again by id before deleting
     * it.
     */
    private Playlist2 playlist;

    /**
     * Name used for the next add. It starts as the source title, can be replaced in the name
     * dialog, and setAddMode(true) resets it to the title.
     */
    private String playlistName;
    private MediaInfo playlistSource;
    /**
     * loaded gates paging until the first page, and then each next page, has arrived; atBottom is
     * recomputed on every scroll callback.
     */
    private boolean loaded = false, atBottom = false;
    /**
     * True means the button adds a copy. False means it removes the copy made by addPlaylist.
     */
    private boolean addMode = true;
    /**
     * Cleared when the button starts a flow. It is set again only when that flow ends in success,
     * cancel or an empty name, so taps in between do nothing.
     */
    private boolean clickable = true;

    public PlaylistDetailFragment2() {

    }

    /**
     * The source must not be null here, because its title is read at once as the first name
     * offered for the local copy.
     */
    public PlaylistDetailFragment2(MediaInfo source) {
        this.playlistSource = source;
        playlistName = playlistSource.getTitle();
    }

    @Override
    protected void setupViews(View root) {
        // Views are only set up when running under the expected package name
        if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            videoSearcher = new YoutubeSearchHelper(activity);
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            playlistDatabase = new PlaylistManager(activity);
            playlistVideoStore = new FavoritesManager(activity);

            noVideoView = root.findViewById(R.id.layoutNoVideo);
            root.findViewById(R.id.playlist_fragment_back_button).setOnClickListener(this);
            addPlaylistButton = (Button) root.findViewById(R.id.playlist_fragment_add_playlist);
            addPlaylistButton.setOnClickListener(this);
            // goBack pops from the search tab's container, fragment_root_search, and not from a
            // container of this fragment's own.
            host = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_search);

            progressBar = (ProgressBar) root.findViewById(R.id.playlist_progressbar);
            videoList = (ListView) root.findViewById(R.id.listViewVideo);
            videoAdapter = new SearchVideoAdapter(activity);
            videoList.setOnItemClickListener(this);
            videoList.setOnScrollListener(this);

            loadVideos();
            // Paired with the unregisterReceiver call in onDestroy.
            registerUpdateReceiver();
        }
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.search.forplayer.action.NOTIFY_ALL_VIDEO");
        activity.registerReceiver(updateReceiver, filter);
    }

    /**
     * Only redraws the current rows when NOTIFY_ALL_VIDEO arrives; the videos are not fetched
     * again.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.search.forplayer.action.NOTIFY_ALL_VIDEO")) {
                videoAdapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(updateReceiver);
    }

    /**
     * Fetches the first page on a worker thread and applies it on the UI thread. The adapter is
     * attached only after the footer decision, because older ListView versions accept
     * addFooterView only before setAdapter.
     */
    private void loadVideos() {
        hideKeyboard();
        // A screen that Android rebuilt through the empty constructor has no source to load.
        if (playlistSource != null && !TextUtils.isEmpty(playlistSource.getId())) {
            progressBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                public void run() {
                    videos = videoSearcher
                            .loadPlaylistVideos(playlistSource.getId());
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            videoAdapter.setVideos(videos);
                            // Set even when nothing came back, which opens paging to the scroll
                            // listener from now on.
                            loaded = true;
                            if ((videos != null) && (videos.size() > 0)) {
                                noVideoView.setVisibility(View.GONE);
                                // A page of 20 or more gets a footer as a loading row. With 12
                                // videos, no footer is added and only the list is shown.
                                if ((videos.size()) >= 20) {
                                    footerView = LayoutInflater.from(activity).inflate(R.layout.quyen_layout_footer, null);
                                    videoList.addFooterView(footerView);
                                }
                            } else noVideoView.setVisibility(View.VISIBLE);
                            videoList.setAdapter(videoAdapter);
                        }
                    });
                }
            }).start();
        } else noVideoView.setVisibility(View.VISIBLE);
    }

    /**
     * Continues from where the helper's previous load stopped. A non-empty page is appended to
     * videos and the whole list is given to the adapter again. An empty or null page removes the
     * footer, marking the end of the list.
     */
    private void loadMoreVideos() {
        hideKeyboard();
        // Paging waits until this page is in, so two loads never share the helper's page token.
        loaded = false;
        new Thread(new Runnable() {
            List<VideoYoutube> newVideos = null;

            public void run() {
                newVideos = videoSearcher.loadNextPlaylistPage();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loaded = true;
                        if ((newVideos != null) && (newVideos.size() > 0)) {
                            videos.addAll(newVideos);
                            videoAdapter.setVideos(videos);
                        } else if (footerView != null) videoList.removeFooterView(footerView);
                    }
                });
            }
        }).start();
    }

    /**
     * Any failure is swallowed, for example getCurrentFocus returning null when no view has focus.
     */
    private void hideKeyboard() {
        try {
            if (inputMethodManager.isActive())
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quyen_fragment_playlist_detail;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playlist_fragment_back_button)
            host.goBack();
        else if (v.getId() == R.id.playlist_fragment_add_playlist) {
            // The flag is taken here, so every later tap is dropped until the chosen flow frees
            // it.
            if ((videos == null) || !clickable) return;
            else clickable = false;
            if (addMode) checkPlaylistExists();
            else removePlaylist();
        }
    }

    /**
     * The name check runs on the UI thread. A free name goes straight to addPlaylist, and a taken
     * one opens a dialog.
     */
    private void checkPlaylistExists() {
        if (playlistDatabase.getPlaylistByName(playlistName) == null) addPlaylist();
        else showExistsDialog();
    }

    private void showExistsDialog() {
        dialogBuilder = new AlertDialog.Builder(activity);
        // Non-cancelable, so clickable is restored only through the Close button or the new-name
        // path.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(playlistName + " Playlist already exists");
        dialogBuilder.setPositiveButton("Create New", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showNewPlaylistDialog();
            }
        });
        dialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ((PlaylistDetailFragment2.this.dialog != null) &&
                        PlaylistDetailFragment2.this.dialog.isShowing()) {
                    PlaylistDetailFragment2.this.dialog.dismiss();
                    clickable = true;
                }
            }
        });
        // Any earlier dialog is closed first, so this.dialog always points at the one on screen,
        // which the button handlers check.
        if ((this.dialog != null) && this.dialog.isShowing()) this.dialog.dismiss();
        this.dialog = dialogBuilder.create();
        this.dialog.show();
    }

    private void showNewPlaylistDialog() {
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle("Enter new playlist name");
        dialogBuilder.setIcon(R.drawable.ic_tab_playlist_unselected);
        final EditText input = new EditText(activity);
        input.requestFocus();
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        dialogBuilder.setView(input);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString().trim();
                // A non-empty name loops back through checkPlaylistExists, so taken names keep
                // prompting. An empty name shows a toast and frees the button again.
                if (!TextUtils.isEmpty(name)) {
                    playlistName = name;
                    checkPlaylistExists();
                } else {
                    Toast.makeText(activity, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
                    clickable = true;
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ((PlaylistDetailFragment2.this.dialog != null) &&
                        PlaylistDetailFragment2.this.dialog.isShowing()) {
                    PlaylistDetailFragment2.this.dialog.dismiss();
                    clickable = true;
                }
            }
        });
        if ((this.dialog != null) && this.dialog.isShowing()) this.dialog.dismiss();
        this.dialog = dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Deletes on a worker thread, and deletes nothing if no playlist was stored or its id no
     * longer finds one. Then, on the UI thread, it lowers the new-playlist counter without going
     * below zero (1 becomes 0, 0 stays 0) and broadcasts so the count text and the local list
     * update.
     */
    private void removePlaylist() {
        new Thread(new Runnable() {
            public void run() {
                if (playlist != null) {
                    playlist = playlistDatabase.getPlaylistById(playlist.getId());
                    if (playlist != null) playlistDatabase.deletePlaylist(playlist);
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (SessionPrefs.getCountNewPlaylist(activity) > 0)
                            SessionPrefs.setCountNewPlaylist(activity, SessionPrefs.getCountNewPlaylist(activity) - 1);
                        activity.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_TEXT_COUNT"));
                        activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        if (playlist != null)
                            Toast.makeText(activity, "Remove playlist: " + playlist.getName(), Toast.LENGTH_SHORT).show();
                        // Going back to add mode also resets playlistName to the source title for
                        // the next add.
                        setAddMode(true);
                        clickable = true;
                    }
                });
            }
        }).start();
    }

    private void addPlaylist() {
        // A copy, as a page appended meanwhile on the UI thread changes the list.
        final List<VideoYoutube> loadedVideos = new ArrayList<VideoYoutube>(videos);
        new Thread(new Runnable() {
            public void run() {
                playlist = new Playlist2();
                playlist.setName(playlistName);
                // The value returned by insertPlaylist is stored as the id, so addAllToPlaylist
                // and a later removePlaylist refer to the new row.
                playlist.setId(playlistDatabase.insertPlaylist(playlist));

                playlistVideoStore.addAllToPlaylist(loadedVideos, playlist);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(activity, "This Playlist added as: " + playlistName, Toast.LENGTH_SHORT).show();
                        // The button now offers removal of the copy just made.
                        setAddMode(false);
                        clickable = true;
                    }
                });
            }
        }).start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // True when the last item, footer included, is visible. For example, first 15 plus 6
        // visible equals 21 of 21 items.
        if (firstVisibleItem + visibleItemCount == totalItemCount) atBottom = true;
        else atBottom = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only after scrolling stops at the bottom while no page is loading.
        if (loaded && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && atBottom) {
            int footerViewsCount = videoList.getFooterViewsCount();
            // The footer is left out of the count. For example, 21 rows with 1 footer give 20
            // videos, and 20 below a total of 50 with isResultLimitReached true loads another
            // page. Otherwise the footer is removed.
            if ((videoList.getCount() - footerViewsCount < videoSearcher.getTotalResults()) && videoSearcher.isResultLimitReached()) {
                loadMoreVideos();
            } else {
                if (footerView != null) videoList.removeFooterView(footerView);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
        int footerViewsCount = videoList.getFooterViewsCount();
        // A tap on the footer, at a position at or past the video count, or a missing service only
        // logs. Otherwise every video row is copied and given to the service with the tapped
        // index, and then tab 4 is selected.
        if ((getPlaybackService() != null) && !(position >= listView.getCount() - footerViewsCount)) {
            ArrayList<VideoYoutube> videos = new ArrayList<>();
            for (int i = 0; i < listView.getCount() - footerViewsCount; i++)
                videos.add((VideoYoutube) listView.getItemAtPosition(i));
            getPlaybackService().setPlaylist(videos, position);
            ((VideosMainActivity) activity).selectTab(4);
        } else
            Log.e("onItemClick()", "PlayTube------------> getService() == null");
    }

    /**
     * May be null, so each caller checks it before use.
     */
    private VideosPlayerService getPlaybackService() {
        return ((VideosMainActivity) activity).playerService;

    }

    /**
     * Needs setupViews to have found the button, and in add mode it needs a non-null
     * playlistSource for the title.
     */
    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
        if (addMode) {
            addPlaylistButton.setText("Add as Playlist");
            playlistName = playlistSource.getTitle();
        } else addPlaylistButton.setText("Remove Playlist");
    }

}
