package com.solririo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solririo.measure.util.Rectangle;

public class RectRotatableView extends View {
	public boolean isFixedRatio;
	public double FixedRatio;

	public RectRotatableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaskColor(int color) {
	}

	public void initRect(Rect bound) {
	}

	public void setBoundRect(Rect bound) {
	}

	public void resetRectangle(Rectangle r) {
	}

	public Rectangle getRectangle() {
		return null;
	}

	public void setMinDistrictWeight(double weight) {
	}

	public boolean isTouchDownInRect(MotionEvent ev) {
		return false;
	}
}
