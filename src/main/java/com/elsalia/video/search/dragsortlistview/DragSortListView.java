package com.elsalia.video.search.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place and flung away. A controller, set as the
 * touch listener, decides when a drag starts and when a row is removed; while a row is dragged
 * this list draws its float view under the finger, and on release reports the move to the
 * DropListener. Positions given to the listeners count the adapter's rows, not header views.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	/** Makes the picture that follows the finger while a row is dragged. */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private FloatViewManager floatViewManager;
	private boolean dragEnabled = true;

	/**
	 * INVALID_POSITION while idle, else the dragged row as an adapter index; isDragging tests this
	 * alone.
	 */
	private int dragFrom = INVALID_POSITION;
	private View floatView;
	/**
	 * The finger's y in list coordinates; the float view is centred on it.
	 */
	private int floatY;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	public void setFloatViewManager(FloatViewManager floatViewManager) {
		this.floatViewManager = floatViewManager;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	public boolean isDragging() {
		return dragFrom != INVALID_POSITION;
	}

	/** The adapter's row at a list position, or INVALID_POSITION for a header, footer or none. */
	public int itemAt(int listPosition) {
		int item = listPosition - getHeaderViewsCount();
		// Counts adapter rows only: 2 headers, 10 rows and 1 footer give a count of 13 and 10
		// items, and list position 3 is item 1.
		int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		return listPosition == INVALID_POSITION || item < 0 || item >= items ? INVALID_POSITION : item;
	}

	/** Starts dragging the row at the list position, its float view drawn at y. */
	public boolean startDrag(int listPosition, int y) {
		// Refused while disabled, without a manager, during another drag, or on a header or footer
		// row.
		if (!dragEnabled || floatViewManager == null || isDragging() || itemAt(listPosition) == INVALID_POSITION) {
			return false;
		}
		floatView = floatViewManager.onCreateFloatView(listPosition);
		if (floatView == null) {
			return false;
		}
		// The width is fixed to the list's and the height left free, so the picture is laid out
		// once before it is drawn.
		floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
		// Stored as an adapter index, so the listeners get positions without headers.
		dragFrom = itemAt(listPosition);
		floatY = y;
		// The redraw makes dispatchDraw paint the float view.
		invalidate();
		return true;
	}

	public void moveDrag(int y) {
		floatY = y;
		invalidate();
	}

	/** Ends the drag at y: the row goes where the finger is, or to the first or last row past them. */
	public void stopDrag(int y) {
		if (!isDragging()) {
			return;
		}
		int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		// Sampled at the list's horizontal middle, so only y picks the target row.
		int to = itemAt(pointToPosition(getWidth() / 2, y));
		if (to == INVALID_POSITION) {
			View first = getChildAt(0);
			// Off every row: above the first child while the top of the list is showing drops at
			// 0; any other miss goes to the last row.
			to = first != null && y < first.getTop() && getFirstVisiblePosition() <= getHeaderViewsCount() ? 0 : items - 1;
		}
		// Read before cancelDrag clears it, so the listener still gets the source row.
		int from = dragFrom;
		cancelDrag();
		if (dropListener != null) {
			dropListener.drop(from, to);
		}
	}

	public void cancelDrag() {
		if (floatView != null) {
			floatViewManager.onDestroyFloatView(floatView);
			floatView = null;
		}
		dragFrom = INVALID_POSITION;
		invalidate();
	}

	/** Removes the row at the list position through the RemoveListener. */
	public void removeItem(int listPosition) {
		int item = itemAt(listPosition);
		if (item != INVALID_POSITION && removeListener != null) {
			removeListener.remove(item);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the float view stays on top.
		super.dispatchDraw(canvas);
		if (floatView != null) {
			canvas.save();
			// Centred on the finger: a 200 px picture at y 500 is drawn from y 400.
			canvas.translate(0, floatY - floatView.getHeight() / 2);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
