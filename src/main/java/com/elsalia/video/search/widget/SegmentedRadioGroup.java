package com.elsalia.video.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elsalia.video.search.R;

/**
 * A RadioGroup, declared in XML, whose buttons sit side by side as one segmented control: no
 * radio circles, equal widths, and the checked segment filled.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				// Removes the radio circle.
				button.setButtonDrawable(null);
				button.setGravity(Gravity.CENTER);
				button.setBackgroundResource(R.drawable.segment_button);
				button.setTextColor(getResources().getColorStateList(R.color.segment_text));
				LayoutParams params = (LayoutParams) button.getLayoutParams();
				// Width 0 with weight 1 gives every button an equal share of the group's width.
				params.width = 0;
				params.weight = 1;
				button.setLayoutParams(params);
			}
		}
	}
}
