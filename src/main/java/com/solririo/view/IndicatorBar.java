/*
 * Square page marks built as plain child Views. setSize rebuilds them only when the count changes,
 * and updateViews recolours the existing children, so call setSize before updateViews.
 */
package com.solririo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solririo.measure.CommonUtil;

/**
 * BannerBar's page marks: one small square a page, the selected one white, the others grey.
 */
public class IndicatorBar extends LinearLayout {
	public IndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int size) {
		if (getChildCount() == size) {
			return;
		}
		removeAllViews();
		int side = CommonUtil.dip2px(getContext(), 8);
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
			// Half-side margins on both sides leave one full side, 8 dp, between neighbouring
			// squares.
			lp.setMargins(side / 2, 0, side / 2, 0);
			addView(new View(getContext()), lp);
		}
	}

	public void updateViews(int selected) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundColor(i == selected ? Color.WHITE : Color.GRAY);
		}
	}
}
