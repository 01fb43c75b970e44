/*
 * Search screen that turns typed text into suggestions, saved history and search results for
 * videos, playlists or channels. Typing fetches suggestions in a BackgroundTask, or shows saved
 * history when the text is blank. Submitting, picking a row, switching segment or closing the
 * filter panel runs performSearch, whose results fill listVideo through the adapter matching the
 * checked segment. Scrolling to the bottom appends further pages. Each of the three task fields is
 * cancelled before it is replaced, so at most one task per field is live. setupViews must run
 * first, since every other method uses the views and helpers it creates.
 */
package com.elsalia.video.search.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivity;
import com.elsalia.video.search.VideosPlayerService;
import com.elsalia.video.search.adapter.FilterItem;
import com.elsalia.video.search.adapter.OrderSearchAdapter;
import com.elsalia.video.search.adapter.PlaylistSearchAdapter;
import com.elsalia.video.search.adapter.SearchVideoAdapter;
import com.elsalia.video.search.adapter.SuggestionAdapter;
import com.elsalia.video.search.adapter.VideoSearchAdapter;
import com.elsalia.video.search.entity.MediaInfo;
import com.elsalia.video.search.entity.VideoInfo;
import com.elsalia.video.search.entity.VideoYoutube;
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

/**
 * The fragment is its own listener for the clear, filter and close buttons, the segment group,
 * listVideo's scrolling, and item clicks on both lists.
 */
public class SearchFragment extends BaseFragment implements OnClickListener, OnScrollListener, OnItemClickListener, OnItemLongClickListener, OnCheckedChangeListener
{
	private PlaylistDetailFragment2 playlistFragment;
	private PlaylistDetailFragment channelFragment;
	private AddToPlaylistFragment addToPlaylistFragment;
	/**
	 * Opens detail and add-to-playlist screens inside fragment_root_search and pops them on back.
	 */
	private FragmentTransactionHelper contentNavigator;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private YoutubeSearchHelper searchApi;
	
	private RelativeLayout btnMore, btnClose;
	private RelativeLayout layoutMoreSearch;
	private ListView listviewOrderBy, listviewOrderByDate, listviewOrderByDuration;
	private List<FilterItem> itemsOrderBy, itemsDate, itemsDuration;
	private OrderSearchAdapter orderSearchAdapter, dateAdapter, durationAdapter;
	private InputMethodManager inputMgr;
	
	private SegmentedRadioGroup segmented;
	private ListView listSuggestion, listVideo;
	private SearchVideoAdapter adapterVideo;
	private VideoSearchAdapter adapterPlaylist;
	private PlaylistSearchAdapter adapterChannel;
	private SuggestionAdapter adapterSuggestion;
	private List<String> suggestions, searchHistory;
	private List<VideoYoutube> videos;
	private List<MediaInfo> playlists;
	private List<VideoInfo> channels;
	private EditText editTextSearch;
	private ImageView btnClearSearch;
	private View layoutNoResult, layoutNoSuggestion;
	private ProgressBar loadingProgress;
	/**
	 * One pending suggestion or history load; loadSuggestions and loadSearchHistory share this
	 * slot, so starting either cancels the other.
	 */
	private BackgroundTask suggestTask = null;
	private BackgroundTask searchTask = null;
	private BackgroundTask loadMoreTask = null;
	/**
	 * Current query; written by the text watcher, the IME search action and suggestion taps, and
	 * read by every search and save.
	 */
	private String searchString = "";
	private SearchFilter searchType = SearchFilter.Relevance;
	/**
	 * True while listSuggestion is showing; tells onItemClick and handleBackPress which list the
	 * user is acting on.
	 */
	private boolean isSuggestion = true;
	/**
	 * The segment id recorded at the last updateSearchType; onCheckedChanged compares the new id
	 * against it to detect a real switch.
	 */
	private int currentChecked = R.id.button_videos;
	/**
	 * Becomes true after the first finished search and enables next-page loading.
	 */
	private boolean hasResults = false;
	private boolean isAtBottom = false;
	/**
	 * True from the start of performSearch until its results arrive; result taps are ignored
	 * meanwhile.
	 */
	private boolean searching = false;
	
	private BroadcastReceiver searchReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Adding a video opens AddToPlaylistFragment over the search content; an intent
			// without a "video" extra is ignored.
			if (action.equals("com.search.forplayer.action.ADD_TO_PLAYLIST_SEARCH"))
			{
				VideoYoutube video = (VideoYoutube) intent.getParcelableExtra("video");
				if (video != null)
				{
					addToPlaylistFragment = new AddToPlaylistFragment(video);
					contentNavigator.addFragment(addToPlaylistFragment, true);
				}
			}
			else if (action.equals("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE"))
			{
				// Back is only sent while the add-to-playlist screen is visible, so this broadcast
				// never pops another screen.
				if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible() && contentNavigator != null)
				{
					contentNavigator.goBack();
				}
			}
			else if (action.equalsIgnoreCase("com.search.forplayer.action.NOTIFY_ALL_VIDEO"))
			{
				adapterVideo.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void setupViews(View rootView)
	{
		// Every view, adapter and listener is set up only when the activity's package name equals
		// the decrypted string; otherwise the fragment is left without them.
		if(activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA=")))
		{
			searchApi = new YoutubeSearchHelper(activity);
			inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			contentNavigator = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_search);
			loadingProgress = (ProgressBar) rootView.findViewById(R.id.progressBar);
			btnClearSearch = (ImageView) rootView.findViewById(R.id.btnClear);
			btnClearSearch.setOnClickListener(this);
			layoutNoResult = rootView.findViewById(R.id.layoutNoResult);
			layoutNoSuggestion = rootView.findViewById(R.id.layoutNoSuggestionLocal);
			segmented = (SegmentedRadioGroup)rootView.findViewById(R.id.radioGroup);
			segmented.setOnCheckedChangeListener(this);
			listSuggestion = (ListView) rootView.findViewById(R.id.listViewSuggestion);
	
			adapterSuggestion = new SuggestionAdapter(activity);
			// The adapters receive whatever lists the fields hold now, which is null before the
			// first fetch.
			adapterSuggestion.setSuggestions(suggestions);
			listSuggestion.setAdapter(adapterSuggestion);
			listSuggestion.setOnItemClickListener(this);
			listSuggestion.setOnItemLongClickListener(this);

			listVideo = (ListView) rootView.findViewById(R.id.listViewVideo);

			adapterVideo = new SearchVideoAdapter(activity);
			adapterVideo.setVideos(videos);

			listVideo.setOnItemClickListener(this);

			View footerView = LayoutInflater.from(activity).inflate(R.layout.quyen_layout_footer, null);
			// The footer is the last row of listVideo, which is why onItemClick subtracts
			// getFooterViewsCount before treating a position as a result.
			listVideo.addFooterView(footerView);
			listVideo.setOnScrollListener(this);

			adapterPlaylist = new VideoSearchAdapter(activity);
			adapterPlaylist.setVideos(playlists);

			adapterChannel = new PlaylistSearchAdapter(activity);
			adapterChannel.setPlaylists(channels);
			
			// Reading the checked segment first makes the adapter chosen below match it.
			updateSearchType();
			
			if (searchType == SearchFilter.Playlists)
			{
				listVideo.setAdapter(adapterPlaylist);
			}
			else if (searchType == SearchFilter.Channels)
			{
				listVideo.setAdapter(adapterChannel);
			}
			else
			{
				listVideo.setAdapter(adapterVideo);
			}
			
			// The order matters: the suggestion list exists before the text watcher can fire, and
			// initFilters creates btnMore, which onCheckedChanged uses.
			setSuggestionsVisible(isSuggestion);
			initSearchInput(rootView);
			loadSearchHistory();
			initFilters(rootView);
			
			registerSearchReceiver();
		}
	}
	
	private void registerSearchReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.search.forplayer.action.ADD_TO_PLAYLIST_SEARCH");
		intentFilter.addAction("com.search.forplayer.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
		intentFilter.addAction("com.search.forplayer.action.NOTIFY_ALL_VIDEO");
		
		activity.registerReceiver(searchReceiver, intentFilter);
	}

	/**
	 * Refreshes the shared suggestion adapter, scrolls to its first row and records the visibility
	 * in isSuggestion.
	 */
	private void setSuggestionsVisible(boolean visible)
	{
		adapterSuggestion.notifyDataSetChanged();
		listSuggestion.setSelection(0);
	
		if (visible)
		{
			listSuggestion.setVisibility(View.VISIBLE);
		}
		else
		{
			listSuggestion.setVisibility(View.GONE);
		}
		isSuggestion = visible;
	}

	private void initSearchInput(View rootView)
	{
		editTextSearch = (EditText) rootView.findViewById(R.id.editText);
		editTextSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String text = s.toString();
				
				// Only a real change updates searchString. onItemClick sets searchString before
				// calling setText with the same value, so that setText fetches no suggestions and
				// the search it starts is not cancelled by loadSuggestions.
				if (!searchString.equals(text))
				{
					searchString = s.toString();
					
					if (!TextUtils.isEmpty(searchString.trim()))
					{
						loadSuggestions(searchString);
					}
					else
					{
						showSearchHistory();
					}
				}
				// Whitespace-only text shows history and fetches no suggestions.
				if (TextUtils.isEmpty(text.trim()))
				{
					showSearchHistory();
				}
				else
				{
					layoutNoSuggestion.setVisibility(View.GONE);
				}
				// The clear button is hidden only for truly empty text; a field of spaces still
				// shows it.
				if (TextUtils.isEmpty(text))
				{
					btnClearSearch.setVisibility(View.GONE);
				}
				else
				{
					btnClearSearch.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	
		editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// A spaces-only query passes the check below; performSearch then cancels
					// running tasks and hides the keyboard but starts no search. Returning false
					// leaves the editor's default action handling in place.
					searchString = editTextSearch.getText().toString();
					if (!TextUtils.isEmpty(searchString))
					{
						performSearch();
					}
					return false;
				}
				return false;
			}
		});
	}

	private void performSearch()
	{
		// Cancelling the suggestion fetch keeps late suggestions from reopening the list over new
		// results.
		if (suggestTask != null)
		{
			suggestTask.cancel();
		}
		
		searching = true;
		hideKeyboard();
		layoutNoResult.setVisibility(View.GONE);
	
		// Cancel any running task, and a next-page load of the last search.
		if (searchTask != null)
		{
			searchTask.cancel();
		}
		if (loadMoreTask != null)
		{
			loadMoreTask.cancel();
		}
	
		// Start the new search and activate loading progress.
		if (!TextUtils.isEmpty(searchString.trim()))
		{
			loadingProgress.setVisibility(View.VISIBLE);
			// Reading the segment here decides which API doWork calls and which adapter onFinished
			// installs.
			updateSearchType();
	
			searchTask = new BackgroundTask(activity)
			{
				@Override
				protected void doWork()
				{
					if (searchType == SearchFilter.Playlists)
					{
						playlists = searchApi.searchPlaylists(searchString);
					}
					else if (searchType == SearchFilter.Channels)
					{
						channels = searchApi.searchChannels(searchString);
					}
					else
					{
						// Video searches alone take the three filter values chosen in the filter
						// panel.
						videos = searchApi.searchVideos(searchString, orderBy, publishedAfter, videoDuration);
					}
				}
		
				@Override
				protected void onFinished()
				{
					// The adapter is swapped before data is set, so the list always shows the
					// adapter whose type matches the data just fetched.
					if (searchType == SearchFilter.Playlists)
					{
						listVideo.setAdapter(adapterPlaylist);
						adapterPlaylist.setVideos(playlists);
					}
					else if (searchType == SearchFilter.Channels)
					{
						listVideo.setAdapter(adapterChannel);
						adapterChannel.setPlaylists(channels);
					}
					else
					{
						listVideo.setAdapter(adapterVideo);
						adapterVideo.setVideos(videos);
					}
						
					// Saving adds the query to history, hiding suggestions lets result taps reach
					// the result branch of onItemClick, and hasResults enables next-page loading.
					saveSearchHistory();
					setSuggestionsVisible(false);
					hasResults = true;
					searching = false;
					loadingProgress.setVisibility(View.GONE);
				}
			};
			searchTask.start();
		}
	}
	
	/**
	 * Ids outside the three segments leave searchType unchanged.
	 */
	private void updateSearchType()
	{
		// Recording the id here is what lets onCheckedChanged see a change: it is called with the
		// new id while currentChecked still holds the previous one.
		currentChecked = segmented.getCheckedRadioButtonId();
		switch (currentChecked)
		{
			case R.id.button_videos:
				// The videos segment maps to Relevance, which performSearch and loadMoreResults
				// treat as a video search.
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
	
	private void hideKeyboard()
	{
		try
		{
			if (inputMgr.isActive())
			{
				// getCurrentFocus returns null when nothing has focus; the resulting exception is
				// swallowed so hiding the keyboard never stops a search or page load.
				inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	private void loadSuggestions(final String text)
	{
		// Typing supersedes a pending search, so its results never replace the suggestion list;
		// its spinner and its block on result taps end with it.
		if (searchTask != null)
		{
			searchTask.cancel();
			searching = false;
			loadingProgress.setVisibility(View.GONE);
		}
		
		if (suggestTask != null)
		{
			// Only the latest text's fetch survives, so typing "ca" then "cat" shows only the
			// suggestions for "cat".
			suggestTask.cancel();
		}
	
		suggestTask = new BackgroundTask(activity)
		{
			@Override
			protected void doWork()
			{
				// Runs off the UI thread and writes the shared suggestions field that
				// showSuggestionResults then displays.
				suggestions = YoutubeVideoParser.fetchSuggestions(text);
			}
	
			@Override
			protected void onFinished()
			{
				showSuggestionResults();
			}
		};
		suggestTask.start();
	}
	
	private void showSuggestionResults()
	{
		// The text may have been cleared, or left only spaces, while suggestions were fetched. In
		// that case history is reloaded instead of showing stale suggestions.
		if (!TextUtils.isEmpty(editTextSearch.getText().toString().trim()))
		{
			adapterSuggestion.setSuggestions(suggestions);
			setSuggestionsVisible(true);
			
			// A null or empty suggestion list shows the no-result view instead.
			if (suggestions != null && suggestions.size() > 0)
			{
				layoutNoResult.setVisibility(View.GONE);
			}
			else
			{
				layoutNoResult.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			loadSearchHistory();		
		}
	}

	/**
	 * History and suggestions share one adapter, so a tap on either is handled by onItemClick as a
	 * query to search.
	 */
	private void showSearchHistory()
	{
		// Clears the spinner that loadSearchHistory shows while reading.
		loadingProgress.setVisibility(View.GONE);
		adapterSuggestion.setSuggestions(searchHistory);
		setSuggestionsVisible(true);
		if (searchHistory != null && searchHistory.size() > 0)
		{
			layoutNoSuggestion.setVisibility(View.GONE);
		}
		else
		{
			layoutNoSuggestion.setVisibility(View.VISIBLE);
			// With no history the no-suggestion view is shown and the no-result view is hidden, so
			// both are never visible together.
			layoutNoResult.setVisibility(View.GONE);
		}
	}

	private void loadSearchHistory()
	{
		if (suggestTask != null)
		{
			suggestTask.cancel();
		}
		// The spinner stays up until showSearchHistory runs from onFinished.
		loadingProgress.setVisibility(View.VISIBLE);
		
		suggestTask = new BackgroundTask(activity)
		{
			@Override
			protected void doWork()
			{
				searchHistory = SessionPrefs.loadSuggestions(activity);
			}
	
			@Override
			protected void onFinished()
			{
				showSearchHistory();
			}
		};
		suggestTask.start();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.quyen_fragment_search;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// The filter button is offered only for videos, since only video searches use the filter
		// values.
		if (checkedId == R.id.button_videos)
		{
			btnMore.setVisibility(View.VISIBLE);
		}
		else
		{
			btnMore.setVisibility(View.GONE);
		}
	
		// Example: with "cats" typed, switching from videos to playlists sees currentChecked as
		// videos, saves the query and runs a playlist search; performSearch then records playlists
		// as currentChecked.
		if (currentChecked != checkedId && !TextUtils.isEmpty(searchString))
		{
			saveSearchHistory();
			performSearch();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (isSuggestion)
		{
			searchString = (String) parent.getItemAtPosition(position);
			editTextSearch.setText(searchString);
			performSearch();
		}
		else if (!searching)
		{
			int footerView = listVideo.getFooterViewsCount();
			// With 20 results and one footer, getCount is 21, so a tap at position 20, the footer,
			// is ignored.
			if (position < parent.getCount() - footerView)
			{
				// The checked segment decides the item type; it matches the installed adapter as
				// long as the segment has not changed since the last search finished.
				updateSearchType();
				if (searchType == SearchFilter.Playlists)
				{
					MediaInfo playlistDetail = (MediaInfo) parent.getItemAtPosition(position);
				
					if (playlistDetail != null)
					{
						playlistFragment = new PlaylistDetailFragment2(playlistDetail);
						contentNavigator.addFragment(playlistFragment, true);
					}
				}
				else if (searchType == SearchFilter.Channels)
				{
					VideoInfo channelDetail = (VideoInfo) parent.getItemAtPosition(position);

					if(channelDetail != null)
					{
						channelFragment = new PlaylistDetailFragment(channelDetail);
						contentNavigator.addFragment(channelFragment, true);
					}
				}
				else
				{
					if (getPlayerService() != null)
					{
						// Every result row except the footer goes to the player together with the
						// tapped index, so playback starts at that video and can continue through
						// the rest.
						ArrayList<VideoYoutube> result = new ArrayList<VideoYoutube>();
						for (int i = 0; i < parent.getCount() - footerView; i++)
						{
							VideoYoutube video = (VideoYoutube) parent.getItemAtPosition(i);
							result.add(video);
						}
						getPlayerService().setPlaylist(result, position);

						((VideosMainActivity) activity).selectTab(4);
					}
					else
					{
						Log.e("onItemClick()", "PlayTube------------> getService() == null");
					}
				}
			}
		}
	}
	
	private void saveSearchHistory()
	{
		if (searchHistory == null)
		{
			searchHistory = new ArrayList<String>();
		}
	
		// Newest queries go first. A query equal to the head entry is not added again, but one
		// found further down is added again at the head; empty queries are never stored.
		if (searchHistory.size() > 0)
		{
			if (!searchString.equals(searchHistory.get(0)) && !searchString.isEmpty())
			{
				searchHistory.add(0, searchString);
				adapterSuggestion.notifyDataSetChanged();
			}
		}
		else
		{
			if (!searchString.isEmpty())
			{
				searchHistory.add(0, searchString);
				adapterSuggestion.notifyDataSetChanged();
			}
		}
	
		// The whole list is written back on every call, even when nothing was added.
		SessionPrefs.saveSuggestions(activity, searchHistory);
	}
	
	/**
	 * Handles the back button. Closes an open detail fragment if there is one;
	 * otherwise clears the search text while results are shown.
	 * 
	 * @return True if the suggestion list is showing and nothing was closed.
	 */
	public boolean handleBackPress()
	{
		boolean handled = false;
		if (playlistFragment != null && playlistFragment.isVisible() || (channelFragment != null && channelFragment.isVisible()) || (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()))
		{
			contentNavigator.goBack();
		}
		else if (isSuggestion)
		{
			handled = true;
		}
		else
		{
			// Clearing the text runs the text watcher, which shows history again and sets
			// isSuggestion, so the next back press returns true.
			editTextSearch.setText("");
		}
		return handled;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// totalItemCount includes the footer. Example: 21 rows, 15 from the first visible one, 6
		// on screen: 15 + 6 = 21, so the list counts as at the bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount)
		{
			isAtBottom = true;
		}
		else
		{
			isAtBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// hasResults only becomes true after a search finishes, so scrolling the list before
		// any search never asks for a next page.
		if (hasResults && scrollState == OnScrollListener.SCROLL_STATE_IDLE && isAtBottom)
		{
			loadMoreResults();
		}
	}

	private void loadMoreResults()
	{
		hideKeyboard();
		// Only one page load runs at a time; a new one cancels the previous one.
		if (loadMoreTask != null)
		{
			loadMoreTask.cancel();
		}
		
		if (!TextUtils.isEmpty(searchString))
		{
			updateSearchType();
	
			loadMoreTask = new BackgroundTask(activity)
			{
				// Pages are kept in the task's own fields and appended, so rows already shown stay
				// in place.
				List<MediaInfo> playlistPage = null;
				List<VideoYoutube> videoPage = null;
				List<VideoInfo> channelPage = null;
				@Override
				protected void doWork()
				{
					if (searchType == SearchFilter.Playlists)
					{
						// searchApi supplies the next page for the checked segment's type.
						playlistPage = searchApi.loadNextPlaylistsPage();
					}
					else if (searchType == SearchFilter.Channels)
					{
						channelPage = searchApi.loadNextChannelsPage();
					}
					else
					{
						videoPage = searchApi.loadNextSearchPage();
					}
				}
		
				@Override
				protected void onFinished()
				{
					if (searchType == SearchFilter.Playlists)
					{
						adapterPlaylist.appendVideos(playlistPage);
					}
					else if (searchType == SearchFilter.Channels)
					{
						adapterChannel.appendPlaylists(channelPage);
					}
					else
					{
						adapterVideo.appendVideos(videoPage);
					}
				}
			};
			loadMoreTask.start();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerSearchReceiver in setupViews.
		activity.unregisterReceiver(searchReceiver);
	}
	
	/**
	 * May return null; onItemClick checks for that before starting playback.
	 */
	private VideosPlayerService getPlayerService()
	{
		return ((VideosMainActivity) activity).playerService;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// History rows are listed only while the search text is empty, so only then does position
		// index searchHistory. With text present the rows are suggestions, and the long click is
		// not consumed.
		if (TextUtils.isEmpty(editTextSearch.getText().toString().trim()))
		{
			showHistoryOptions(position);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void showHistoryOptions(final int position)
	{
		// Dialog row indices 0 and 1 map to the two cases in onClick below.
		final String[] items = { "Delete keyword", "Delete all keywords" };
		dialogBuilder = new AlertDialog.Builder(activity);
		// Long clicks reach here only while history is listed, so position indexes searchHistory.
		dialogBuilder.setTitle(searchHistory.get(position));
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				switch (item)
				{
					case 0:
						deleteHistoryItem(position);
						break;
					case 1:
						clearSearchHistory();
						break;
				}
			}
		});
	
		// Any dialog still showing is dismissed first, so only one options dialog is open.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		
		dialog = dialogBuilder.create();
		dialog.show();
	}
	
	private void deleteHistoryItem(int position)
	{
		if (searchHistory.size() > 0)
		{
			searchHistory.remove(position);
			// Removal is persisted at once and the list redrawn from searchHistory.
			SessionPrefs.saveSuggestions(activity, searchHistory);
			showSearchHistory();
		}
	}
	
	private void clearSearchHistory()
	{
		// An already empty history is left alone and nothing is saved.
		if (searchHistory.size() > 0)
		{
			searchHistory.clear();
			SessionPrefs.saveSuggestions(activity, searchHistory);
			showSearchHistory();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnClear:
			{
				// Setting empty text runs the text watcher, which hides this button and shows
				// history.
				editTextSearch.setText("");
			}
			break;
			case R.id.btnMore:
			{
				showMoreFilters();
			}
			break;
			case R.id.btnClose:
			{
				// Closing the panel also reruns the current search so the newly chosen filters
				// take effect.
				hideMoreFilters();
			}
			break;
		}
	}
	
	private void initFilters(View view)
	{
		itemsOrderBy = new ArrayList<FilterItem>();
		// Each FilterItem pairs a label with the value the click handlers below copy into the
		// search filter fields.
		itemsOrderBy.add(new FilterItem("Relevance", "relevance"));
		itemsOrderBy.add(new FilterItem("Publish Date", "date"));
		itemsOrderBy.add(new FilterItem("View Count", "viewCount"));
		itemsOrderBy.add(new FilterItem("Rating", "rating"));
	
		itemsDate = new ArrayList<FilterItem>();
		itemsDate.add(new FilterItem("All Time", "all"));
		itemsDate.add(new FilterItem("Today", "today"));
		itemsDate.add(new FilterItem("This Week", "week"));
		itemsDate.add(new FilterItem("This Month", "month"));
	
		itemsDuration = new ArrayList<FilterItem>();
		itemsDuration.add(new FilterItem("All", ""));
		itemsDuration.add(new FilterItem("<4 minutes", "short"));
		itemsDuration.add(new FilterItem("4~20 minutes", "medium"));
		itemsDuration.add(new FilterItem(">20 minutes", "long"));
	
		listviewOrderBy = (ListView) view.findViewById(R.id.listviewOrderBy);
		listviewOrderByDate = (ListView) view.findViewById(R.id.listviewOrderByDate);
		listviewOrderByDuration = (ListView) view.findViewById(R.id.listviewOrderByDuration);
	
		btnMore = (RelativeLayout) view.findViewById(R.id.btnMore);
		btnMore.setOnClickListener(this);
	
		btnClose = (RelativeLayout) view.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
	
		layoutMoreSearch = (RelativeLayout) view.findViewById(R.id.layoutMoreSearch);
		layoutMoreSearch.setVisibility(View.GONE);
	
		orderSearchAdapter = new OrderSearchAdapter(activity);
		dateAdapter = new OrderSearchAdapter(activity);
		durationAdapter = new OrderSearchAdapter(activity);
	
		orderSearchAdapter.setItems(itemsOrderBy);
		// Index 0 is marked as the selected row in each list; this does not set the matching
		// filter field.
		orderSearchAdapter.setSelectedIndex(0);
	
		dateAdapter.setItems(itemsDate);
		dateAdapter.setSelectedIndex(0);
	
		durationAdapter.setItems(itemsDuration);
		durationAdapter.setSelectedIndex(0);
	
		listviewOrderBy.setAdapter(orderSearchAdapter);
		listviewOrderByDate.setAdapter(dateAdapter);
		listviewOrderByDuration.setAdapter(durationAdapter);
		
		AppUtils.setListViewHeight(listviewOrderBy);
		AppUtils.setListViewHeight(listviewOrderByDate);
		AppUtils.setListViewHeight(listviewOrderByDuration);
	
		listviewOrderBy.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				orderSearchAdapter.setSelectedIndex(position);
				// A tap only records the value and marks the row; the search reruns when the panel
				// is closed.
				orderBy = orderSearchAdapter.getItemAt(position).getValue();
			}
		});
	
		listviewOrderByDate.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dateAdapter.setSelectedIndex(position);
				publishedAfter = dateAdapter.getItemAt(position).getValue();
			}
		});
	
		listviewOrderByDuration.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				durationAdapter.setSelectedIndex(position);
				videoDuration = durationAdapter.getItemAt(position).getValue();
			}
		});
	}
	
	/**
	 * Filter values passed to searchVideos; they stay empty until a row in the filter panel is
	 * tapped.
	 */
	private String orderBy = "", publishedAfter = "", videoDuration = "";
	
	private void showMoreFilters()
	{
		layoutMoreSearch.setVisibility(View.VISIBLE);
	}
	
	private void hideMoreFilters()
	{
		layoutMoreSearch.setVisibility(View.GONE);
		performSearch();
	}
}
