/*
 * A draggable segment drawn over a solid mask. A touch down picks an endpoint, the whole segment
 * or nothing, and later moves drag that part while keeping it inside bound. Endpoint drags report
 * each old and new point to the listener and end with OnPointTouchUp; moves of the whole segment
 * are not reported. Touches act only while the view is selected, and initRect must set the line
 * and bound before anything can be picked.
 */
package com.solririo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solririo.measure.util.HardWare;
import com.solririo.measure.util.Line;
import com.solririo.measure.util.Point;

//可拖动两端的线段，单位为本视图的坐标
public class LineView extends View {
	public interface OnPointChangedListener {
		void OnPointChanged(Point pold, Point pnew);

		void OnPointTouchUp();
	}

	/**
	 * Which part the current gesture drags; it is set on touch down and reset on release.
	 */
	static final int NONE = 0, START = 1, END = 2, MOVE = 3;

	Line line;
	Rect bound = new Rect();
	int maskColor;
	int mode = NONE;
	/**
	 * The finger position at the previous event; each ACTION_MOVE works from the delta since this
	 * point.
	 */
	Point last;
	OnPointChangedListener listener;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaskColor(int color) {
		maskColor = color;
		invalidate();
	}

	/**
	 * A level line over the middle half of the bound's width, three quarters down.
	 */
	public void initRect(Rect bound) {
		this.bound = new Rect(bound);
		// For a bound of (0, 0, 400, 200), y is 150 and the line runs from (100, 150) to (300,
		// 150).
		int y = bound.top + bound.height() * 3 / 4;
		line = new Line(new Point(bound.left + bound.width() / 4, y), new Point(bound.right - bound.width() / 4, y));
		invalidate();
	}

	public Line getLine() {
		return line;
	}

	public boolean isTouchDownInRect(MotionEvent ev) {
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && pick(new Point(ev.getX(), ev.getY())) != NONE;
	}

	public void setOnPointChangedListener(OnPointChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Grab radius of 20 dp around the endpoints and the segment.
	 */
	int reach() {
		return HardWare.dip2px(getContext(), 20);
	}

	/**
	 * Near the segment a-b: within reach of its bounding box and of the line through it.
	 */
	static boolean isNear(Point a, Point b, Point p, int reach) {
		double len = Math.hypot(b.x - a.x, b.y - a.y);
		// Cross-product distance from p to the infinite line through a and b; a zero-length
		// segment gives 0, which leaves the decision to Line.isPointInLine.
		double dist = len == 0 ? 0 : Math.abs((p.x - a.x) * (b.y - a.y) - (p.y - a.y) * (b.x - a.x)) / len;
		return dist <= reach && Line.isPointInLine(p, new Line(a, b), reach);
	}

	int pick(Point p) {
		if (line == null) {
			return NONE;
		}
		int reach = reach();
		// Endpoints are tried before the segment, and the start before the end, so on a very short
		// line a touch near both grabs the start.
		if (line.isStartPoint(p, reach)) {
			return START;
		}
		if (line.isEndPoint(p, reach)) {
			return END;
		}
		return isNear(line.getStart(), line.getEnd(), p, reach) ? MOVE : NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Point p = new Point(ev.getX(), ev.getY());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only the selected view takes touches; MeasureActivity selects it.
			mode = isSelected() ? pick(p) : NONE;
			last = p;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == START || mode == END) {
				// The endpoint moves by the finger's delta rather than jumping to the finger, and
				// each coordinate is clamped to bound. With pold at (100, 150), last at (105, 152)
				// and p at (125, 160), pnew is (120, 158).
				Point pold = mode == START ? line.getStart() : line.getEnd();
				Point pnew = new Point(clamp(pold.x + p.x - last.x, bound.left, bound.right),
						clamp(pold.y + p.y - last.y, bound.top, bound.bottom));
				if (mode == START) {
					line.setStart(pnew);
				} else {
					line.setEnd(pnew);
				}
				if (listener != null) {
					listener.OnPointChanged(pold, pnew);
				}
			} else if (mode == MOVE) {
				int dx = (int) (p.x - last.x), dy = (int) (p.y - last.y);
				p = new Point(last.x + dx, last.y + dy);
				Rect r = new Rect((int) Math.min(line.getStart().x, line.getEnd().x), (int) Math.min(line.getStart().y, line.getEnd().y),
						(int) Math.max(line.getStart().x, line.getEnd().x), (int) Math.max(line.getStart().y, line.getEnd().y));
				// Clamps the shift so the segment's bounding box stays inside bound; dx is kept
				// between bound.left - r.left and bound.right - r.right.
				line.move((int) clamp(dx, bound.left - r.left, bound.right - r.right), (int) clamp(dy, bound.top - r.top, bound.bottom - r.bottom));
			}
			last = p;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only endpoint drags end with OnPointTouchUp, pairing it with the OnPointChanged
			// calls made during the drag.
			if ((mode == START || mode == END) && listener != null) {
				listener.OnPointTouchUp();
			}
			mode = NONE;
			break;
		}
		invalidate();
		// True only while a gesture holds a part. A down that picks nothing returns false and
		// receives no further events, and a release returns false because mode was just reset.
		return mode != NONE;
	}

	/**
	 * Assumes min is not above max; otherwise min wins, so clamp(5, 10, 0) gives 10.
	 */
	static double clamp(double v, double min, double max) {
		return Math.max(min, Math.min(v, max));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The whole view is filled with the mask colour first, and the line is drawn over it.
		canvas.drawColor(maskColor);
		if (line == null) {
			return;
		}
		Point s = line.getStart(), e = line.getEnd();
		paint.setColor(isSelected() ? Color.YELLOW : Color.WHITE);
		paint.setStrokeWidth(HardWare.dip2px(getContext(), 2));
		canvas.drawLine((float) s.x, (float) s.y, (float) e.x, (float) e.y, paint);
		float r = HardWare.dip2px(getContext(), 6);
		canvas.drawCircle((float) s.x, (float) s.y, r, paint);
		canvas.drawCircle((float) e.x, (float) e.y, r, paint);
	}
}
