package com.elsalia.video.search.player;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.elsalia.video.search.LricsActivity;
import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivityNos;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.AddToPlaylistFragment;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("deprecation")
public class PlayingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener, YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaylistEventListener,
        YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {
    /**
     * SENSOR_PORTRAIT exists only from API 9 (Gingerbread); older devices get plain portrait.
     */
    private static final int screenOrientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ?
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    private int currentIndex = 0;

    protected View bottomLayout;
    private boolean bottomLayoutReady = false;

    public YouTubePlayer youTubePlayer;
    private YouTubePlayerSupportFragment youTubeFragment;

    /**
     * The playback queue. The shown code never sets it to null; SET_LIST may replace it with the
     * received list.
     */
    private ArrayList<VideoYoutube> videos = new ArrayList<VideoYoutube>();
    /**
     * Index of the playing video in videos. playVideoAt sets it only after isValidPosition passes.
     */
    private int currentPos;
    private boolean hasError = false;

    private boolean repeatEnabled = false;
    private boolean shuffleEnabled = false;

    private Random random = new Random();

    private AlertDialog bookmarkDialog;

    private AddToPlaylistFragment addToPlaylistFragment;

    private FragmentTransactionHelper fragmentSwitcher;

    private FavoritesManager videoStore;

    private PagerSlidingTabStrip tabStrip;
    private List<BaseFragment> tabFragments;
    private TabPagerAdapter pagerAdapter;

    private ViralInfoFragment infoTab;
    private RelatedFragment relatedTab;
    private CommentFragment commentsTab;
    private PlayingFragment2 playlistTab;
    private ViewPager pager;

    /**
     * Registered with the activity without a Handler, so onReceive runs on the main thread.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();

            if (action.equalsIgnoreCase("com.search.forplayer.action.BOOK_MARK")) {
                // BOOK_MARK is ignored while the queue is empty.
                if (videos == null || videos.size() <= 0) {
                    return;
                }


            } else if (action.equalsIgnoreCase("com.search.forplayer.action.UPDATE_DOWNLOAD_STATUS")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.SEEKBAR")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.STATUS_LOADING")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.UPDATE_BUFFER")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.STATUS_LOADING_MORE")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.STATUS_START")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.UPDATE_TITLE")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.STATUS_PLAY")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.STATUS_PAUSE")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.STATUS_STOP")) {

            } else if (action.equalsIgnoreCase("com.search.forplayer.action.NOTIFICATION_CLOSE")) {

            } else if (action.equals("com.search.forplayer.action.SET_CURRENT_PLAYLIST")) {

            } else if (action.equals("com.search.forplayer.action.UPDATE_SELECTED")) {

            } else if (action.equals("com.search.forplayer.action.SHOW_MESSAGE")) {

            } else if (action.equals("com.search.forplayer.action.SERVICE_IS_CONNECTED")) {

            } else if (action.equals("com.search.forplayer.action.VOLUME_UP")) {
                volumeUp();

            } else if (action.equals("com.search.forplayer.action.VOLUME_DOWN")) {
                volumeDown();

            } else if (action.equals("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
                // Go back only while the add-to-playlist screen is visible; otherwise this action
                // is ignored.
                if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {
                    if (fragmentSwitcher != null) {
                        fragmentSwitcher.goBack();
                    }
                }
            } else if (action.equals("com.search.forplayer.action.SET_LIST")) {
                ArrayList<VideoYoutube> list = data.getParcelableArrayListExtra("list");
                // The old queue is emptied first, so a missing "list" extra leaves the queue empty
                // rather than stale.
                videos.clear();

                if (list != null) {
                    videos = list;
                }
                onPlaylistUpdated();
                int pos = data.getIntExtra("pos", 0);
                // An out-of-range "pos" falls back to 0. For example, pos 5 with 3 videos gives 0.
                currentPos = isValidPosition(pos) ? pos : 0;
                // Without a player, only the list and position are stored; onInitializationSuccess
                // starts playback later.
                if (youTubePlayer != null) {

                    playVideoAt(currentPos);
                }
            }else if(action.equals("com.search.forplayer.action.PLAY_POS")){
                int pos = data.getIntExtra("pos", 0);
                // playVideoAt ignores a position outside the queue, and it does nothing without a
                // player.
                playVideoAt(pos);

            } else if (action.equals("com.search.forplayer.action.ADD_TO_PLAYLIST_PLAYING")) {
                VideoYoutube video = data.getParcelableExtra("video");
                // An intent without a "video" extra opens nothing.
                if (video != null) {
                    addToPlaylistFragment = new AddToPlaylistFragment(video);
                    fragmentSwitcher.addFragment(addToPlaylistFragment, true);
                }
            }
        }
    };

    /**
     * Raises the music stream by one step and shows the system volume UI.
     */
    private void volumeUp() {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    private void volumeDown() {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    private Handler handler = new Handler();
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself every 1000 ms until removeCallbacks runs in onPaused,
            // onStopped or onDestroy.
            handler.postDelayed(this, 1000);
        }
    };

    public void onInflatedView(View view) {

    }

    /**
     * The parameters are RelativeLayout ones, so the player view is expected inside a
     * RelativeLayout. The fragment must already have its view.
     */
    private void setFragmentSize(Fragment fragment, int width, int height) {
        if (fragment != null) {
            View view = fragment.getView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            view.setLayoutParams(params);
            view.requestLayout();
        }
    }

    @Override
    protected int getLayoutId() {
        // Both orientations return the same layout.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        return R.layout.edit_quyen_fragment_playing_nostream;
    }

    /**
     * When acceptOrientation is false, the player is forced chromeless and fills the height, with
     * the bottom bar hidden, whatever isPortrait says.
     */
    public void applyOrientation(boolean acceptOrientation, boolean isPortrait) {
        if (acceptOrientation) {
            if (isPortrait) {
                showBottomLayout();

                setFragmentSize(youTubeFragment, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                if (youTubePlayer != null) {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                }

            } else {
                hideBottomLayout();

                setFragmentSize(youTubeFragment, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

                if (youTubePlayer != null) {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                }
            }
        } else {
            hideBottomLayout();

            setFragmentSize(youTubeFragment, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            if (youTubePlayer != null) {
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            }
        }
    }

    private void hideBottomLayout() {
        // The flag guards calls made before setupPlayerView has found the bottom layout.
        if (bottomLayoutReady) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void showBottomLayout() {
        if (bottomLayoutReady) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupViews(View view) {
        String currentAppPackage = activity.getPackageName();

        // Only set up the player when running under the expected package name
        if (currentAppPackage.equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            youTubeFragment = (YouTubePlayerSupportFragment) ((VideosMainActivityNos) activity).getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
            // The key comes from SessionPrefs. The result arrives later in onInitializationSuccess
            // or onInitializationFailure, not before this method returns.
            youTubeFragment.initialize(SessionPrefs.pickApiKey(activity), this);

            videoStore = new FavoritesManager(getActivity());
            fragmentSwitcher = new FragmentTransactionHelper(getActivity(), R.id.framePlaying);

            setupPlayerView(view);
            setupTabs(view);
            registerActionReceiver();

            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshPlayer();
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.search.forplayer.action.UPDATE_VIDEO_DETAIL");
        filter.addAction("com.search.forplayer.action.BOOK_MARK");
        filter.addAction("com.search.forplayer.action.SET_CURRENT_PLAYLIST");
        filter.addAction("com.search.forplayer.action.SERVICE_IS_CONNECTED");
        filter.addAction("com.search.forplayer.action.VOLUME_UP");
        filter.addAction("com.search.forplayer.action.VOLUME_DOWN");
        filter.addAction("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        filter.addAction("com.search.forplayer.action.UPDATE_DOWNLOAD_STATUS");
        filter.addAction("com.search.forplayer.action.ADD_TO_PLAYLIST_PLAYING");
        filter.addAction("com.search.forplayer.action.UPDATE_TITLE");
        filter.addAction("com.search.forplayer.action.UPDATE_SELECTED");
        filter.addAction("com.search.forplayer.action.SEEKBAR");
        filter.addAction("com.search.forplayer.action.UPDATE_BUFFER");
        filter.addAction("com.search.forplayer.action.STATUS_LOADING");
        filter.addAction("com.search.forplayer.action.STATUS_LOADING_MORE");
        filter.addAction("com.search.forplayer.action.STATUS_START");
        filter.addAction("com.search.forplayer.action.STATUS_PLAY");
        filter.addAction("com.search.forplayer.action.STATUS_PAUSE");
        filter.addAction("com.search.forplayer.action.STATUS_STOP");
        filter.addAction("com.search.forplayer.action.NOTIFICATION_CLOSE");
        filter.addAction("com.search.forplayer.action.SHOW_MESSAGE");
        filter.addAction("com.search.forplayer.action.SET_LIST");
        filter.addAction("com.search.forplayer.action.PLAY_POS");
        getActivity().registerReceiver(actionReceiver, filter);
    }

    private void setupPlayerView(View view) {
        onInflatedView(view);

        view.findViewById(R.id.layoutVideoPlayer).setOnClickListener(this);
        for (int id : new int[] { R.id.btnRingtone, R.id.btnLyric, R.id.btnBookmark, R.id.btnPrevious, R.id.btnPlayPause,
                R.id.btnNext, R.id.btnRepeat, R.id.btnShuffle, R.id.btnShowPlaylist }) {
            view.findViewById(id).setOnClickListener(this);
        }

        bottomLayout = view.findViewById(R.id.layoutBottom);
        bottomLayoutReady = true;

        // The bottom bar starts hidden. Only applyOrientation with a portrait layout shows it.
        hideBottomLayout();
    }

    private void refreshPlayer() {
        if (youTubePlayer != null) {

        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRingtone: {
                // Every button that reads videos.get(currentPos) first requires a non-empty queue.
                if (videos != null && videos.size() > 0) {
                    addToPlaylistFragment = new AddToPlaylistFragment(videos.get(currentPos));
                    fragmentSwitcher.addFragment(addToPlaylistFragment, true);
                }
                break;
            }
            case R.id.btnLyric: {
                if (videos != null && videos.size() > 0) {
                    Intent intent = new Intent(activity, LricsActivity.class);
                    intent.putExtra("songName", videos.get(currentPos).getTitle());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
                }
                break;
            }
            case R.id.btnBookmark: {
                if (videos != null && videos.size() > 0) {
                    // The stored copy is preferred so its favorite index reflects the store. The
                    // queued item is used only when the video has not been stored.
                    VideoYoutube video = videoStore.getVideoById(videos.get(currentPos).getVideoId());
                    if (video != null) {
                        showBookmarkDialog(video);
                    } else {
                        showBookmarkDialog(videos.get(currentPos));
                    }
                }

                break;
            }
            case R.id.btnPrevious: {
                Log.e("onClick()", "===========>currentPos: " + currentPos);
                if (youTubePlayer != null && videos != null && videos.size() > 0) {
                    // nextInt(size) returns 0 to size-1, so shuffle can pick the current video
                    // again. With one video it is always 0.
                    if (shuffleEnabled) {
                        currentPos = random.nextInt(videos.size());
                    } else {
                        // Previous wraps from the first item to the last. For example, with 4
                        // videos, position 0 goes to 3.
                        if (currentPos > 0) {
                            currentPos--;
                        } else {
                            currentPos = videos.size() - 1;
                        }
                    }
                    playVideoAt(currentPos);
                }


                break;
            }
            case R.id.btnPlayPause: {
                if (youTubePlayer != null) {
                    if (youTubePlayer.isPlaying()) {
                        youTubePlayer.pause();
                    } else {
                        youTubePlayer.play();
                    }
                }

                break;
            }
            case R.id.btnNext: {
                if (youTubePlayer != null && videos != null && videos.size() > 0) {
                    if (shuffleEnabled) {
                        currentPos = random.nextInt(videos.size());
                    } else {
                        // Next wraps from the last item to the first. For example, with 4 videos,
                        // position 3 goes to 0.
                        if (currentPos < videos.size() - 1) {
                            currentPos++;
                        } else {
                            currentPos = 0;
                        }
                    }
                    playVideoAt(currentPos);
                }


                break;
            }
            case R.id.btnRepeat: {
                // Repeat and shuffle are not toggled while the queue is empty.
                if (videos != null && videos.size() > 0) {
                    if (repeatEnabled) {
                        repeatEnabled = false;
                    } else {
                        repeatEnabled = true;
                    }
                }
                break;
            }
            case R.id.btnShuffle: {
                if (videos != null && videos.size() > 0) {
                    if (shuffleEnabled) {
                        shuffleEnabled = false;
                    } else {
                        shuffleEnabled = true;
                    }
                }
                break;
            }
            case R.id.btnShowPlaylist: {
                if (videos != null && videos.size() > 0) {
                    // the queue is the first tab
                    pager.setCurrentItem(0);
                }
                break;
            }
        }
    }

    /**
     * Valid indexes run from 0 to size-1. For example, with 3 videos, only 0, 1 and 2 pass.
     */
    private boolean isValidPosition(int position) {
        return videos != null && position >= 0 && position < videos.size();
    }

    private void playVideoAt(int position) {
        if (youTubePlayer != null && isValidPosition(position)) {
            // currentPos must be set before updateAllTabs, because the tabs read it.
            currentPos = position;
            updateAllTabs();
            youTubePlayer.loadVideo(videos.get(currentPos).getVideoId());
        }
    }

    private void showBookmarkDialog(final VideoYoutube video) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // A favorite index above 0 means the video is a favorite. The toggle sets it to 0 or 1 to
        // match the store change.
        if (video.getFavoriteIndex() > 0) {
            dialogBuilder.setTitle("Remove from Favorite?");
            dialogBuilder.setMessage("Do you want to remove from Favorite?");
        } else {
            dialogBuilder.setTitle("Bookmark?");
            dialogBuilder.setMessage("Do you want add to Favorite?");
        }

        // The positive button is labelled "No" and has no listener, so it only dismisses. The
        // toggle runs on the negative button labelled "Yes".
        dialogBuilder.setPositiveButton("No", null);
        dialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (video.getFavoriteIndex() > 0) {
                    videoStore.removeFromFavorites(video);
                    video.setFavoriteIndex(0);
                } else {
                    videoStore.addToFavorites(video);
                    video.setFavoriteIndex(1);
                }

                // This fragment's own receiver also gets BOOK_MARK, and it returns early when the
                // queue is empty.
                Intent bookMarkIntent = new Intent("com.search.forplayer.action.BOOK_MARK");
                bookMarkIntent.putExtra("video", video);
                activity.sendBroadcast(bookMarkIntent);
                activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
            }
        });

        // Only one bookmark dialog is shown at a time; a dialog that is still open is dismissed
        // before the new one is created.
        if (bookmarkDialog != null && bookmarkDialog.isShowing()) {
            bookmarkDialog.dismiss();
        }

        bookmarkDialog = dialogBuilder.create();
        bookmarkDialog.show();
    }

    private void onPlaylistUpdated() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop the ticking before the player is released.
        handler.removeCallbacks(progressUpdater);

        if (youTubePlayer != null) {
            youTubePlayer.release();
        }

        // This unregister pairs with the registerReceiver call in registerActionReceiver, which is
        // on the activity.
        activity.unregisterReceiver(actionReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The queue goes out as a broadcast instead of a direct call. This fragment's own SET_LIST
        // handler receives it and starts playback at the clicked position.
        Intent setVideosIntent = new Intent("com.search.forplayer.action.SET_LIST");
        setVideosIntent.putParcelableArrayListExtra("list", videos);
        setVideosIntent.putExtra("pos", position);
        activity.sendBroadcast(setVideosIntent);
    }

    /**
     * Returns false when the back press closed the add-to-playlist screen. Returns true to let the
     * caller handle back itself.
     */
    public boolean handleBackPressed() {
        if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {
            fragmentSwitcher.goBack();
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state, so the listeners, style and queue playback are
        // applied only on a fresh initialization.
        if (!wasRestored) {
            youTubePlayer = player;
            youTubePlayer.setFullscreenControlFlags(8);

            // A queue that arrived by SET_LIST before the player was ready starts playing here, at
            // the currentPos that SET_LIST stored.
            if (videos != null && videos.size() > 0) {
                playVideoAt(currentPos);
            }

            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            youTubePlayer.setPlayerStateChangeListener(this);
            youTubePlayer.setPlaybackEventListener(this);
            youTubePlayer.setPlaylistEventListener(this);
            // Lock the activity to portrait once the player is ready.
            activity.setRequestedOrientation(screenOrientation);

            // Read the flags back so the added value keeps the flags set by
            // setFullscreenControlFlags above.
            int controlFlags = youTubePlayer.getFullscreenControlFlags();
            controlFlags |= 4;
            youTubePlayer.addFullscreenControlFlag(controlFlags);
        }
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason error) {
        hasError = true;
        Log.e("onError()", "===========>: " + error);
    }

    @Override
    public void onLoaded(String videoId) {
        Log.e("onLoaded()", "===========>: onLoaded");
    }

    @Override
    public void onLoading() {
        Log.e("onLoaded()", "===========>: onLoading");
    }

    @Override
    public void onVideoEnded() {
        Log.e("onLoaded()", "===========>: onVideoEnded");
        // Repeat replays the same index. Otherwise the queue advances exactly as btnNext does,
        // with wrap and shuffle.
        if (repeatEnabled && youTubePlayer != null) {
            playVideoAt(currentPos);
        } else {
            if (youTubePlayer != null && videos != null && videos.size() > 0) {
                if (shuffleEnabled) {
                    currentPos = random.nextInt(videos.size());
                } else {
                    if (currentPos < videos.size() - 1) {
                        currentPos++;
                    } else {
                        currentPos = 0;
                    }
                }
                playVideoAt(currentPos);
            }
        }
    }

    @Override
    public void onVideoStarted() {
        Log.e("onLoaded()", "===========>: onVideoStarted");

        hasError = false;
        // Each post starts its own self-repeating chain. removeCallbacks clears every pending post
        // of the runnable at once.
        handler.postDelayed(progressUpdater, 1000);

        saveToHistory();
    }

    @Override
    public void onBuffering(boolean isBuffering) {

    }

    @Override
    public void onPaused() {
        Log.e("onLoaded()", "===========>: onPaused");
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onPlaying() {
        Log.e("onLoaded()", "===========>: onPlaying");
        handler.postDelayed(progressUpdater, 1000);
    }

    @Override
    public void onSeekTo(int newPositionMillis) {

    }

    @Override
    public void onStopped() {
        Log.e("onLoaded()", "===========>: onStopped");

        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onNext() {
        Log.e("onLoaded()", "===========>: onNext");
    }

    @Override
    public void onPlaylistEnded() {
        Log.e("onLoaded()", "===========>: onPlaylistEnded");
    }

    @Override
    public void onPrevious() {
        Log.e("onLoaded()", "===========>: onPrevious");
    }
    private void saveToHistory() {
        // the started video, taken before Next or Previous can move currentPos
        final VideoYoutube started = isValidPosition(currentPos) ? videos.get(currentPos) : null;
        // The store lookups and writes run off the main thread. The broadcasts are sent from the
        // worker thread too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (started == null) {
                    return;
                }

                VideoYoutube video = videoStore.getVideoById(started.getVideoId());
                if (video == null) {
                    // A video not in the store is inserted first, then added to history, because
                    // the history entry needs the stored row.
                    videoStore.insertVideo(started);
                    videoStore.addToHistory(started);

                    activity.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
                    activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                } else {
                    // Load the stored fields into the queued object, so its history and favorite
                    // indexes match the store from here on.
                    started.copyFrom(video);
                    // A history index of 0 means the video is not in history yet. Replaying a
                    // video that is already in history writes nothing and sends no broadcasts.
                    if (video.getHistoryIndex() == 0) {
                        videoStore.addToHistory(started);

                        activity.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
                        activity.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }).start();
    }

    /**
     * Precondition: currentPos is a valid index into videos. The only caller, playVideoAt, checks
     * this first.
     */
    private void updateAllTabs() {
        Log.e("EditPlayingNoStreamFragment", "setDataToAllTab()----> currentPos: " + currentPos);

        infoTab.setVideo(videos.get(currentPos));
        relatedTab.setVideo(videos.get(currentPos));
        commentsTab.setVideoId(videos.get(currentPos).getVideoId());
        // The playlist tab gets the same list object as this fragment, not a copy.
        playlistTab.setPlaylist(videos, currentPos);
    }

    private void setupTabs(View view) {
        infoTab = new ViralInfoFragment();
        relatedTab = new RelatedFragment();
        commentsTab = new CommentFragment();
        playlistTab = new PlayingFragment2();

        tabFragments = new ArrayList<BaseFragment>();
        // Keep the playlist tab at index 0, because btnShowPlaylist selects page 0.
        tabFragments.add(playlistTab);
        tabFragments.add(infoTab);
        tabFragments.add(commentsTab);
        tabFragments.add(relatedTab);

        pager = (ViewPager) view.findViewById(R.id.player_pager);
        // With the limit equal to the tab count, all four pages stay instantiated, including the
        // ones off screen.
        pager.setOffscreenPageLimit(tabFragments.size());

        pagerAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager(), tabFragments);
        pager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.player_tapstrip);
        tabStrip.setViewPager(pager);
        tabStrip.setIndicatorHeight(10);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.white));
        tabStrip.setTextColor(getResources().getColor(R.color.white));

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }
}
