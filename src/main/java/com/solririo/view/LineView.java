package com.solririo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solririo.measure.util.Line;
import com.solririo.measure.util.Point;

public class LineView extends View {
	public interface OnPointChangedListener {
		void OnPointChanged(Point pold, Point pnew);

		void OnPointTouchUp();
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaskColor(int color) {
	}

	public void initRect(Rect bound) {
	}

	public Line getLine() {
		return null;
	}

	public boolean isTouchDownInRect(MotionEvent ev) {
		return false;
	}

	public void setOnPointChangedListener(OnPointChangedListener listener) {
	}
}
