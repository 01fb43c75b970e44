/*
 * Searches for lyrics by keyword and shows either a list of matches or the text of one chosen
 * lyric. onCreate searches with the song name passed in the intent. loadLyrics and fetchLyric do
 * their network work on new threads, then post a status code through messageHandler, which
 * switches the views on the UI thread: 11 shows the list and 12 shows the text. The isLoading flag
 * is set when a load starts and cleared in the handler; while it is set, the search box, the
 * search button and item clicks do nothing. The static clickBackState is 1 while a lyric text is
 * shown and 0 for the list, and it decides what the back button does.
 */
package com.elsalia.video.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elsalia.video.search.adapter.LyricAdapter;
import com.elsalia.video.search.entity.Lyric;
import com.elsalia.video.search.lyrics.LyricFetcher;
import com.elsalia.video.search.util.AesDecryptor;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.HttpClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LricsActivity extends Activity implements OnClickListener {
	private LinearLayout lyricsLayout;
	private RelativeLayout lyricTextLayout, lyricListLayout;
	private ImageView backButton, searchButton;
	private View loadingView, noResultView;
	private ListView lyricsListView;
	private EditText searchInput;
	private TextView lyricsTextView;
	public static String logTag = "MainActivityNoStream";
	private boolean isLoading = false;
	public static int clickBackState = 0;// Biến bắt sự kiện click Back trên
											// button Back
	private Context appContext;
	private InputMethodManager inputMethodManager;
	/**
	 * Each search thread replaces this list rather than filling it, and showLyricList reads it on
	 * the UI thread after code 11; showLyricList treats a null or empty list as no result.
	 */
	public ArrayList<Lyric> lyrics;
	public LyricAdapter lyricAdapter;
	/**
	 * The text of the chosen lyric, set by fetchLyric's thread and saved across recreation so the
	 * text view can be rebuilt without a new request.
	 */
	String lyricText;
	String songName = "";
	/**
	 * The handler is created with the activity, so its messages run on the UI thread where views
	 * may be changed; both codes clear isLoading before switching views.
	 */
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int status = msg.getData().getInt("message1");
			if (status == 11) {
				isLoading = false;
				showLyricList();
			} else if (status == 12) {
				isLoading = false;
				showLyricText();
			}
		}
	};

	/**
	 * Background threads call this instead of touching views; the code travels in a Bundle under
	 * the key message1, which the handler reads back with getInt.
	 */
	public void sendStatusMessage(int status) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("message1", status);
		msg.setData(data);
		messageHandler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quyen_activity_lyrics);
		appContext = LricsActivity.this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		noResultView = findViewById(R.id.layoutNoResult);
		lyricsLayout = (LinearLayout) findViewById(R.id.layout_lyrics);
		searchInput = (EditText) findViewById(R.id.edittext_search_lyric);
		lyricsTextView = (TextView) findViewById(R.id.tv_lyrics);
		lyricTextLayout = (RelativeLayout) findViewById(R.id.relay_textview_lyric);
		lyricListLayout = (RelativeLayout) findViewById(R.id.relay_listview_lyric);

		backButton = (ImageView) findViewById(R.id.img_back_lyric);
		searchButton = (ImageView) findViewById(R.id.img_search_lyric);
		loadingView = findViewById(R.id.layoutLoading);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		lyricsListView = (ListView) findViewById(R.id.listview_lyrics);
		lyrics = new ArrayList<Lyric>();
		setupSearchListener();

		songName = getIntent().getStringExtra("songName");
		searchInput.setText(songName);
		// A fresh start runs the search; on recreation the saved list, back state and text are
		// restored without any network call.
		if (savedInstanceState == null) {
			// the list shows first, whatever an earlier screen left in the shared back state
			clickBackState = 0;
			loadLyrics(songName);
		} else {
			lyrics = savedInstanceState.getParcelableArrayList("listLyrics");
			clickBackState = savedInstanceState.getInt("isCLickBackLyric");
			lyricText = savedInstanceState.getString("lyricForSong");
			showLyricList();
			// If the text was showing when state was saved, showLoading hides the list and
			// showLyricText then shows the saved text and hides the loading view again.
			if (clickBackState == 1) {
				backButton.setImageResource(R.drawable.btn_back);
				showLoading();
				showLyricText();
			}
		}
		findViewById(R.id.btnRingtone).setOnClickListener(this);

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putParcelableArrayList("listLyrics", lyrics);
		outState.putInt("isCLickBackLyric", clickBackState);
		outState.putString("lyricForSong", lyricText);
	}

	String searchText = "";

	/**
	 * Any editor action, not only a search key, runs the search when the box is non-empty and no
	 * load is running, as the search button does.
	 */
	public void setupSearchListener() {
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The text is kept in the shared searchText field, which the search button also
				// writes.
				searchText = searchInput.getText().toString();
				if (!TextUtils.isEmpty(searchText) && !isLoading)
					loadLyrics(searchText);
				try {
					// getCurrentFocus can return null, so hiding the keyboard sits in the try, and
					// any failure is only logged.
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), 0);
					}
				} catch (Exception e) {
					Log.e("onQueryTextSubmit()", "DEV------------>"
							+ e.getMessage());
				}

				// Returning true consumes the action, so the editor does not handle it further.
				return true;
			}
		});
	}

	/**
	 * The loading view and isLoading are set before the thread starts, so further searches are
	 * refused until the handler receives code 11.
	 */
	public void loadLyrics(final String keyword) {
		loadingView.setVisibility(View.VISIBLE);
		isLoading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				lyrics = LyricFetcher.fetchLyrics(appContext, keyword);
				sendStatusMessage(11);
			}
		}).start();

	}

	/**
	 * The list is hidden straight away; the loading view stays until code 12 shows the text. If
	 * the request or parsing fails, the text shows empty rather than an earlier lyric.
	 */
	public void fetchLyric(final String lyricId) {
		lyricListLayout.setVisibility(View.GONE);
		isLoading = true;
		lyricText = null;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The base address is decrypted at run time, and the lyric id is appended to it.
				String url = AesDecryptor
						.decrypt2("jKA6lxdINj0cmbE8ifF9qiTn4D79+SqDep2tTIcNZaimvjqIi16CtOQyq1TaVFTZg3Takc7+CoZoSulFkBMzlg==")
						+ lyricId;
				HttpClient httpClient = new HttpClient();
				String data = httpClient.get(url);

				// An empty or null response skips parsing, which leaves lyricText null as cleared
				// above.
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject mainJson = new JSONObject(data);
						lyricText = mainJson.getString("lyric");
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
				}else {
					Log.e(logTag, "String Getdata=====0 : " + data);
				}
				// Code 12 is sent on every path, so isLoading is cleared and the loading view
				// hidden even when the fetch fails.
				sendStatusMessage(12);
			}
		}).start();

	}

	public void showLyricText() {
		lyricTextLayout.setVisibility(View.VISIBLE);
		// A scrolling movement method lets a long lyric scroll inside the TextView itself.
		lyricsTextView.setMovementMethod(new ScrollingMovementMethod());
		lyricsTextView.setText(lyricText);
		loadingView.setVisibility(View.GONE);
	}

	public void showLyricList() {
		loadingView.setVisibility(View.GONE);
		lyricTextLayout.setVisibility(View.GONE);
		lyricListLayout.setVisibility(View.VISIBLE);
		if (lyrics == null || lyrics.size() <= 0)
			noResultView.setVisibility(View.VISIBLE);
		else { 
			noResultView.setVisibility(View.GONE);
		} 
		// A new adapter is built on each call because the search thread swaps in a new list
		// object, and an older adapter would still hold the previous list.
		lyricAdapter = new LyricAdapter(appContext, lyrics);
		lyricsListView.setAdapter(lyricAdapter);
		lyricAdapter.notifyDataSetChanged();
		lyricsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Taps are ignored while a load runs. Otherwise the tap starts the fetch, shows
				// the back icon and sets clickBackState to 1, so the next back tap returns to the
				// list.
				if (!isLoading) {
					fetchLyric(lyrics.get(index).getLyricId());
					backButton.setImageResource(R.drawable.btn_back);
					clickBackState = 1;
					showLoading();
				}
			}
		});

		lyricsListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work.
				return false;
			}
		});
	}

	public void showLoading() {
		lyricListLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back_lyric:
			// With the list showing, back closes the screen with a slide-out; with the text
			// showing, it only swaps back to the list and restores the close icon.
			if (clickBackState == 0){
				lyricsLayout.setVisibility(View.GONE);
				clickBackState = 0;
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
			}else if (clickBackState == 1) {
				backButton.setImageResource(R.drawable.selector_close);
				lyricTextLayout.setVisibility(View.GONE);
				lyricListLayout.setVisibility(View.VISIBLE);
				clickBackState = 0;
			}
			break;
		case R.id.img_search_lyric:
			// While a search runs, the button does nothing. An empty box skips the search but
			// still hides the lyric text and the keyboard.
			if (!isLoading) {
				searchText = searchInput.getText().toString();
				if (!TextUtils.isEmpty(searchText))
					loadLyrics(searchText);
				lyricsLayout.setVisibility(View.VISIBLE);
				lyricTextLayout.setVisibility(View.GONE);
				try {
				if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), 0);
				}
				} catch (Exception e) {
					Log.e("onQueryTextSubmit()", "DEV------------>" + e.getMessage());
				}
			}
			break;
		// Opens a fixed ringtone link through AppUtils.openUrl.
		case R.id.btnRingtone: {
			String url = "http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title";
			AppUtils.openUrl(this, url);
		} 
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		// The same slide-out transition is used as for the back button on the list screen.
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
	}

}
