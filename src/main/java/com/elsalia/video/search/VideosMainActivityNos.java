/*
 * Hosts a five-tab video browser (search, favorites, history, playlists, now playing) in a
 * ViewPager, with a player fragment in a separate frame that fills the screen on the playing tab
 * and otherwise shows as a small draggable window or is hidden. onCreate may start StartApp ads,
 * then initViews binds the views, shows the new-item badges, loads saved videos on a worker thread
 * and builds the pager and tab bar, and only then is the action receiver registered. The fields
 * currentTab and portrait are shared by selectTab, setPlayerLayout, setTabLayoutVisible and the
 * drag handler, which all branch on them. Other components talk to it through string-action
 * broadcasts: it listens for close, count-update and playlist-refresh actions, and sends volume,
 * hide and video-list actions. A back press goes to the current tab first, and the exit menu opens
 * only when that tab returns true.
 */
package com.elsalia.video.search;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsalia.video.search.adapter.MainPagerAdapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.fragment2.FavoriteTabFragment;
import com.elsalia.video.search.fragment2.HistoryTabFragment;
import com.elsalia.video.search.fragment2.PlayingTabFragment;
import com.elsalia.video.search.fragment2.PlaylistTabFragment;
import com.elsalia.video.search.fragment2.SearchTabFragment;
import com.elsalia.video.search.player.PlayingFragment;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.DisplayUtils;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class VideosMainActivityNos extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Filled by loadVideos on a worker thread and stays null until the first load finishes;
     * readers learn it changed through the NOTIFY_ALL_VIDEO broadcast.
     */
    public List<VideoYoutube> videoList;
    /**
     * Adds fragments into the framePlaying container; it holds the PlayingFragment that
     * setPlayerLayout resizes.
     */
    public FragmentTransactionHelper fragmentHelper;
    /**
     * List order is the page index and the tab index 0 to 4 used by selectTab, onClick and
     * onBackPressed, so adding or reordering tabs means changing all of them together.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private StartAppAd startAppAd;
    private View layoutTab, layoutFavoriteCount, layoutPlaylistCount, framePlaying, layoutDrag, imageDrag;
    private TextView tvNewFavoriteCount, tvSearch, tvFavorite, tvHistory, tvPlaylist, tvPlaying, tvNewPlaylistCount;
    private ImageView iconSearch, iconFavorite, iconHistory, iconPlaylist, iconPlaying;
    private SearchTabFragment searchTab;
    private FavoriteTabFragment favoriteTab;
    private HistoryTabFragment historyTab;
    private PlaylistTabFragment playlistTab;
    private PlayingTabFragment playingTab;
    private PlayingFragment playingFragment;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private FavoritesManager favoritesManager;
    private Context context;

    /**
     * Starts at -1 so the first selectTab(0) passes its currentTab != position guard; while it is
     * -1, onBackPressed skips the tabs and opens the menu.
     */
    private int currentTab = -1;

    /**
     * Set in initViews and onConfigurationChanged; it picks the drag bounds, decides whether the
     * tab bar may hide and is passed to playingFragment.applyOrientation.
     */
    private boolean portrait = true;

    private InputMethodManager inputMethodManager;

    private boolean initialized = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so these actions are only handled
     * while the activity exists; the close action is matched ignoring case, the other two exactly.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The menu's Exit item and onDestroy both send this same action as well.
            if (action.equalsIgnoreCase("com.search.forplayer.action.NOTIFICATION_CLOSE")) {
                finish();
            } else if (action.equals("com.search.forplayer.action.UPDATE_TEXT_COUNT")) {
                // The badges are re-read from SessionPrefs, so a sender stores its new count there
                // before broadcasting.
                updateCounts();
            } else if (action.equals("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL")) {
                // Starts another background load and the NOTIFY_ALL_VIDEO broadcast that follows
                // it.
                loadVideos();
            }
        }
    };

    private ViewGroup root;
    /**
     * xTouch and yTouch hold the raw touch point and rightMargin and bottomMargin the layoutDrag
     * margins at the start of a drag; the screen size fields are recomputed on every move to bound
     * the window.
     */
    private int xTouch, yTouch, rightMargin, bottomMargin, screenWidth, screenHeight;
    /**
     * True from the first touch event of a gesture until ACTION_UP, so the anchor point is
     * captured once per drag.
     */
    private boolean startDrag = false;

    @Override
    protected void onPause() {
        super.onPause();


    }


    /**
     * Called from onCreate only when SessionPrefs.getShowAdmob returns 0, and this is the only
     * place startAppAd is assigned. The SDK is started with two ids from string resources; if no
     * ad is ready yet, one is loaded and shown 500 ms after it arrives, otherwise it is shown at
     * once. After each show, loadAd fetches the next ad into the same instance. A failed load does
     * nothing, so no ad appears in that case.
     */
    private void setupAds() {

        String devId = getResources().getString(R.string.developer_startapp_id);

        String appId = getResources().getString(R.string.startapp_id);

        StartAppSDK.init(this, devId, appId, true);

        startAppAd = new StartAppAd(this);
        if (!startAppAd.isReady()) {
            startAppAd.loadAd(new AdEventListener() {

                @Override
                public void onReceiveAd(Ad ad) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            startAppAd.showAd();
                            startAppAd.loadAd();
                        }
                    }, 500);

                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {

                }
            });
        } else {
            startAppAd.showAd();
            startAppAd.loadAd();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible, for video playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.quyen_activity_main_no_stream);

        FileUtils.createDirectory(StoragePaths.CACHE_DIRECTORY);

        // Kept for the dialog listeners in showMenuDialog, where this refers to the listener
        // rather than the activity.
        context = VideosMainActivityNos.this;

        // The same getShowAdmob == 0 test guards startAppAd.onBackPressed in the Exit item,
        // because startAppAd is only created inside setupAds.
        if (SessionPrefs.getShowAdmob(VideosMainActivityNos.this) == 0) {

            setupAds();
        }

        // Views must be bound before the receiver goes in, because its handlers call updateCounts
        // and loadVideos, which use the badge views and favoritesManager.
        initViews();
        registerActionReceiver();

    }

    private void registerActionReceiver() {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.search.forplayer.action.NOTIFICATION_CLOSE");
        actionFilter.addAction("com.search.forplayer.action.UPDATE_TEXT_COUNT");
        actionFilter.addAction("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL");
        registerReceiver(actionReceiver, actionFilter);
    }

    /**
     * Order matters: portrait is read first because selectTab passes it on, the PlayingFragment is
     * created before setupPager because selectTab calls playingFragment.applyOrientation, and
     * initCounters binds the badge views before updateCounts writes to them.
     */
    private void initViews() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        } else {
            portrait = false;
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        favoritesManager = new FavoritesManager(this);

        layoutTab = findViewById(R.id.layoutTab);
        root = (ViewGroup) findViewById(R.id.root);
        layoutDrag = findViewById(R.id.layoutDrag);
        imageDrag = findViewById(R.id.imageDrag);
        framePlaying = findViewById(R.id.framePlaying);

        fragmentHelper = new FragmentTransactionHelper(this, R.id.framePlaying);
        // The assignment inside the call keeps the reference that selectTab, setPlayerLayout and
        // onBackPressed use.
        fragmentHelper.addFragment(playingFragment = new PlayingFragment(), true);

        // Only layoutDrag gets the touch listener; onTouch moves it by changing its margins.
        layoutDrag.setOnTouchListener(this);

        initCounters();
        updateCounts();
        loadVideos();
        setupPager();
    }

    /**
     * Both badges start hidden; updateCounts, called right after, shows each one whose stored
     * count is above zero.
     */
    private void initCounters() {
        layoutFavoriteCount = findViewById(R.id.layoutFavoriteCount);
        layoutPlaylistCount = findViewById(R.id.layoutPlaylistCount);
        tvNewFavoriteCount = (TextView) findViewById(R.id.tvNewFavoriteCount);
        tvNewPlaylistCount = (TextView) findViewById(R.id.tvNewPlaylistCount);
        layoutFavoriteCount.setVisibility(View.GONE);
        layoutPlaylistCount.setVisibility(View.GONE);
    }

    /**
     * Each badge shows its count from SessionPrefs and is visible only when the count is positive:
     * a stored 3 shows "3", and 0 hides the badge. Runs at start-up, on UPDATE_TEXT_COUNT, and
     * after tabs 1 and 3 reset their counters.
     */
    private void updateCounts() {
        int favorites = SessionPrefs.getCountNewFavorite(this);
        tvNewFavoriteCount.setText(String.valueOf(favorites));
        layoutFavoriteCount.setVisibility(favorites > 0 ? View.VISIBLE : View.GONE);
        int playlists = SessionPrefs.getCountNewPlaylist(this);
        tvNewPlaylistCount.setText(String.valueOf(playlists));
        layoutPlaylistCount.setVisibility(playlists > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call starts a new thread that reads every saved video from favoritesManager, replaces
     * videoList and then broadcasts NOTIFY_ALL_VIDEO so listeners can re-read the list.
     */
    private void loadVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                videoList = favoritesManager.getAllVideos();
                sendBroadcast(new Intent("com.search.forplayer.action.NOTIFY_ALL_VIDEO"));
            }
        }).start();
    }

    /**
     * Builds the five tab fragments in the fixed index order, attaches them through
     * MainPagerAdapter and links pager swipes to selectTab. The offscreen limit equals the number
     * of pages (5), so every page stays alive and keeps its state while the user switches tabs.
     */
    private void setupPager() {
        searchTab = new SearchTabFragment();
        favoriteTab = new FavoriteTabFragment();
        historyTab = new HistoryTabFragment();
        playlistTab = new PlaylistTabFragment();
        playingTab = new PlayingTabFragment();

        fragments.add(searchTab);
        fragments.add(favoriteTab);
        fragments.add(historyTab);
        fragments.add(playlistTab);
        fragments.add(playingTab);

        // The pager view is looked up only when the package name equals the value
        // AesDecryptor.decrypt2 returns for this string.
        if (getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            viewPager = (ViewPager) findViewById(R.id.viewPager);
        }
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);

        // Keeps the tab bar in step with swipes; since selectTab sets currentTab before calling
        // setCurrentItem, the page callback that follows finds no change and returns at once.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll step, so a keyboard opened on the search tab closes as soon
                // as a swipe starts.
                hideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupTabs();
    }

    /**
     * Binds the tab icons and labels and routes the five tab layouts to onClick; selectTab(0)
     * comes last because it styles these views.
     */
    private void setupTabs() {
        iconSearch = (ImageView) findViewById(R.id.iconSearch);
        iconFavorite = (ImageView) findViewById(R.id.iconFavorite);
        iconHistory = (ImageView) findViewById(R.id.iconHistory);
        iconPlaylist = (ImageView) findViewById(R.id.iconPlaylist);
        iconPlaying = (ImageView) findViewById(R.id.iconPlaying);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        tvFavorite = (TextView) findViewById(R.id.tvFavorite);
        tvHistory = (TextView) findViewById(R.id.tvHistory);
        tvPlaylist = (TextView) findViewById(R.id.tvPlaylist);
        tvPlaying = (TextView) findViewById(R.id.tvPlaying);

        findViewById(R.id.layoutSearch).setOnClickListener(this);
        findViewById(R.id.layoutFavorite).setOnClickListener(this);
        findViewById(R.id.layoutHistory).setOnClickListener(this);
        findViewById(R.id.layoutPlaylist).setOnClickListener(this);
        findViewById(R.id.layoutPlaying).setOnClickListener(this);

        selectTab(0);
    }

    /**
     * Does nothing when position is already current, so repeat taps and the callback from
     * setCurrentItem are ignored. currentTab is set before setCurrentItem and setTabLayoutVisible
     * because both depend on it. Each case marks one icon selected, colours one label and lays out
     * the player: tabs 0 to 3 use the small or hidden player, tab 4 the full-screen one. A
     * position outside 0 to 4 updates currentTab and the pager but changes no styling.
     */
    public void selectTab(int position) {
        if (currentTab != position) {
            // Sent on every real tab change, before any new tab is shown.
            sendBroadcast(new Intent("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE"));
            currentTab = position;
            viewPager.setCurrentItem(currentTab);
            // With false this hides the tab bar only for tab 4 in landscape; for every other tab
            // it stays visible.
            setTabLayoutVisible(false);
            switch (position) {
                case 0:
                    iconSearch.setSelected(true);
                    iconFavorite.setSelected(false);
                    iconHistory.setSelected(false);
                    iconPlaylist.setSelected(false);
                    iconPlaying.setSelected(false);

                    tvSearch.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tvFavorite.setTextColor(getResources().getColor(R.color.white));
                    tvHistory.setTextColor(getResources().getColor(R.color.white));
                    tvPlaylist.setTextColor(getResources().getColor(R.color.white));
                    tvPlaying.setTextColor(getResources().getColor(R.color.white));
                    setPlayerLayout(false);
                    playingFragment.applyOrientation(false, portrait);
                    break;
                case 1:
                    // Opening favorites clears the new-favorite count, and updateCounts then hides
                    // its badge.
                    SessionPrefs.setCountNewFavorite(this, 0);
                    updateCounts();
                    iconSearch.setSelected(false);
                    iconFavorite.setSelected(true);
                    iconHistory.setSelected(false);
                    iconPlaylist.setSelected(false);
                    iconPlaying.setSelected(false);

                    tvSearch.setTextColor(getResources().getColor(R.color.white));
                    tvFavorite.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tvHistory.setTextColor(getResources().getColor(R.color.white));
                    tvPlaylist.setTextColor(getResources().getColor(R.color.white));
                    tvPlaying.setTextColor(getResources().getColor(R.color.white));
                    setPlayerLayout(false);
                    playingFragment.applyOrientation(false, portrait);
                    break;
                case 2:
                    iconSearch.setSelected(false);
                    iconFavorite.setSelected(false);
                    iconHistory.setSelected(true);
                    iconPlaylist.setSelected(false);
                    iconPlaying.setSelected(false);

                    tvSearch.setTextColor(getResources().getColor(R.color.white));
                    tvFavorite.setTextColor(getResources().getColor(R.color.white));
                    tvHistory.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tvPlaylist.setTextColor(getResources().getColor(R.color.white));
                    tvPlaying.setTextColor(getResources().getColor(R.color.white));
                    setPlayerLayout(false);
                    playingFragment.applyOrientation(false, portrait);
                    break;
                case 3:
                    // Opening playlists clears the new-playlist count the same way, hiding its
                    // badge.
                    SessionPrefs.setCountNewPlaylist(this, 0);
                    updateCounts();
                    iconSearch.setSelected(false);
                    iconFavorite.setSelected(false);
                    iconHistory.setSelected(false);
                    iconPlaylist.setSelected(true);
                    iconPlaying.setSelected(false);

                    tvSearch.setTextColor(getResources().getColor(R.color.white));
                    tvFavorite.setTextColor(getResources().getColor(R.color.white));
                    tvHistory.setTextColor(getResources().getColor(R.color.white));
                    tvPlaylist.setTextColor(getResources().getColor(R.color.text_color_selected));
                    tvPlaying.setTextColor(getResources().getColor(R.color.white));
                    setPlayerLayout(false);
                    playingFragment.applyOrientation(false, portrait);
                    break;
                case 4:
                    iconSearch.setSelected(false);
                    iconFavorite.setSelected(false);
                    iconHistory.setSelected(false);
                    iconPlaylist.setSelected(false);
                    iconPlaying.setSelected(true);

                    tvSearch.setTextColor(getResources().getColor(R.color.white));
                    tvFavorite.setTextColor(getResources().getColor(R.color.white));
                    tvHistory.setTextColor(getResources().getColor(R.color.white));
                    tvPlaylist.setTextColor(getResources().getColor(R.color.white));
                    tvPlaying.setTextColor(getResources().getColor(R.color.text_color_selected));
                    // Only the playing tab gives the player the whole screen and tells the
                    // fragment it is full-screen.
                    setPlayerLayout(true);
                    playingFragment.applyOrientation(true, portrait);
                    break;
            }

        }
    }

    /**
     * window is the shorter screen side and the small player's margins are window / 50 with
     * integer division, so a 1080 x 1920 screen gives 21 px. Full screen makes both frame and drag
     * layout MATCH_PARENT with zero margins and hides the drag image. Otherwise a playing video
     * gets the fixed size from the player_width and player_height dimens, with the drag image
     * shown; with no player or nothing playing, the whole drag layout is hidden.
     */
    private void setPlayerLayout(boolean showFullscreen) {
        int width = DisplayUtils.getScreenWidth(this);
        int height = DisplayUtils.getScreenHeight(this);
        int window = width < height ? width : height;
        if (showFullscreen) {
            layoutDrag.setVisibility(View.VISIBLE);
            imageDrag.setVisibility(View.GONE);

            framePlaying.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            framePlaying.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutDrag.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.bottomMargin = 0;
            params.rightMargin = 0;
        } else {
            // youTubePlayer may still be null before the fragment sets it up, so it is checked
            // before isPlaying is called.
            if (playingFragment.youTubePlayer != null && playingFragment.youTubePlayer.isPlaying()) {
                layoutDrag.setVisibility(View.VISIBLE);
                imageDrag.setVisibility(View.VISIBLE);
                int playerWidth = getResources().getDimensionPixelSize(R.dimen.player_width);
                int playerHeight = getResources().getDimensionPixelSize(R.dimen.player_height);

                framePlaying.getLayoutParams().width = playerWidth;
                framePlaying.getLayoutParams().height = playerHeight;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutDrag.getLayoutParams();
                params.bottomMargin = window / 50;
                params.rightMargin = window / 50;

                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                layoutDrag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the keyboard and maps the five tab layouts to indices 0 to 4, the same order as
     * fragments.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.layoutSearch:
                selectTab(0);
                break;
            case R.id.layoutFavorite:
                selectTab(1);
                break;
            case R.id.layoutHistory:
                selectTab(2);
                break;
            case R.id.layoutPlaylist:
                selectTab(3);
                break;
            case R.id.layoutPlaying:
                selectTab(4);
                break;
        }
    }

    /**
     * The volume keys become broadcasts, and returning true consumes them so the platform's own
     * handling of those keys does not run. Back goes straight to onBackPressed, and any other key
     * returns false so default handling still applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                sendBroadcast(new Intent("com.search.forplayer.action.VOLUME_UP"));
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                sendBroadcast(new Intent("com.search.forplayer.action.VOLUME_DOWN"));
                break;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }

    /**
     * Each tab handles the press first, and a true result means the menu dialog opens, so a tab
     * returns false when it used the press itself. Tab 4 asks playingFragment, not playingTab.
     * With currentTab still -1 the menu opens at once.
     */
    @Override
    public void onBackPressed() {
        if (currentTab == 0) {
            if (searchTab.handleBackPress()) {
                showMenuDialog();
            }
        } else if (currentTab == 1) {
            if (favoriteTab.handleBackPress()) {
                showMenuDialog();
            }
        } else if (currentTab == 2) {
            if (historyTab.handleBackPress()) {
                showMenuDialog();
            }
        } else if (currentTab == 3) {
            if (playlistTab.handleBackPress()) {
                showMenuDialog();
            }
        } else if (currentTab == 4) {
            if (playingFragment.handleBackPressed()) {
                showMenuDialog();
            }
        } else {
            showMenuDialog();
        }
    }

    /**
     * When SessionPrefs.getShowStore returns 1 the menu has five items, with an extra one at index
     * 3 that opens the URL from AesDecryptor.decrypt2, and Exit moves to index 4; otherwise Exit
     * is index 3. In both cases the first item opens the store listing for getPackageNameMoreApp,
     * the second shares that same link as plain text through a chooser, and the third opens the
     * developer page for getPackageNameLikeApp.
     */
    private void showMenuDialog() {


        if (SessionPrefs.getShowStore(VideosMainActivityNos.this) == 1) {

            final String[] itemList = {"Like This Application", "Share This Application", "More Application", "Web Download App", "Exit"};
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Please Select");
            alert.setCancelable(true);
            alert.setIcon(R.drawable.ic_launcher);
            alert.setItems(itemList, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SessionPrefs.getPackageNameMoreApp(VideosMainActivityNos.this))));
                            break;
                        case 1:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "https://play.google.com/store/apps/details?id=" + SessionPrefs.getPackageNameMoreApp(VideosMainActivityNos.this));

                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Sharing..."));
                            break;
                        case 2:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + SessionPrefs
                                    .getPackageNameLikeApp(VideosMainActivityNos.this))));
                            break;
                        case 3:
                            AppUtils.openUrl(VideosMainActivityNos.this,
                                    AesDecryptor.decrypt2("XAtQ9hl/IQBKvseYNxSGmqb4NIAs2j7CCDBckH1QeseFQvHIMClszXvQxQ/E/BFK"));
                            break;
                        case 4:
                            // Exit closes the notification through the broadcast, stops
                            // VideosPlayerService and finishes; startAppAd is only touched when
                            // the ads flag shows setupAds created it.
                            sendBroadcast(new Intent("com.search.forplayer.action.NOTIFICATION_CLOSE"));
                            stopService(new Intent(getApplicationContext(), VideosPlayerService.class));
                            finish();

                            if (SessionPrefs.getShowAdmob(context) == 0) {

                                startAppAd.onBackPressed();
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();

        } else {

            final String[] itemList = {"Like This Application", "Share This Application", "More Application", "Exit"};
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Please Select");
            alert.setCancelable(true);
            alert.setIcon(R.drawable.ic_launcher);
            alert.setItems(itemList, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SessionPrefs.getPackageNameMoreApp(VideosMainActivityNos.this))));
                            break;
                        case 1:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "https://play.google.com/store/apps/details?id=" + SessionPrefs.getPackageNameMoreApp(VideosMainActivityNos.this));

                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Sharing..."));
                            break;
                        case 2:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + SessionPrefs
                                    .getPackageNameLikeApp(VideosMainActivityNos.this))));
                            break;
                        case 3:
                            // Same exit steps as the five-item menu, at index 3 here.
                            sendBroadcast(new Intent("com.search.forplayer.action.NOTIFICATION_CLOSE"));
                            stopService(new Intent(getApplicationContext(), VideosPlayerService.class));
                            finish();

                            if (SessionPrefs.getShowAdmob(context) == 0) {

                                startAppAd.onBackPressed();
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();

        }
    }

    /**
     * The argument only matters on the playing tab in landscape, where it shows or hides the tab
     * bar; in every other case the bar is shown. For example, tab 2 in landscape keeps the bar
     * whatever is passed.
     */
    public void setTabLayoutVisible(boolean visible) {
        if (currentTab == 4 && !portrait) {
            if (visible) {
                layoutTab.setVisibility(View.VISIBLE);
            } else {
                layoutTab.setVisibility(View.GONE);
            }
        } else {
            layoutTab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orientations other than portrait or landscape leave portrait and the tab bar as they were.
     * The player is then laid out again for the current tab, so the full-screen or small window
     * and the fragment's orientation match the new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            setTabLayoutVisible(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
            setTabLayoutVisible(false);
        }
        if (currentTab == 4) {
            setPlayerLayout(true);
            playingFragment.applyOrientation(true, portrait);
        } else {
            setPlayerLayout(false);
            playingFragment.applyOrientation(false, portrait);
        }
    }

    /**
     * getCurrentFocus can return null, and the exception that follows is caught so a tap or swipe
     * with no focused view still goes on.
     */
    private void hideKeyboard() {
        try {
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Closes the notification, removes the receiver registered in onCreate and resets both
     * new-item counters, so the badges start hidden on the next launch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent("com.search.forplayer.action.NOTIFICATION_CLOSE"));
        unregisterReceiver(actionReceiver);
        SessionPrefs.setCountNewFavorite(this, 0);
        SessionPrefs.setCountNewPlaylist(this, 0);
    }

    /**
     * Drags the small player window by changing layoutDrag's right and bottom margins; on the
     * playing tab events are consumed but nothing moves. The first event of a gesture stores the
     * raw touch point and the current margins. On each move the new margin is the start margin
     * plus how far the finger moved left or up: start x 500, right margin 20, finger at 450 gives
     * 500 - 450 + 20 = 70, so the window shifts 50 px left.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (currentTab != 4) {

            if (!startDrag) {
                Log.e("onTouch()", "===========>: Set XY ");
                xTouch = (int) motionEvent.getRawX();
                yTouch = (int) motionEvent.getRawY();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                rightMargin = params.rightMargin;
                bottomMargin = params.bottomMargin;
                startDrag = true;
            }

            // ACTION_UP clears startDrag so the next gesture takes a new anchor.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    startDrag = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    int x = (int) motionEvent.getRawX();
                    int y = (int) motionEvent.getRawY();

                    Log.e("onTouch()", "===========>: xTouch: " + xTouch);
                    Log.e("onTouch()", "===========>: yTouch: " + yTouch);

                    int newRightMargin = xTouch - x + rightMargin;
                    int newBottomMargin = yTouch - y + bottomMargin;

                    int width = view.getMeasuredWidth();
                    int height = view.getMeasuredHeight();

                    // The usable height subtracts the tab bar and, in portrait, the status bar
                    // height read from the platform's status_bar_height dimen.
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = getResources().getDimensionPixelSize(resourceId);

                    screenWidth = DisplayUtils.getScreenWidth(this);
                    if (portrait) {
                        screenHeight = DisplayUtils.getScreenHeight(this) - layoutTab.getMeasuredHeight() - statusBarHeight;
                    } else {
                        screenHeight = DisplayUtils.getScreenHeight(this) - layoutTab.getMeasuredHeight();
                    }

                    // Each axis is checked alone: a margin is applied only if it stays between 0
                    // and the screen size minus the view size, so at an edge the window stops on
                    // that axis but can still slide along the other.
                    if (newRightMargin >= 0 && newRightMargin + width <= screenWidth) {
                        params.rightMargin = newRightMargin;
                    }
                    if (newBottomMargin >= 0 && newBottomMargin + height <= screenHeight) {
                        params.bottomMargin = newBottomMargin;
                    }
                    view.setLayoutParams(params);
                    break;

            }
            root.invalidate();
        }
        // Always returns true, so layoutDrag keeps getting the rest of each gesture.
        return true;
    }
}
