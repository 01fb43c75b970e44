package com.elsalia.video.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.video.search.data.PlaylistManager;
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** What the screen tests do as a user does: settle, find, tap, answer dialogs. */
public class Screens {

	/** Lets the main looper run a second on: posted work, broadcasts, pager scrolls. */
	public static void settle() {
		// Advances the paused main looper's clock by one second and runs the tasks that fall due.
		// Work delayed longer stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The view of the topmost fragment in a container. */
	public static View top(FragmentActivity activity, int containerId) {
		// Throws if the container holds no fragment.
		return activity.getSupportFragmentManager().findFragmentById(containerId).getView();
	}

	public static ListView list(View parent, int id) {
		return (ListView) parent.findViewById(id);
	}

	/** The rows of a list, less its footers. */
	public static int rows(ListView list) {
		// The adapter's count includes footers such as a loading row. For example, 12 videos plus
		// a footer count 13, which gives 12.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Taps a row, once the list shows it. */
	public static void tap(final ListView list, final int position) {
		// Builds the row from the adapter and clicks by position. The row need not be on screen,
		// and the id passed is the position.
		Waiter.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Taps the option button of a row and chooses an item of the dialog it opens. */
	public static void option(ListView list, int position, int item) {
		// Uses a freshly built row, so getView itself must wire the option button.
		list.getAdapter().getView(position, null, list).findViewById(R.id.btnOption).performClick();
		chooseItem(item);
	}

	public static void chooseItem(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	/** Types into the latest dialog's text box and presses its positive button. */
	public static void answer(String text) {
		// The dialog's own view must be the EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static float rowY(ListView list, int position) {
		// Children are counted from the first visible row, so the row must be on screen. For
		// example, first visible 3 and position 5 give child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row.getTop() + row.getHeight() / 2f;
	}

	/**
	 * Saves a playlist under another name when its own is taken: "Create New", then a blank name,
	 * and the button still answers.
	 */
	public static void saveUnderAnotherName(final TextView button, String name) {
		// Two rounds, the blank name and then the given one. Each press of the button must show a
		// dialog again, and the first round leaves the button unchanged.
		for (String answer : new String[] { "", name }) {
			button.performClick();
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
			answer(answer);
		}
		Waiter.waitFor(() -> button.getText().toString().equals("Remove Playlist"));
	}

	/** A long press on a row, a move to another row and a release there. */
	public static void drag(ListView list, int from, int to) {
		long down = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, rowY(list, from), 0));
		// Holds the finger past the long-press and tap timeouts, plus 50 ms, so the list sees a
		// long press before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50));
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, rowY(list, to), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, now + 10, MotionEvent.ACTION_UP, x, rowY(list, to), 0));
		settle();
	}

	/** A quick swipe across a row, left to right. */
	public static void fling(ListView list, int position) {
		long down = SystemClock.uptimeMillis();
		float y = rowY(list, position);
		float width = list.getWidth();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Four moves 10 ms apart, spread evenly from x=5 to width-5. For width 480 they land at
		// 122.5, 240, 357.5 and 475.
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 5 + (width - 10) * i / 4, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, width - 5, y, 0));
		settle();
	}

	/** Searches from the search tab and waits for the result list. */
	public static ListView search(FragmentActivity activity, String text) {
		final View searchView = top(activity, R.id.fragment_root_search);
		EditText box = (EditText) searchView.findViewById(R.id.editText);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A gone progress bar marks the search as finished.
		Waiter.waitFor(() -> searchView.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return list(searchView, R.id.listViewVideo);
	}

	public static int currentTab(FragmentActivity activity) {
		return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
	}

	public static String title(ListView list, int position) {
		return ((VideoYoutube) list.getItemAtPosition(position)).getTitle();
	}

	/** The titles of stored videos, in their stored order. */
	public static List<String> titles(List<VideoYoutube> videos) {
		return videos.stream().map(VideoYoutube::getTitle).collect(Collectors.toList());
	}

	public static Playlist2 newPlaylist(android.content.Context context, String name) {
		Playlist2 playlist = new Playlist2();
		playlist.setName(name);
		playlist.setId(new PlaylistManager(context).insertPlaylist(playlist));
		return playlist;
	}
}
