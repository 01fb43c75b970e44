/*
 * Hosts a five-page tabbed screen for search, favorites, history, playlists and the playing view,
 * and ties it to a background player service. onCreate sets up the ad SDK, keeps the screen on,
 * creates the cache directory and asks for an interstitial. It then calls initComponents, which
 * starts and binds the service, reads the badge counts, loads the stored video list on a worker
 * thread and builds the pager and tab bar. Pages and tabs share currentTab: selectTab moves the
 * pager, restyles the five tabs, clears the matching badge and reapplies full-screen mode from
 * isPortrait. Other components talk to this screen through broadcast actions, and a back press
 * goes to the current page's root fragment before the exit dialog appears.
 */
package com.elsalia.video.search;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.video.search.adapter.MainPagerAdapter;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FavoriteRootFragment;
import com.elsalia.video.search.fragment.HistoryRootFragment;
import com.elsalia.video.search.fragment.PlayingRootFragment;
import com.elsalia.video.search.fragment.PlaylistRootFragment;
import com.elsalia.video.search.fragment.SearchRootFragment;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class VideosMainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Pager pages in tab order, from index 0 (search) to 4 (playing). selectTab, onClick and
     * onBackPressed use the same indexes. setupPager fills the list, so calling it a second time
     * would append duplicate pages.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * These are the same fragment instances held in fragments, kept with their own types so
     * onBackPressed can call handleBackPress on the page that matches currentTab.
     */
    private SearchRootFragment searchFragment;
    private FavoriteRootFragment favoriteFragment;
    private HistoryRootFragment historyFragment;
    private PlaylistRootFragment playlistFragment;
    private PlayingRootFragment playingFragment;

    /**
     * Bottom tab bar. setTabVisible hides it only when the playing page is current in landscape.
     */
    private View tabLayout;
    /**
     * Badge containers for the new-favorite and new-playlist counts. updateCounts shows or hides
     * them together with the text views below.
     */
    private View favoriteCountLayout;
    private View playlistCountLayout;

    private TextView favoriteCountView;
    private TextView playlistCountView;

    /**
     * One icon and one label per tab. selectTab marks exactly one icon selected, gives its label
     * text_color_selected and makes the other labels white.
     */
    private ImageView searchIcon, favoriteIcon, historyIcon, playlistIcon,
            playingIcon;
    private TextView searchLabel, favoriteLabel, historyLabel, playlistLabel,
            playingLabel;

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;

    /**
     * Stays -1 until the first selectTab, so selectTab(0) in setupTabViews passes the change check
     * and paints the first tab. onBackPressed treats any value outside 0 to 4 as having no page to
     * ask.
     */
    private int currentTab = -1;

    /**
     * Set from the configuration in initComponents and updated in onConfigurationChanged.
     * updateScreenMode and setTabVisible read it.
     */
    private boolean isPortrait = true;
    /**
     * Public so other code can read it. loadVideoList writes it on a worker thread and announces
     * it with NOTIFY_ALL_VIDEO, so it stays null until the first load finishes.
     */
    public List<VideoYoutube> videoList;
    /**
     * Set in onServiceConnected and cleared on disconnect or on exit, so the uses in this class
     * check it for null first.
     */
    public VideosPlayerService playerService;
    private InputMethodManager inputMethodManager;
    private FavoritesManager favoritesManager;

    /**
     * True once exitFullScreen has applied FLAG_FORCE_NOT_FULLSCREEN. It starts false, so the
     * first exitFullScreen applies its flags. In landscape at launch, the first enterFullScreen
     * changes nothing because this field is still false.
     */
    private boolean isNotFullScreen = false;
    /**
     * Interstitial ad controller bound to this activity. onPause and the exit items forward
     * lifecycle events to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onPause() {
        // Lets the ad controller react to the pause before the framework pause runs.
        startAppAd.onPause();
        super.onPause();
    }

    /**
     * Shows an interstitial at once if one is loaded. Otherwise it loads one and shows it 500 ms
     * after it arrives. Each show is followed by a new load, so the next call can take the
     * immediate path. A failed load is ignored, and then no ad appears for this call.
     */
    private void showInterstitialAd() {
        if (!startAppAd.isReady()) {
            startAppAd.loadAd(new AdEventListener() {

                @Override
                public void onReceiveAd(Ad ad) {
                    // new Handler() binds to the looper of the thread that delivers onReceiveAd
                    // and runs the show half a second later.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            startAppAd.showAd();
                            // Loads the next ad right after showing, so isReady can be true on the
                            // next call.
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
        // The SDK is set up with the two ids from string resources before showInterstitialAd makes
        // any ad call a few lines below.
        StartAppSDK.init(this, getResources().getString(R.string.developer_startapp_id), getResources().getString(R.string.startapp_id), true);
        // keepPhoneAwake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout must be in place before initComponents, which finds every view by id.
        setContentView(R.layout.quyen_activity_main);
        // The cache directory is created early, before any page can write into it.
        FileUtils.createDirectory(StoragePaths.CACHE_DIRECTORY);

        showInterstitialAd();
        initComponents();

        // Registered after initComponents. onDestroy unregisters it, so the two calls must stay
        // paired.
        registerActionReceiver();
    }

    /**
     * Routes three actions to playerReceiver: NOTIFICATION_CLOSE finishes the activity,
     * UPDATE_TEXT_COUNT refreshes the badges and REFRESH_PLAYLIST_LOCAL reloads videoList.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.search.forplayer.action.NOTIFICATION_CLOSE");
        filter.addAction("com.search.forplayer.action.UPDATE_TEXT_COUNT");
        filter.addAction("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL");
        registerReceiver(playerReceiver, filter);
    }

    @Override
    protected void onStop() {
        // When the screen goes into the background while the service is in a state other than END
        // or ERROR, the service is told to show its notification. onResume removes it again.
        super.onStop();
        if (playerService != null
                && playerService.getPlayState() != VideosPlayerService.PlayState.END
                && playerService.getPlayState() != VideosPlayerService.PlayState.ERROR) {
            playerService.setNotificationShown(true);
            playerService.updateNotification();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the notification shown in onStop. If the service has not bound yet,
        // playerService is null and nothing happens.
        if (playerService != null)
            playerService.stopNotification();
    }

    private void initComponents() {
        // Reads the starting orientation so the first selectTab picks the right full-screen mode
        // and tab bar visibility.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        Intent i = new Intent(VideosMainActivity.this,
                VideosPlayerService.class);
        // Starting the service before binding keeps it alive after unbindService. The binding
        // result arrives later in playerConnection, so playerService is still null when this
        // method returns.
        startService(i);
        bindService(i, playerConnection, Context.BIND_AUTO_CREATE);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // One FavoritesManager serves the life of the activity. loadVideoList reads it on worker
        // threads.
        favoritesManager = new FavoritesManager(VideosMainActivity.this);
        tabLayout = findViewById(R.id.layoutTab);

        // The badge views must be found before updateCounts writes to them.
        initCountViews();
        updateCounts();
        // The load starts before the pager exists, so its NOTIFY_ALL_VIDEO broadcast can arrive
        // before or after the fragments are created.
        loadVideoList();

        // The pager comes last because setupPager ends in selectTab(0), which needs the views
        // found above.
        setupPager();
    }

    /**
     * Both count badges start hidden; updateCounts shows each while its stored count is above zero.
     */
    private void initCountViews() {
        favoriteCountLayout = findViewById(R.id.layoutFavoriteCount);
        playlistCountLayout = findViewById(R.id.layoutPlaylistCount);
        favoriteCountView = (TextView) findViewById(R.id.tvNewFavoriteCount);
        playlistCountView = (TextView) findViewById(R.id.tvNewPlaylistCount);

        favoriteCountLayout.setVisibility(View.GONE);
        playlistCountLayout.setVisibility(View.GONE);
    }

    /**
     * Reads both counts from SessionPrefs and shows each badge only when its count is positive.
     * For example, a stored favorite count of 3 shows "3", while 0 or a negative value hides the
     * badge and leaves the old text underneath.
     */
    private void updateCounts() {
        int favorites = SessionPrefs.getCountNewFavorite(this);
        favoriteCountView.setText(String.valueOf(favorites));
        favoriteCountLayout.setVisibility(favorites > 0 ? View.VISIBLE : View.GONE);
        int playlists = SessionPrefs.getCountNewPlaylist(this);
        playlistCountView.setText(String.valueOf(playlists));
        playlistCountLayout.setVisibility(playlists > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads all videos from FavoritesManager on a new thread, keeping the storage read off the UI
     * thread. It then broadcasts NOTIFY_ALL_VIDEO so listeners can read videoList. Each call
     * starts its own thread, so overlapping reloads can finish in any order and the last one to
     * finish sets the field.
     */
    private void loadVideoList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                videoList = favoritesManager.getAllVideos();
                sendBroadcast(new Intent(
                        "com.search.forplayer.action.NOTIFY_ALL_VIDEO"));
            }
        }).start();
    }

    /**
     * Creates the five root fragments and adds them in tab order. The position of each fragment in
     * the list is the page index that the pager and selectTab use.
     */
    private void setupPager() {
        searchFragment = new SearchRootFragment();
        favoriteFragment = new FavoriteRootFragment();
        historyFragment = new HistoryRootFragment();
        playlistFragment = new PlaylistRootFragment();
        playingFragment = new PlayingRootFragment();

        fragments.add(searchFragment);
        fragments.add(favoriteFragment);
        fragments.add(historyFragment);
        fragments.add(playlistFragment);
        fragments.add(playingFragment);

        // viewPager is assigned only when the running package name equals the value
        // AesDecryptor.decrypt2 returns for the embedded string.
        if (getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            viewPager = (ViewPager) findViewById(R.id.viewPager);
        }
        // An offscreen limit of fragments.size() (5) keeps every page attached, so a page keeps
        // its views and state when the user jumps between distant tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        // Swipes and tab taps both end in selectTab. Because selectTab calls setCurrentItem, this
        // listener fires again for a tap, and the currentTab check turns that second call into a
        // no-op.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback, so an open keyboard closes as soon as a swipe
                // starts.
                hideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tab views are set up last because their selectTab(0) call needs viewPager and all tab
        // views.
        setupTabViews();
    }

    /**
     * Finds the ten tab views and routes taps on the five tab containers to onClick.
     */
    private void setupTabViews() {
        searchIcon = (ImageView) findViewById(R.id.iconSearch);
        favoriteIcon = (ImageView) findViewById(R.id.iconFavorite);
        historyIcon = (ImageView) findViewById(R.id.iconHistory);
        playlistIcon = (ImageView) findViewById(R.id.iconPlaylist);
        playingIcon = (ImageView) findViewById(R.id.iconPlaying);

        searchLabel = (TextView) findViewById(R.id.tvSearch);
        favoriteLabel = (TextView) findViewById(R.id.tvFavorite);
        historyLabel = (TextView) findViewById(R.id.tvHistory);
        playlistLabel = (TextView) findViewById(R.id.tvPlaylist);
        playingLabel = (TextView) findViewById(R.id.tvPlaying);

        findViewById(R.id.layoutSearch).setOnClickListener(this);
        findViewById(R.id.layoutFavorite).setOnClickListener(this);
        findViewById(R.id.layoutHistory).setOnClickListener(this);
        findViewById(R.id.layoutPlaylist).setOnClickListener(this);
        findViewById(R.id.layoutPlaying).setOnClickListener(this);

        // With currentTab still -1, this first call passes the change check and paints the first
        // selection.
        selectTab(0);
    }

    /**
     * Makes tabIndex the active page. A repeat of the current tab is ignored. Otherwise it
     * broadcasts HIDE_FRAGMENT_ADD_TO_FAVORITE, moves the pager, updates the tab bar and
     * full-screen mode, then restyles the tabs. An index outside 0 to 4 still updates currentTab
     * and the pager but leaves the tab styling as it was.
     */
    public void selectTab(int tabIndex) {
        if (currentTab != tabIndex) {
            sendBroadcast(new Intent("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE"));

            // currentTab is updated before setCurrentItem, so the onPageSelected call this
            // triggers finds the tab already current and returns at once.
            currentTab = tabIndex;
            viewPager.setCurrentItem(currentTab);
            // With false, the bar is hidden only if the new tab is 4 in landscape. In every other
            // case it is made visible.
            setTabVisible(false);
            // Reapplies full-screen mode from isPortrait. This does not depend on which tab was
            // chosen.
            updateScreenMode();

            switch (tabIndex) {
                case 0:
                    searchIcon.setSelected(true);
                    favoriteIcon.setSelected(false);
                    historyIcon.setSelected(false);
                    playlistIcon.setSelected(false);
                    playingIcon.setSelected(false);

                    searchLabel.setTextColor(getResources().getColor(
                            R.color.text_color_selected));
                    favoriteLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    historyLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    playlistLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    playingLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    break;
                case 1:
                    // Opening favorites resets the stored new-favorite count to 0, and
                    // updateCounts then hides that badge.
                    SessionPrefs.setCountNewFavorite(this, 0);
                    updateCounts();

                    searchIcon.setSelected(false);
                    favoriteIcon.setSelected(true);
                    historyIcon.setSelected(false);
                    playlistIcon.setSelected(false);
                    playingIcon.setSelected(false);

                    searchLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    favoriteLabel.setTextColor(getResources().getColor(
                            R.color.text_color_selected));
                    historyLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    playlistLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    playingLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    break;
                case 2:
                    searchIcon.setSelected(false);
                    favoriteIcon.setSelected(false);
                    historyIcon.setSelected(true);
                    playlistIcon.setSelected(false);
                    playingIcon.setSelected(false);

                    searchLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    favoriteLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    historyLabel.setTextColor(getResources().getColor(
                            R.color.text_color_selected));
                    playlistLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    playingLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    break;
                case 3:
                    // Opening playlists resets the new-playlist count the same way and hides its
                    // badge.
                    SessionPrefs.setCountNewPlaylist(this, 0);
                    updateCounts();

                    searchIcon.setSelected(false);
                    favoriteIcon.setSelected(false);
                    historyIcon.setSelected(false);
                    playlistIcon.setSelected(true);
                    playingIcon.setSelected(false);

                    searchLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    favoriteLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    historyLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    playlistLabel.setTextColor(getResources().getColor(
                            R.color.text_color_selected));
                    playingLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    break;
                case 4:
                    searchIcon.setSelected(false);
                    favoriteIcon.setSelected(false);
                    historyIcon.setSelected(false);
                    playlistIcon.setSelected(false);
                    playingIcon.setSelected(true);

                    searchLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    favoriteLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    historyLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    playlistLabel.setTextColor(getResources().getColor(
                            R.color.white));
                    playingLabel.setTextColor(getResources().getColor(
                            R.color.text_color_selected));
                    break;
            }
        }
    }

    /**
     * Hides the keyboard first, then maps each tab container id to its page index in the order of
     * fragments.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();

        // Ids other than the five tab containers fall through with no change.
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
     * The volume keys are consumed and sent out as VOLUME_DOWN or VOLUME_UP broadcasts. Back is
     * routed to onBackPressed and consumed. MENU and all other keys return false, leaving them
     * unconsumed by this method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                sendBroadcast(new Intent(
                        "com.search.forplayer.action.VOLUME_DOWN"));
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                sendBroadcast(new Intent("com.search.forplayer.action.VOLUME_UP"));
                return true;
            case KeyEvent.KEYCODE_MENU:
                return false;

            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;

            default:
                return false;
        }
    }

    /**
     * Offers the back press to the root fragment of the current tab. Only a true result from
     * handleBackPress opens the exit dialog. With no valid tab selected, the dialog opens
     * directly.
     */
    @Override
    public void onBackPressed() {
        if (currentTab == 0) {
            if (searchFragment.handleBackPress()) {
                showExitDialog();
            }
        } else if (currentTab == 1) {
            if (favoriteFragment.handleBackPress()) {
                showExitDialog();
            }
        } else if (currentTab == 2) {
            if (historyFragment.handleBackPress()) {
                showExitDialog();
            }
        } else if (currentTab == 3) {
            if (playlistFragment.handleBackPress()) {
                showExitDialog();
            }
        } else if (currentTab == 4) {
            if (playingFragment.handleBackPress()) {
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }

    /**
     * Builds one of four option lists from two stored flags. A getPlayBackground value of 1 adds a
     * leading Play in Background item, and a getShowStore value of 1 adds Web Download App before
     * Exit. Any other value counts as off. Item positions shift with these flags, so each branch
     * has its own switch: Exit is at index 5 with both flags on, 4 with one and 3 with neither.
     */
    private void showExitDialog() {
        if (SessionPrefs.getPlayBackground(VideosMainActivity.this) == 1) {
            if (SessionPrefs.getShowStore(VideosMainActivity.this) == 1) {

                // Both flags are on: six items, with Exit at index 5.
                final String[] itemList = {"Play in Background",
                        "Like This Application", "Share This Application",
                        "More Application", "Web Download App", "Exit"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        VideosMainActivity.this);
                builder.setTitle("Please Select");
                // The dialog can be cancelled, and closing it without a choice leaves everything
                // running.
                builder.setCancelable(true);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setItems(itemList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                // Play in Background opens the home screen instead of finishing.
                                // If the service is still in a state other than END or ERROR, it
                                // is asked for its notification, as in onStop.
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startMain);
                                if (playerService != null
                                        && playerService.getPlayState() != VideosPlayerService.PlayState.END
                                        && playerService.getPlayState() != VideosPlayerService.PlayState.ERROR) {
                                    playerService.setNotificationShown(true);
                                    playerService.updateNotification();
                                }
                                return;
                            // Opens the store details page for the package name that
                            // getPackageNameMoreApp returns.
                            case 1:
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + SessionPrefs.getPackageNameMoreApp(VideosMainActivity.this))));

                                return;

                            // Shares the same store details address as plain text through a system
                            // chooser.
                            case 2:
                                Intent sharingIntent = new Intent(
                                        Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Sharing...");
                                sharingIntent
                                        .putExtra(
                                                Intent.EXTRA_TEXT,
                                                "https://play.google.com/store/apps/details?id="
                                                        + SessionPrefs.getPackageNameMoreApp(VideosMainActivity.this));
                                sharingIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sharingIntent,
                                        "Sharing..."));
                                return;
                            // Opens a store developer page using the id that getPackageNameLikeApp
                            // returns.
                            case 3:
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/developer?id="
                                                + SessionPrefs.getPackageNameLikeApp(VideosMainActivity.this))));
                                return;
                            // Opens the address that AesDecryptor.decrypt2 returns for the
                            // embedded string, through AppUtils.openUrl.
                            case 4:
                                AppUtils.openUrl(
                                        VideosMainActivity.this,
                                        AesDecryptor
                                                .decrypt2("XAtQ9hl/IQBKvseYNxSGmqb4NIAs2j7CCDBckH1QeseFQvHIMClszXvQxQ/E/BFK")
                                );
                                return;
                            case 5:
                                // Exit closes the notification, stops the service and drops the
                                // reference before finishing. This same broadcast also reaches
                                // playerReceiver, which calls finish again.
                                sendBroadcast(new Intent(
                                        "com.search.forplayer.action.NOTIFICATION_CLOSE"));
                                stopService(new Intent(
                                        getApplicationContext(),
                                        VideosPlayerService.class));
                                playerService = null;

                                finish();
                                // Passes the exit on to the ad SDK after finish has been
                                // requested.
                                startAppAd.onBackPressed();
                                return;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();


            } else {

                // Play in background is on and the store flag is off: Web Download App is dropped,
                // so Exit moves to index 4.
                final String[] itemList = {"Play in Background",
                        "Like This Application", "Share This Application",
                        "More Application", "Exit"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        VideosMainActivity.this);
                builder.setTitle("Please Select");
                builder.setCancelable(true);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setItems(itemList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startMain);
                                if (playerService != null
                                        && playerService.getPlayState() != VideosPlayerService.PlayState.END
                                        && playerService.getPlayState() != VideosPlayerService.PlayState.ERROR) {
                                    playerService.setNotificationShown(true);
                                    playerService.updateNotification();
                                }
                                return;
                            case 1:
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + SessionPrefs.getPackageNameMoreApp(VideosMainActivity.this))));
                                return;

                            case 2:
                                Intent sharingIntent = new Intent(
                                        Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Sharing...");
                                sharingIntent
                                        .putExtra(
                                                Intent.EXTRA_TEXT,
                                                "https://play.google.com/store/apps/details?id="
                                                        + SessionPrefs.getPackageNameMoreApp(VideosMainActivity.this));
                                sharingIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sharingIntent,
                                        "Sharing..."));
                                return;
                            case 3:
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/developer?id="
                                                + SessionPrefs.getPackageNameLikeApp(VideosMainActivity.this))));
                                return;
                            case 4:
                                // Same exit sequence as the first branch, at index 4 here.
                                sendBroadcast(new Intent(
                                        "com.search.forplayer.action.NOTIFICATION_CLOSE"));
                                stopService(new Intent(
                                        getApplicationContext(),
                                        VideosPlayerService.class));
                                playerService = null;
                                finish();
                                startAppAd.onBackPressed();
                                return;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            // Play in Background is off, so every action sits one index lower than in the first
            // branch. Exit stays at 4 because Web Download App is still present.
            if (SessionPrefs.getShowStore(VideosMainActivity.this) == 1) {
                final String[] itemList = {
                        "Like This Application", "Share This Application",
                        "More Application", "Web Download App", "Exit"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        VideosMainActivity.this);
                builder.setTitle("Please Select");
                builder.setCancelable(true);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setItems(itemList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                // Index 0 is now the store details page that was index 1 in the
                                // first branch.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + SessionPrefs.getPackageNameMoreApp(VideosMainActivity.this))));

                                return;

                            case 1:
                                Intent sharingIntent = new Intent(
                                        Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Sharing...");
                                sharingIntent
                                        .putExtra(
                                                Intent.EXTRA_TEXT,
                                                "https://play.google.com/store/apps/details?id="
                                                        + SessionPrefs.getPackageNameMoreApp(VideosMainActivity.this));
                                sharingIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sharingIntent,
                                        "Sharing..."));
                                return;
                            case 2:
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/developer?id="
                                                + SessionPrefs.getPackageNameLikeApp(VideosMainActivity.this))));
                                return;
                            case 3:
                                // The embedded address opens at index 3 in this list.
                                AppUtils.openUrl(
                                        VideosMainActivity.this,
                                        AesDecryptor
                                                .decrypt2("XAtQ9hl/IQBKvseYNxSGmqb4NIAs2j7CCDBckH1QeseFQvHIMClszXvQxQ/E/BFK")
                                );
                                return;
                            case 4:
                                sendBroadcast(new Intent(
                                        "com.search.forplayer.action.NOTIFICATION_CLOSE"));
                                stopService(new Intent(
                                        getApplicationContext(),
                                        VideosPlayerService.class));
                                playerService = null;
                                finish();
                                startAppAd.onBackPressed();
                                return;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Neither flag is on: four items, with Exit at index 3.
                final String[] itemList = {
                        "Like This Application", "Share This Application",
                        "More Application", "Exit"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        VideosMainActivity.this);
                builder.setTitle("Please Select");
                builder.setCancelable(true);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setItems(itemList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + SessionPrefs.getPackageNameMoreApp(VideosMainActivity.this))));

                                return;

                            case 1:
                                Intent sharingIntent = new Intent(
                                        Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Sharing...");
                                sharingIntent
                                        .putExtra(
                                                Intent.EXTRA_TEXT,
                                                "https://play.google.com/store/apps/details?id="
                                                        + SessionPrefs.getPackageNameMoreApp(VideosMainActivity.this));
                                sharingIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sharingIntent,
                                        "Sharing..."));
                                return;
                            case 2:
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/developer?id="
                                                + SessionPrefs.getPackageNameLikeApp(VideosMainActivity.this))));
                                return;
                            case 3:
                                // Exit sequence for the smallest menu.
                                sendBroadcast(new Intent(
                                        "com.search.forplayer.action.NOTIFICATION_CLOSE"));
                                stopService(new Intent(
                                        getApplicationContext(),
                                        VideosPlayerService.class));
                                playerService = null;

                                finish();
                                startAppAd.onBackPressed();
                                return;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * isShow only matters when the playing tab is current in landscape. On any other tab, or in
     * portrait, the bar is always shown.
     */
    public void setTabVisible(boolean isShow) {
        if (currentTab == 4 && !isPortrait) {
            if (isShow) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * bindService delivers the binder here later. SERVICE_IS_CONNECTED tells listeners that
     * playerService can now be used.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The framework calls this when the service connection is lost, not on unbindService.
            // Clearing the field makes the null checks skip the service afterwards.
            playerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is the service's own ServiceBinder, which getService
            // unwraps into the service instance.
            playerService = ((VideosPlayerService.ServiceBinder) service).getService();
            if (playerService != null)
                sendBroadcast(new Intent(
                        "com.search.forplayer.action.SERVICE_IS_CONNECTED"));
        }
    };

    /**
     * Only portrait and landscape are handled, and any other orientation value leaves isPortrait
     * as it was. Landscape turns on full screen and hides the tab bar only when the playing tab is
     * current. Portrait turns full screen off and shows the bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            updateScreenMode();
            setTabVisible(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            updateScreenMode();
            setTabVisible(false);
        }
    }

    /**
     * getCurrentFocus can return null when no view has focus. The exception that follows is
     * swallowed, so hiding the keyboard is best effort.
     */
    private void hideKeyboard() {
        try {
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Undoes the setup: closes the notification, stops and unbinds the service, unregisters the
     * receiver and resets both badge counts so the next launch starts at zero.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent(
                "com.search.forplayer.action.NOTIFICATION_CLOSE"));
        stopService(new Intent(getApplicationContext(),
                VideosPlayerService.class));
        // stopService alone does not end a service that is still bound, so the unbind here is
        // needed to let it stop.
        unbindService(playerConnection);
        unregisterReceiver(playerReceiver);
        SessionPrefs.setCountNewFavorite(this, 0);
        SessionPrefs.setCountNewPlaylist(this, 0);
    }

    /**
     * Portrait always leaves full screen and landscape enters it. The two helpers below ignore a
     * request for the mode already applied.
     */
    private void updateScreenMode() {
        if (isPortrait) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /**
     * Acts only after exitFullScreen has set isNotFullScreen. It swaps FLAG_FORCE_NOT_FULLSCREEN
     * for FLAG_FULLSCREEN and clears the field, so repeated calls do nothing.
     */
    private void enterFullScreen() {
        if (isNotFullScreen) {
            Log.e("setNotFullScreen()",
                    "PlayTube------------>Full Screen");
            isNotFullScreen = false;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * The reverse of enterFullScreen: it adds FLAG_FORCE_NOT_FULLSCREEN, clears FLAG_FULLSCREEN
     * and sets the field, so repeated calls do nothing.
     */
    private void exitFullScreen() {
        if (!isNotFullScreen) {
            Log.e("setNotFullScreen()",
                    "PlayTube------------> Not Full Screen");
            isNotFullScreen = true;
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Registered in registerActionReceiver without a handler, so it runs on the main thread and
     * updateCounts can touch views directly.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // NOTIFICATION_CLOSE is matched ignoring case, while the other two actions must match
            // exactly.
            if (action
                    .equalsIgnoreCase("com.search.forplayer.action.NOTIFICATION_CLOSE")) {
                finish();
            } else if (action
                    .equals("com.search.forplayer.action.UPDATE_TEXT_COUNT")) {
                updateCounts();
            } else if (action
                    .equals("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL")) {
                // Starts another background load, whose result is announced by NOTIFY_ALL_VIDEO.
                loadVideoList();
            }
        }
    };
}
