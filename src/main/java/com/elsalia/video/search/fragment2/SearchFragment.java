/*
 * Runs a search screen. Typing fetches keyword suggestions, an empty box shows stored history, and
 * submitting runs a search whose kind (videos, playlists or channels) comes from the checked
 * segment of the radio group. Results of every kind share one ListView, whose adapter is swapped
 * per kind. Scrolling to the end and stopping appends the next page. Three BackgroundTask fields
 * (suggestions or history, search, next page) are each cancelled before being replaced, so a new
 * request supersedes the earlier one of its kind. History is a newest-first list persisted through
 * SessionPrefs, and broadcasts open or close an add-to-playlist screen or redraw the video list.
 */
package com.elsalia.video.search.fragment2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivityNos;
import com.elsalia.video.search.adapter.FilterItem;
import com.elsalia.video.search.adapter.OrderSearchAdapter;
import com.elsalia.video.search.adapter.PlaylistSearchAdapter;
import com.elsalia.video.search.adapter.SuggestionAdapter;
import com.elsalia.video.search.adapter.VideoSearchAdapter;
import com.elsalia.video.search.adapter2.SearchResultAdapter;
import com.elsalia.video.search.entity.MediaInfo;
import com.elsalia.video.search.entity.VideoInfo;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.fragment.AddToPlaylistFragment;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.BackgroundTask;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.widget.SegmentedRadioGroup;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;
import com.elsalia.video.search.youtube.YoutubeVideoParser;
import com.elsalia.video.search.youtube.YoutubeVideoParser.SearchFilter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * One helper instance serves every search and page load; the next-page methods take no query,
     * so the page they continue is whatever this instance tracks from its last search.
     */
    private YoutubeSearchHelper youtubeService;
    private InputMethodManager inputMethodManager;

    /**
     * Adds detail screens into the fragment_root_search container; goBack pops the top one.
     */
    private FragmentTransactionHelper navigator;
    /**
     * The detail and add-to-playlist fragments are kept in fields so onBackPressed and the
     * receiver can test whether one is visible.
     */
    private PlaylistDetailFragment2 playlistFragment;
    private AddToPlaylistFragment addToPlaylistFragment;
    private PlaylistDetailFragment channelFragment;

    /**
     * suggestTask serves both suggestion fetches and history loads, so starting either cancels the
     * other.
     */
    private BackgroundTask suggestTask = null;
    private BackgroundTask searchTask = null;
    private BackgroundTask loadMoreTask = null;

    private SegmentedRadioGroup searchTypeGroup;

    private ListView suggestionList;
    private ListView videoList;

    /**
     * Result and suggestion lists live in fields: each task's doWork writes one, and its
     * onFinished hands it to the matching adapter. They start null and survive a rebuild of the
     * view.
     */
    private List<String> suggestions;
    private List<String> history;
    private List<VideoYoutube> videos;
    private List<MediaInfo> playlists;
    private List<VideoInfo> channels;

    private EditText searchEditText;
    private ImageView clearButton;

    private View noResultLayout;
    private View noSuggestionLayout;

    private SearchResultAdapter videoAdapter;
    private VideoSearchAdapter playlistAdapter;
    private PlaylistSearchAdapter channelAdapter;
    private SuggestionAdapter suggestionAdapter;

    /**
     * Mirrors the search box text. The text watcher compares against it to skip refetching when
     * the text did not change.
     */
    private String query = "";
    /**
     * Derived from the checked segment by updateSearchType. Relevance stands for the videos
     * segment.
     */
    private SearchFilter searchType = SearchFilter.Relevance;
    /**
     * True while the suggestion/history list is shown. It decides whether a list click runs a
     * search or opens a result, and what back does.
     */
    private boolean showSuggestions = true;
    /**
     * Last segment id read by updateSearchType. onCheckedChanged runs before that re-read, so it
     * still holds the previous id and can detect a real switch.
     */
    private int checkedSearchTypeId = R.id.button_videos;
    /**
     * Set once the first search completes and not cleared afterwards; paging on scroll waits for
     * it.
     */
    private boolean hasResults = false;
    private boolean atListEnd = false;
    /**
     * While true, clicks on result rows are ignored.
     */
    private boolean searching = false;
    private ProgressBar progressBar; // Progress bar shown while searching and loading history

    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    private RelativeLayout moreButton;

    private RelativeLayout closeButton;
    private RelativeLayout moreSearchLayout;
    private ListView orderByList, orderByDateList, orderByDurationList;
    private OrderSearchAdapter orderByAdapter, orderByDateAdapter,
            orderByDurationAdapter;
    private List<FilterItem> orderByOptions, dateOptions, durationOptions;
    /**
     * Filter values passed straight to searchVideos. They stay empty until a filter row is tapped,
     * even though index 0 is shown as selected.
     */
    private String orderBy = "", orderByDate = "", orderByDuration = "";

    /**
     * Listens for three actions, registered in registerReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action
                    .equals("com.search.forplayer.action.ADD_TO_PLAYLIST_SEARCH")) {
                VideoYoutube video = intent.getParcelableExtra("video");

                if (video != null) {
                    // Kept in a field so the hide action and onBackPressed can check whether it is
                    // still visible.
                    addToPlaylistFragment = new AddToPlaylistFragment(video);
                    navigator.addFragment(addToPlaylistFragment, true);
                }
            } else if (action
                    .equals("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
                // The hide action pops a screen only when the add-to-playlist fragment is the
                // visible one, so it does not close an unrelated detail screen.
                if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {

                    if (navigator != null) {
                        navigator.goBack();
                    }
                }
            } else if (action
                    .equalsIgnoreCase("com.search.forplayer.action.NOTIFY_ALL_VIDEO")) {
                // Only the video adapter is redrawn; the playlist and channel adapters are not
                // notified.
                videoAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.quyen_fragment_search;
    }

    @Override
    protected void setupViews(View view) {
        // All wiring happens only when the app's package name equals a string decrypted at
        // runtime; otherwise no view, adapter or receiver is set up and the fields stay null.
        if (activity.getPackageName().equals(
                AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            youtubeService = new YoutubeSearchHelper(activity);
            inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            navigator = new FragmentTransactionHelper(getActivity(),
                    R.id.fragment_root_search);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            clearButton = (ImageView) view.findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this);
            noResultLayout = view.findViewById(R.id.layoutNoResult);
            noSuggestionLayout = view
                    .findViewById(R.id.layoutNoSuggestionLocal);

            searchTypeGroup = (SegmentedRadioGroup) view
                    .findViewById(R.id.radioGroup);
            searchTypeGroup.setOnCheckedChangeListener(this);

            // Suggestions list
            suggestionList = (ListView) view
                    .findViewById(R.id.listViewSuggestion);
            suggestionAdapter = new SuggestionAdapter(activity);
            // Adapters receive the lists already held in fields, so after the view is rebuilt the
            // last suggestions and results reappear. On first setup these lists are null.
            suggestionAdapter.setSuggestions(suggestions);
            suggestionList.setAdapter(suggestionAdapter);
            suggestionList.setOnItemClickListener(this);
            suggestionList.setOnItemLongClickListener(this);

            // Video results list
            videoList = (ListView) view.findViewById(R.id.listViewVideo);
            videoAdapter = new SearchResultAdapter(activity);
            videoAdapter.setVideos(videos);
            videoList.setOnItemClickListener(this);

            // The footer is added before any adapter is set on videoList. It counts toward
            // getCount, which is why onItemClick subtracts the footer count.
            addFooter();

            videoList.setOnScrollListener(this);

            playlistAdapter = new VideoSearchAdapter(activity);
            playlistAdapter.setVideos(playlists);

            channelAdapter = new PlaylistSearchAdapter(activity);
            channelAdapter.setPlaylists(channels);

            // If the current search type is Playlists or Channels, we should
            // show such results from last time
            updateSearchType();
            if (searchType == SearchFilter.Playlists) {
                videoList.setAdapter(playlistAdapter);
            } else if (searchType == SearchFilter.Channels) {
                videoList.setAdapter(channelAdapter);
            } else {
                videoList.setAdapter(videoAdapter);
            }
            // Restores whichever list was showing before the view was rebuilt.
            setSuggestionsVisible(showSuggestions);
            initSearchBox(view);

            // History arrives asynchronously; its onFinished calls showHistory, which replaces
            // whatever the suggestion list currently shows.
            loadHistory();

            initFilters(view);

            registerReceiver();
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.search.forplayer.action.ADD_TO_PLAYLIST_SEARCH");
        intentFilter
                .addAction("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        intentFilter.addAction("com.search.forplayer.action.NOTIFY_ALL_VIDEO");

        // From Android 13 the export flag can be passed, and RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    View footerView;

    /**
     * Ensures addFooter adds at most one footer for the life of this fragment instance.
     */
    private boolean footerAdded = false;

    /**
     * Redraws the list, scrolls it back to the top, shows or hides it, and records the state that
     * onItemClick and onBackPressed read.
     */
    private void setSuggestionsVisible(boolean visible) {
        suggestionAdapter.notifyDataSetChanged();
        suggestionList.setSelection(0);
        suggestionList.setVisibility(visible ? View.VISIBLE : View.GONE);
        showSuggestions = visible;
    }

    private void initSearchBox(View view) {
        searchEditText = (EditText) view.findViewById(R.id.editText);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = s.toString();
                // onItemClick sets query before calling setText, so the text it writes equals
                // query here and no suggestion fetch starts for a clicked entry.
                if (!query.equals(text)) {
                    query = s.toString();
                    if (!TextUtils.isEmpty(query.trim())) {
                        loadSuggestions(query);
                    } else {
                        showHistory();
                    }
                }
                // This check runs on every change, so text made only of spaces also brings back
                // the history list even when the query did not change, and fetches no suggestions.
                if (TextUtils.isEmpty(text.trim())) {
                    showHistory();
                } else {
                    noSuggestionLayout.setVisibility(View.GONE);
                }

                // The clear button appears for any non-empty text, including spaces only.
                if (TextUtils.isEmpty(text)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Text made only of spaces passes this check, but search() starts no task once
                    // the query is trimmed.
                    query = searchEditText.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        search();
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    /**
     * Cancels a pending suggestion fetch so it cannot reopen the suggestion list over the results,
     * then shows the spinner and starts the search for the current query and segment.
     */
    private void search() {
        if (suggestTask != null) {
            suggestTask.cancel();
        }
        searching = true;

        hideKeyboard();

        noResultLayout.setVisibility(View.GONE);

        if (searchTask != null) {
            searchTask.cancel();
        }
        // A next-page load of the last search would append to the new results.
        if (loadMoreTask != null) {
            loadMoreTask.cancel();
        }
        if (!TextUtils.isEmpty(query.trim())) {

            progressBar.setVisibility(View.VISIBLE);
            // The segment is read before the task starts, so doWork queries the kind checked when
            // the search was submitted.
            updateSearchType();
            searchTask = new BackgroundTask(activity) {

                @Override
                protected void doWork() {
                    // Only the list for the chosen kind is replaced; the other two keep their last
                    // results.
                    if (searchType == SearchFilter.Playlists) {
                        playlists = youtubeService.searchPlaylists(query);
                    } else if (searchType == SearchFilter.Channels) {
                        channels = youtubeService.searchChannels(query);
                    } else {
                        videos = youtubeService.searchVideos(query, orderBy,
                                orderByDate, orderByDuration);
                    }
                }

                @Override
                protected void onFinished() {
                    // The adapter is swapped onto the shared ListView before it receives the new
                    // data, so switching segments switches what the list shows.
                    if (searchType == SearchFilter.Playlists) {
                        videoList.setAdapter(playlistAdapter);
                        playlistAdapter.setVideos(playlists);
                    } else if (searchType == SearchFilter.Channels) {
                        videoList.setAdapter(channelAdapter);
                        channelAdapter.setPlaylists(channels);
                    } else {
                        videoList.setAdapter(videoAdapter);
                        videoAdapter.setVideos(videos);

                    }
                    // Records the query, reveals the results by hiding the suggestion list,
                    // enables paging, and ends the searching state.
                    saveHistory();
                    setSuggestionsVisible(false);
                    hasResults = true;

                    searching = false;
                    progressBar.setVisibility(View.GONE);
                }
            };
            searchTask.start();
        }
    }

    private void updateSearchType() {
        // A checked id that matches no case, such as -1 when nothing is checked, leaves searchType
        // unchanged.
        checkedSearchTypeId = searchTypeGroup.getCheckedRadioButtonId();
        switch (checkedSearchTypeId) {
            case R.id.button_videos:
                searchType = SearchFilter.Relevance;
                break;
            case R.id.button_playlists:
                searchType = SearchFilter.Playlists;
                break;
            case R.id.button_channels:
                searchType = SearchFilter.Channels;
                break;
        }
    }

    private void hideKeyboard() {
        // When no view has focus, getCurrentFocus returns null; the resulting exception is caught
        // and ignored, so the call does nothing.
        try {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    private void loadSuggestions(final String keyword) {
        // Typing cancels a running search as well as the previous suggestion fetch, so only the
        // newest keyword's results arrive; the search's spinner and searching flag end with it.
        if (searchTask != null) {
            searchTask.cancel();
            searching = false;
            progressBar.setVisibility(View.GONE);
        }
        if (suggestTask != null) {
            suggestTask.cancel();
        }

        suggestTask = new BackgroundTask(activity) {
            @Override
            protected void doWork() {
                // Overwrites the shared suggestions field, which onSuggestionsLoaded then hands to
                // the adapter.
                suggestions = YoutubeVideoParser.fetchSuggestions(keyword);
            }

            @Override
            protected void onFinished() {
                onSuggestionsLoaded();
            }
        };
        suggestTask.start();
    }

    private void onSuggestionsLoaded() {
        // If the box was cleared, or left only spaces, while suggestions were loading, stored
        // history is shown instead of stale suggestions.
        if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
            suggestionAdapter.setSuggestions(suggestions);
            setSuggestionsVisible(true);
            // A null or empty result shows the no-result layout under the emptied suggestion list.
            if (suggestions != null && suggestions.size() > 0) {
                noResultLayout.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
            }
        } else {
            loadHistory();
        }
    }

    /**
     * Clears the spinner left by loadHistory or a cancelled task and points the suggestion list at
     * history. An empty history shows the no-suggestion layout and hides the no-result layout.
     */
    private void showHistory() {
        progressBar.setVisibility(View.GONE);
        suggestionAdapter.setSuggestions(history);
        setSuggestionsVisible(true);
        if (history != null && history.size() > 0) {
            noSuggestionLayout.setVisibility(View.GONE);
        } else {
            noSuggestionLayout.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        }
    }

    private void loadHistory() {
        // Cancels any running suggestion fetch, so its results cannot replace the history being
        // loaded.
        if (suggestTask != null) {
            suggestTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        suggestTask = new BackgroundTask(activity) {
            @Override
            protected void doWork() {
                history = SessionPrefs.loadSuggestions(activity);
            }

            @Override
            protected void onFinished() {
                showHistory();
            }
        };
        suggestTask.start();
    }

    /**
     * The filter button is shown only on the videos segment, since the filters only reach
     * searchVideos. Example: with query "cats" and the videos segment stored, checking playlists
     * gives different ids, so the query is saved and searched again as playlists. With an empty
     * query only the button changes, and the next search reads the new segment.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.button_videos) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        if (checkedSearchTypeId != checkedId && !TextUtils.isEmpty(query)) {
            // search() saves again when it finishes; the second save adds nothing because
            // saveHistory skips a query equal to the list head.
            saveHistory();
            search();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        if (showSuggestions) { // Show search results for the item clicked
            // The clicked row is a history or suggestion string; query is assigned before setText
            // so the watcher does not fetch suggestions for it.
            query = (String) parent.getItemAtPosition(position);
            searchEditText.setText(query);
            search();
        } else if (!searching) {
            // Example: 20 results plus one footer give a count of 21. Positions 0 to 19 open an
            // item, and position 20, the footer, is ignored.
            int footerViewsCount = videoList.getFooterViewsCount();

            if (position < parent.getCount() - footerViewsCount) {
                // The kind is re-read from the checked segment, and it decides how the clicked row
                // is cast.
                updateSearchType();
                if (searchType == SearchFilter.Playlists) {
                    MediaInfo playlist = (MediaInfo) parent
                            .getItemAtPosition(position);

                    if (playlist != null) {

                        playlistFragment = new PlaylistDetailFragment2(playlist);

                        navigator.addFragment(playlistFragment, true);

                    }

                } else if (searchType == SearchFilter.Channels) {

                    VideoInfo channel = (VideoInfo) parent
                            .getItemAtPosition(position);

                    if (channel != null) {
                        channelFragment = new PlaylistDetailFragment(channel);
                        navigator.addFragment(channelFragment, true);
                    }

                } else {

                    // Copies every loaded video except the footer. The broadcast carries this list
                    // with the clicked position, then the activity switches to tab index 4.
                    ArrayList<VideoYoutube> list = new ArrayList<VideoYoutube>();
                    for (int i = 0; i < parent.getCount() - footerViewsCount; ++i) {
                        list.add((VideoYoutube) parent.getItemAtPosition(i));
                    }

                    Intent intent = new Intent(
                            "com.search.forplayer.action.SET_LIST");
                    intent.putParcelableArrayListExtra("list", list);
                    intent.putExtra("pos", position);
                    activity.sendBroadcast(intent);

                    ((VideosMainActivityNos) activity).selectTab(4);

                }
            }
        }
    }

    /**
     * Inserts the query at the head unless it is empty or already the head. Only the head is
     * compared: history [dogs, cats] with query cats becomes [cats, dogs, cats].
     */
    private void saveHistory() {
        // Then save this new suggestion
        if (history == null) {
            history = new ArrayList<String>();
        }
        if (history.size() > 0) {
            if (!query.equals(history.get(0))) {
                // We add to index = 0
                if (!query.isEmpty()) {
                    history.add(0, query);
                    suggestionAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (!query.isEmpty()) {
                history.add(0, query);
                suggestionAdapter.notifyDataSetChanged();
            }
        }
        // The list is persisted on every call, even when nothing was inserted.
        SessionPrefs.saveSuggestions(activity, history);
    }

    /**
     * An open detail or add-to-playlist screen is popped and false returned. With the suggestion
     * list showing, nothing changes and true is returned. Otherwise the box is cleared, which
     * makes the text watcher show history, and false is returned.
     */
    public boolean onBackPressed() {

        if (playlistFragment != null && playlistFragment.isVisible()
                || channelFragment != null && channelFragment.isVisible()
                || addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {
            navigator.goBack();
        } else if (showSuggestions) {
            return true;
        } else {
            searchEditText.setText("");
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first visible 15, 6 visible, 21 total gives 15 + 6 = 21, so the end is reached.
        // An empty list also counts as at the end (0 + 0 = 0).
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            atListEnd = true;
        } else {
            atListEnd = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging waits for the scroll to stop at the end, so a fling past the end requests one
        // page, not one per scroll callback.
        if (hasResults && scrollState == SCROLL_STATE_IDLE && atListEnd) {
            loadMore();
        }
    }

    private void loadMore() {
        Log.e("loadMoreResults()", "PlayTube------------>loadMoreResults");
        hideKeyboard();

        // A pending page request is cancelled so the same page is not appended twice.
        if (loadMoreTask != null) {
            loadMoreTask.cancel();
        }
        if (!TextUtils.isEmpty(query)) {
            // The kind is re-read here, so the next page is fetched for the segment checked now.
            updateSearchType();
            loadMoreTask = new BackgroundTask(activity) {
                // Results are held in the task itself, so each task appends only what its own
                // doWork fetched.
                List<MediaInfo> playlistResults = null;
                List<VideoYoutube> videoResults = null;
                List<VideoInfo> channelResults = null;

                @Override
                protected void doWork() {

                    if (searchType == SearchFilter.Playlists) {
                        playlistResults = youtubeService.loadNextPlaylistsPage();
                    } else if (searchType == SearchFilter.Channels) {
                        channelResults = youtubeService.loadNextChannelsPage();
                    } else {
                        videoResults = youtubeService.loadNextSearchPage();
                    }
                }

                @Override
                protected void onFinished() {
                    if (searchType == SearchFilter.Playlists) {
                        // Append rather than replace, so earlier pages stay in the list.
                        playlistAdapter.appendVideos(playlistResults);
                    } else if (searchType == SearchFilter.Channels) {
                        channelAdapter.appendPlaylists(channelResults);
                    } else {
                        videoAdapter.appendVideos(videoResults);
                    }

                }
            };

            loadMoreTask.start();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in setupViews.
        activity.unregisterReceiver(receiver);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Long press acts only when the box is empty, which is when the list shows history, so the
        // position indexes the history list. Returning true consumes the press.
        boolean isEmpty = TextUtils.isEmpty(searchEditText.getText().toString()
                .trim());
        if (isEmpty) {
            showDeleteDialog(position);
            return true;
        }
        return false;
    }

    private void showDeleteDialog(final int position) {

        // The item order matches the which values 0 and 1 handled below.
        String[] items = {"Delete keyword", "Delete all keywords"};

        dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setTitle(history.get(position));

        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);

        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        deleteKeyword(position);
                        break;

                    case 1:
                        clearHistory();
                        break;

                    default:
                        break;
                }
            }
        });

        // A dialog still showing is dismissed first, so only one delete dialog is on screen at a
        // time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Removes one entry, persists the shortened list, and redraws the history view.
     */
    private void deleteKeyword(int index) {
        if (history.size() > 0) {
            history.remove(index);
            SessionPrefs.saveSuggestions(activity, history);
            showHistory();
        }
    }

    /**
     * Empties and persists the list; showHistory then shows the no-suggestion layout.
     */
    private void clearHistory() {
        if (history.size() > 0) {
            history.clear();
            SessionPrefs.saveSuggestions(activity, history);
            showHistory();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClear:
                // Clearing the text fires the watcher, which sets query to "" and shows history.
                searchEditText.setText("");
                break;

            case R.id.btnMore:
                showMoreSearch();
                break;

            case R.id.btnClose:
                hideMoreSearch();
                break;

            default:
                break;
        }
    }

    private void initFilters(View view) {
        // Each FilterItem pairs a label with the value passed to searchVideos; "All" for duration
        // passes an empty value.
        orderByOptions = new ArrayList<FilterItem>();
        orderByOptions.add(new FilterItem("Relevance", "relevance"));
        orderByOptions.add(new FilterItem("Publish Date", "date"));
        orderByOptions.add(new FilterItem("View Count", "viewCount"));
        orderByOptions.add(new FilterItem("Rating", "rating"));

        dateOptions = new ArrayList<FilterItem>();
        dateOptions.add(new FilterItem("All Time", "all"));
        dateOptions.add(new FilterItem("Today", "today"));
        dateOptions.add(new FilterItem("This Week", "week"));
        dateOptions.add(new FilterItem("This Month", "month"));

        durationOptions = new ArrayList<FilterItem>();
        durationOptions.add(new FilterItem("All", ""));
        durationOptions.add(new FilterItem("<4 minutes", "short"));
        durationOptions.add(new FilterItem("4~20 minutes", "medium"));
        durationOptions.add(new FilterItem(">20 minutes", "long"));

        orderByList = (ListView) view.findViewById(R.id.listviewOrderBy);
        orderByDateList = (ListView) view
                .findViewById(R.id.listviewOrderByDate);
        orderByDurationList = (ListView) view
                .findViewById(R.id.listviewOrderByDuration);

        moreButton = (RelativeLayout) view.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);

        closeButton = (RelativeLayout) view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        moreSearchLayout = (RelativeLayout) view
                .findViewById(R.id.layoutMoreSearch);
        moreSearchLayout.setVisibility(View.GONE);

        orderByAdapter = new OrderSearchAdapter(activity);
        orderByDateAdapter = new OrderSearchAdapter(activity);
        orderByDurationAdapter = new OrderSearchAdapter(activity);

        // Row 0 of each filter list is marked selected to match the defaults.
        orderByAdapter.setItems(orderByOptions);
        orderByAdapter.setSelectedIndex(0);

        orderByDateAdapter.setItems(dateOptions);
        orderByDateAdapter.setSelectedIndex(0);

        orderByDurationAdapter.setItems(durationOptions);
        orderByDurationAdapter.setSelectedIndex(0);

        orderByList.setAdapter(orderByAdapter);
        orderByDateList.setAdapter(orderByDateAdapter);
        orderByDurationList.setAdapter(orderByDurationAdapter);

        AppUtils.setListViewHeight(orderByList);
        AppUtils.setListViewHeight(orderByDateList);
        AppUtils.setListViewHeight(orderByDurationList);

        orderByList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        orderByAdapter.setSelectedIndex(position);

                        // The value takes effect on the next search, for example when the filter
                        // panel is closed.
                        orderBy = orderByAdapter.getItemAt(position).getValue();
                    }
                });

        orderByDateList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        orderByDateAdapter.setSelectedIndex(position);
                        orderByDate = orderByDateAdapter.getItemAt(position).getValue();
                    }
                });

        orderByDurationList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        orderByDurationAdapter.setSelectedIndex(position);
                        orderByDuration = orderByDurationAdapter.getItemAt(position)
                                .getValue();
                    }
                });

    }

    private void showMoreSearch() {
        moreSearchLayout.setVisibility(View.VISIBLE);
    }

    private void hideMoreSearch() {
        moreSearchLayout.setVisibility(View.GONE);
        // Runs the current query again with the filter values chosen in the panel.
        search();
    }

    private void addFooter() {
        if (!footerAdded) {
            // Inflated with no parent, so the footer's layout parameters are not taken from the
            // list.
            footerView = LayoutInflater.from(activity).inflate(
                    R.layout.quyen_layout_footer, null);
            videoList.addFooterView(footerView);
            footerAdded = true;
        }
    }
}
