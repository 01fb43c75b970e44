/*
 * Shows the comments of one video in a ListView, fetched page by page through YoutubeSearchHelper
 * on a BackgroundTask. Both setVideoId and setupViews call loadComments, which does nothing until
 * the views are bound and the id is long enough, so whichever call comes second starts the first
 * load. onScroll records whether the last row is visible. When scrolling then goes idle there and
 * canLoadMore is set, loadMoreComments asks the helper for the next page and appends it. The
 * footer spinner row is added when a first page of 24 or more arrives and removed when a shorter
 * page comes back.
 */
package com.elsalia.video.search.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsalia.video.search.R;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.util.BackgroundTask;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.youtube.YoutubeComment;
import com.elsalia.video.search.youtube.YoutubeSearchHelper;

import java.util.ArrayList;

/**
 * Comment list with a footer spinner; comments load for the video id, and the next page loads
 * when scrolling stops at the bottom.
 */
public class CommentFragment extends BaseFragment implements AbsListView.OnScrollListener {

	private CommentListAdapter adapter;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView emptyView;
	private BackgroundTask loadTask;
	/**
	 * Set only after bindViews has run; loadComments and loadMoreComments return early while it is
	 * false, because the views they touch are still null.
	 */
	private boolean initialized = false;
	/**
	 * Written by onScroll on every scroll event and read by onScrollStateChanged to tell whether
	 * an idle stop is at the end of the list.
	 */
	private boolean atBottom = false;
	/**
	 * Keeps page loads from overlapping: loadMoreComments clears it on entry and only a finished
	 * load sets it again, so it stays false until the first page arrives.
	 */
	private boolean canLoadMore = false;
	private YoutubeSearchHelper commentService;
	ArrayList<YoutubeComment> comments;
	/**
	 * Starts empty rather than null so setVideoId can call equals on it.
	 */
	private String videoId = "";
	private InputMethodManager inputMethodManager;


	@Override
	protected void setupViews(View view) {
		commentService = new YoutubeSearchHelper(activity);
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		bindViews(view);
		// get view done
		initialized = true;
		// Runs the load that setVideoId skipped while the views did not exist yet.
		loadComments();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.comment_ic_view;
	}

	public void setVideoId(String videoId) {
		// Reloads only when the video id changes, so setting the same value twice makes no request.
		if (!this.videoId.equals(videoId)) {
			this.videoId = videoId;
			loadComments();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel();
		}
	}

	private void bindViews(View view) {
		listView = (ListView) view.findViewById(R.id.lvComment);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		adapter = new CommentListAdapter(activity);
		listView.setOnScrollListener(this);
		emptyView = (TextView) view.findViewById(R.id.tvNodata);
		emptyView.setText("No comment");
	}

	/**
	 * Clears the list before a new load: shows the spinner, blanks the empty text and hands the
	 * adapter a fresh empty list. This is also where the adapter is first attached to the
	 * ListView, since bindViews only creates it. The footer is added and removed again within the
	 * call, so none is left when it returns.
	 */
	private void reloadComments() {
		if (progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		emptyView.setText("");
		showFooter();
		comments = new ArrayList<>();
		if (adapter != null) {
			adapter.setComments(comments);
			listView.setAdapter(adapter);
		}
		hideFooter();
	}

	/**
	 * The footer row last added by showFooter; a new one is inflated each time it is shown.
	 */
	private View footerView;

	public void loadComments() {
		comments = new ArrayList<>();
		// Loads only after the views are bound and the video id has at least 4 characters; for
		// example "abc" is ignored.
		if (!initialized || videoId == null || videoId.length() <= 3) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);

		// Only one loadTask is tracked, so a running first-page or next-page load is cancelled
		// before it is replaced.
		if (loadTask != null) {
			loadTask.cancel();
		}
		reloadComments();

		// Load comments
		loadTask = new BackgroundTask(activity) {
			@Override
			protected void doWork() {
				comments = commentService.loadComments(videoId,
						SessionPrefs.pickApiKey(activity));
			}

			@Override
			protected void onFinished() {
				super.onFinished();
				// Show comments in listview
				adapter.setComments(comments);
				// Scroll-triggered paging is enabled only once the first page is in the adapter.
				canLoadMore = true;

				Log.e("YouCommentFragment.getVideoComments()", "onPostExcute()----> : " + comments.size());
				if (comments.size() > 0) {
					emptyView.setText("");
				} else {
					emptyView.setText("No comment for video");
				}
				// 25 - 1 is 24: a first page of 24 or more comments counts as full, so the footer
				// spinner is shown for more; 23 or fewer leaves it hidden.
				if (comments.size() >= 25 - 1) {
					showFooter();
				}
				progressBar.setVisibility(View.GONE);
			}
		};
		loadTask.start();
	}

	/**
	 * Load more comments
	 */
	public void loadMoreComments() {
		Log.e("YouCommentFragment", "loadMoreComment()----> : ");
		// Cleared before the early returns, so a call that bails out also stops further
		// scroll-triggered calls until a first-page load finishes.
		canLoadMore = false;
		if (!initialized) {
			return;
		}
		if (commentService == null) {
			Log.e("YouCommentFragment", "loadMoreComment()----> : 111111111");
			return;
		}
		// With fewer than 24 rows, for example 10, the first page was not full, so there is
		// nothing more to fetch and the footer is removed.
		if (25 - 1 > adapter.getCount()) {
			Log.e("YouCommentFragment", "loadMoreComment()----> :25-----2-----" + adapter.getCount());
			hideFooter();
			return;
		}

		if (loadTask != null) {
			loadTask.cancel();
		}

		// Load comments
		loadTask = new BackgroundTask(activity) {

			private ArrayList<YoutubeComment> loaded = new ArrayList<YoutubeComment>();

			@Override
			protected void doWork() {
				loaded = commentService.loadNextComments();
			}

			@Override
			protected void onFinished() {
				super.onFinished();
				adapter.appendComments(loaded);
				canLoadMore = true;
				// A page of fewer than 24 items is the last, so the footer goes; otherwise it
				// stays.
				if (loaded.size() < 25 - 1) {
					hideFooter();
				}
			}
		};
		loadTask.start();
	}

	private boolean footerShown = false;

	@SuppressLint("InflateParams")
	public void showFooter() {
		if (!footerShown) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.quyen_layout_footer, null,
					false);
			listView.addFooterView(footerView);
			footerShown = true;
		}
	}

	public void hideFooter() {
		if (footerShown) {
			listView.removeFooterView(footerView);
			footerShown = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The total counts the footer row too; for example rows 20 to 29 visible out of 30 gives
		// 20 + 10 == 30, so the list is at the bottom.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling comes to rest at the bottom, not on every scroll
		// event, and only while no other page load is pending.
		if (atBottom && scrollState == SCROLL_STATE_IDLE) {
			if (canLoadMore) {
				loadMoreComments();
			}
		}
	}

}
