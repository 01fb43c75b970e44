package com.elsalia.video.search.dragsortlistview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Turns touches on a DragSortListView into drags and removals. A drag starts on a row's drag
 * handle (the whole row when it has none): at once or on a long press, by the drag start mode; a
 * removal is a sideways fling across the row, by the remove mode, when removing is on.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	/**
	 * ON_DOWN starts a drag as soon as the finger touches; ON_LONG_PRESS waits for the detector's
	 * long press.
	 */
	public static final int ON_DOWN = 0;
	public static final int ON_LONG_PRESS = 2;

	/**
	 * onFling removes rows only in this mode; any other remove mode turns fling removal off.
	 */
	public static final int FLING_REMOVE = 1;

	private final DragSortListView listView;
	private final GestureDetector detector;
	private int dragHandleId = 0;
	private boolean removeEnabled = false;
	private int dragInitMode = ON_DOWN;
	private int removeMode = FLING_REMOVE;
	/**
	 * The list position of the last down, kept only when the touch hit a drag handle; startDrag
	 * reads it in both modes.
	 */
	private int downPosition = AdapterView.INVALID_POSITION;

	public DragSortController(DragSortListView listView) {
		this.listView = listView;
		this.detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Recorded on every down, so a later long press drags the row first touched, not
				// the row under the finger then.
				downPosition = handleHit(e);
				if (dragInitMode == ON_DOWN) {
					startDrag(e);
				}
				// Returning true keeps the gesture with the detector, so a long press or fling can
				// follow.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (dragInitMode == ON_LONG_PRESS) {
					startDrag(e);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector saw no down; a fling during a drag is the
				// drag's own motion, not a removal.
				if (e1 == null || !removeEnabled || removeMode != FLING_REMOVE || DragSortController.this.listView.isDragging()) {
					return false;
				}
				int position = DragSortController.this.listView.pointToPosition((int) e1.getX(), (int) e1.getY());
				float dx = e2.getX() - e1.getX();
				// A removal needs a mostly sideways fling over more than a third of the width,
				// e.g. over 360 px on a 1080 px list.
				if (position != AdapterView.INVALID_POSITION && Math.abs(velocityX) > Math.abs(velocityY)
						&& Math.abs(dx) > DragSortController.this.listView.getWidth() / 3) {
					DragSortController.this.listView.removeItem(position);
					return true;
				}
				return false;
			}
		});
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector sees each event first, so a drag started inside this call is already
		// handled by the branch below.
		boolean handled = detector.onTouchEvent(event);
		if (listView.isDragging()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				listView.moveDrag((int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
				listView.stopDrag((int) event.getY());
				break;
			case MotionEvent.ACTION_CANCEL:
				listView.cancelDrag();
				break;
			}
			// Consumed, so the list neither scrolls nor clicks while a row is dragged.
			return true;
		}
		if (handled && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			// a removal: the list's own click for this touch does not follow
			cancelListTouch(event);
			return true;
		}
		// Anything else goes on to the list's own touch handling.
		return false;
	}

	/** The row under the touch when the touch is on its drag handle, else INVALID_POSITION. */
	private int handleHit(MotionEvent e) {
		int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
		if (position == AdapterView.INVALID_POSITION) {
			return position;
		}
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		// With no handle id set, or no such view in the row, the whole row counts as the handle.
		View handle = dragHandleId == 0 ? null : row.findViewById(dragHandleId);
		if (handle == null) {
			return position;
		}
		// The loop adds each parent's offset up to the row, so the rectangle ends up in row
		// coordinates.
		Rect hit = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		for (View view = handle; view != row; view = (View) view.getParent()) {
			hit.offset(view.getLeft(), view.getTop());
		}
		return hit.contains((int) e.getX() - row.getLeft(), (int) e.getY() - row.getTop()) ? position : AdapterView.INVALID_POSITION;
	}

	private void startDrag(MotionEvent e) {
		if (downPosition != AdapterView.INVALID_POSITION && listView.startDrag(downPosition, (int) e.getY())) {
			// the list stops its own handling of this touch: no scroll, no click
			cancelListTouch(e);
		}
	}

	private void cancelListTouch(MotionEvent e) {
		// A copy leaves the caller's event untouched; the copy is recycled once the list has seen
		// it.
		MotionEvent cancel = MotionEvent.obtain(e);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		listView.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		// A row that is off screen or not laid out yet gives no picture, and startDrag then
		// refuses the drag.
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return null;
		}
		// A new bitmap for every drag, e.g. a 1080 x 200 px row takes 1080 * 200 * 4 = 864,000
		// bytes.
		Bitmap picture = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(picture));
		ImageView floatView = new ImageView(listView.getContext());
		floatView.setImageBitmap(picture);
		floatView.setBackgroundColor(0xFFB0BEC5);
		floatView.setAlpha(0.8f);
		return floatView;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		((ImageView) floatView).setImageDrawable(null);
	}
}
