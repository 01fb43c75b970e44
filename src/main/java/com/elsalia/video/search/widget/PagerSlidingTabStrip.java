/*
 * Draws a tab row for a ViewPager and keeps its underline in step with the pager. setViewPager
 * stores the pager, takes over its single page-change listener and builds the tabs. The listener
 * writes currentPosition and currentOffset and asks for a redraw, and onDraw turns those two
 * values into the underline's edges. The setters change state that later builds and draws read;
 * the two text and width setters also restyle the tabs already built. setViewPager has to run
 * before notifyDataSetChanged, because that method reads the pager.
 */
package com.elsalia.video.search.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip over a ViewPager: one tab a page, titled from the pager's adapter, an indicator
 * under the current page that follows the swipe, and a tap on a tab selects its page. It listens
 * to the pager itself and hands the pager's events on to the listener set here.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The strip's only child. Child i is the tab for page i, and onDraw looks tabs up by page
	 * index, so the two must stay in the same order.
	 */
	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegateListener;
	/**
	 * Page at the left edge of the swipe. currentOffset is how far, from 0 to 1, the swipe has
	 * gone toward the next page.
	 */
	private int currentPosition = 0;
	private float currentOffset = 0f;
	/**
	 * Pixels, not dp: the default 8 is not scaled by screen density.
	 */
	private int indicatorHeight = 8;
	private int textColor = 0xFF000000;
	private boolean shouldExpand = false;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the container stretch to the strip's full width, so that tabs with weights can
		// share that width.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Makes sure onDraw runs, because onDraw is where the underline is drawn.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(0xFF000000);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener the pager already had. Other code should register with this
		// strip's setOnPageChangeListener instead, and this listener hands each event on to it.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Called on every frame of a swipe, so the underline moves with the finger.
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
				if (delegateListener != null) {
					delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// Resetting the offset snaps the underline fully under the selected tab.
				currentOffset = 0f;
				invalidate();
				if (delegateListener != null) {
					delegateListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegateListener != null) {
					delegateListener.onPageScrollStateChanged(state);
				}
			}
		});
		notifyDataSetChanged();
	}

	/** Builds one tab for each of the pager's pages. */
	public void notifyDataSetChanged() {
		// Clearing first means a repeated call rebuilds the tabs instead of adding duplicates. The
		// pager and its adapter must already be set.
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// A final copy per tab, so each click listener selects its own page and not the last
			// value of i.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// 12 dp in pixels. At density 2.0 that is 24 px on every side.
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		// New tabs take the current text color and width mode.
		updateTabStyles();
		// Places the underline under the pager's current page even before any scroll event
		// arrives. The offset is left as it was.
		currentPosition = pager.getCurrentItem();
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(textColor);
			// Expanded tabs have width 0 and weight 1, so they split the width evenly: 4 tabs in a
			// 400 px strip get 100 px each. Otherwise each tab wraps its text and the strip
			// scrolls.
			LinearLayout.LayoutParams params = shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tab.setLayoutParams(params);
		}
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Restyles the tabs that already exist. Tabs built later pick the value up in
		// notifyDataSetChanged.
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		indicatorPaint.setColor(indicatorColor);
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegateListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no tabs there is nothing to underline, and getChildAt would return null.
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Moves each edge part of the way toward the next tab. With the current tab at 0 to 100,
		// the next at 100 to 250 and an offset of 0.4, the underline runs from 40 to 160. The last
		// tab has no next tab, so it is not moved.
		if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = left + currentOffset * (next.getLeft() - left);
			right = right + currentOffset * (next.getRight() - right);
		}
		// A bar indicatorHeight pixels tall along the bottom edge of the strip.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
