package com.solririo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solririo.measure.util.HardWare;
import com.solririo.measure.util.Point;
import com.solririo.measure.util.Rectangle;

//可移动、缩放、旋转的矩形框，单位为本视图的坐标
public class RectRotatableView extends View {
	public boolean isFixedRatio;
	public double FixedRatio;

	static final int NONE = 0, MOVE = 1, ROTATE = 2, LEFT_TOP = 3, RIGHT_TOP = 4, LEFT_BOTTOM = 5, RIGHT_BOTTOM = 6,
			TOP = 7, BOTTOM = 8, LEFT = 9, RIGHT = 10;

	Rectangle rectangle;
	Rect bound = new Rect();
	int maskColor;
	double weight = 1;
	int mode = NONE;
	Point last;
	double lastAngle;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path = new Path();

	public RectRotatableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaskColor(int color) {
		maskColor = color;
		invalidate();
	}

	/**
	 * A level box of half the bound's width, FixedRatio high, in the middle of the bound.
	 */
	public void initRect(Rect bound) {
		setBoundRect(bound);
		double w = bound.width() / 2.0;
		resetRectangle(new Rectangle(new Point(bound.exactCenterX(), bound.exactCenterY()), w, w * FixedRatio));
	}

	public void setBoundRect(Rect bound) {
		this.bound = new Rect(bound);
	}

	public void resetRectangle(Rectangle r) {
		rectangle = r;
		invalidate();
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	/**
	 * The touch reach and the smallest box side are scaled by weight.
	 */
	public void setMinDistrictWeight(double weight) {
		this.weight = weight;
	}

	public boolean isTouchDownInRect(MotionEvent ev) {
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && rectangle != null
				&& rectangle.isContains(new Point(ev.getX(), ev.getY()));
	}

	int reach() {
		return (int) (HardWare.dip2px(getContext(), 20) * weight);
	}

	// Corners as Rectangle keeps them: lTopStart runs LT to RB, lBottomStart LB to RT.
	Point lt() {
		return rectangle.getlTopStart().getStart();
	}

	Point rb() {
		return rectangle.getlTopStart().getEnd();
	}

	Point lb() {
		return rectangle.getlBottomStart().getStart();
	}

	Point rt() {
		return rectangle.getlBottomStart().getEnd();
	}

	int pick(Point p) {
		int reach = reach();
		if (rectangle.isLeftTop(p, reach)) {
			return LEFT_TOP;
		} else if (rectangle.isRightTop(p, reach)) {
			return RIGHT_TOP;
		} else if (rectangle.isLeftBottom(p, reach)) {
			return LEFT_BOTTOM;
		} else if (rectangle.isRightBottom(p, reach)) {
			return RIGHT_BOTTOM;
		} else if (LineView.isNear(lt(), rt(), p, reach)) {
			return TOP;
		} else if (LineView.isNear(lb(), rb(), p, reach)) {
			return BOTTOM;
		} else if (LineView.isNear(lt(), lb(), p, reach)) {
			return LEFT;
		} else if (LineView.isNear(rt(), rb(), p, reach)) {
			return RIGHT;
		}
		return rectangle.isContains(p) ? MOVE : NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (rectangle == null) {
			return false;
		}
		Point p = new Point(ev.getX(), ev.getY());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only the selected view takes touches; MeasureActivity selects it.
			mode = isSelected() ? pick(p) : NONE;
			last = p;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (isSelected() && ev.getPointerCount() == 2) {
				mode = ROTATE;
				lastAngle = angle(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ROTATE) {
				if (ev.getPointerCount() >= 2) {
					double a = angle(ev);
					apply(Rectangle.rotateAtCenter(rectangle, a - lastAngle));
					lastAngle = a;
				}
			} else if (mode == MOVE) {
				int dx = (int) (p.x - last.x), dy = (int) (p.y - last.y);
				p = new Point(last.x + dx, last.y + dy);
				Rect b = rectangle.getBound();
				dx = Math.max(bound.left - b.left, Math.min(dx, bound.right - b.right));
				dy = Math.max(bound.top - b.top, Math.min(dy, bound.bottom - b.bottom));
				rectangle = rectangle.move(dx, dy);
			} else if (mode != NONE) {
				apply(resize(p));
			}
			last = p;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mode == ROTATE) {
				mode = NONE;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		invalidate();
		return mode != NONE;
	}

	static double angle(MotionEvent ev) {
		return Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
	}

	/**
	 * Takes r when it is inside the bound and no side is below the smallest size.
	 */
	void apply(Rectangle r) {
		int min = 2 * reach();
		if (r != null && bound.contains(r.getBound()) && r.getWidthLen() >= min && r.getHeightLen() >= min) {
			rectangle = r;
		}
	}

	Rectangle resize(Point p) {
		Point c;
		switch (mode) {
		case LEFT_TOP:
			c = corner(lt(), rb(), p);
			return c == null ? null : rectangle.moveLeftTop(c);
		case RIGHT_TOP:
			c = corner(rt(), lb(), p);
			return c == null ? null : rectangle.moveRightTop(c);
		case LEFT_BOTTOM:
			c = corner(lb(), rt(), p);
			return c == null ? null : rectangle.moveLeftBottom(c);
		case RIGHT_BOTTOM:
			c = corner(rb(), lt(), p);
			return c == null ? null : rectangle.moveRightBottom(c);
		case TOP:
			return keepRatio(rectangle.moveTopLine(p), true);
		case BOTTOM:
			return keepRatio(rectangle.moveBottomLine(p), true);
		case LEFT:
			return keepRatio(rectangle.moveLeftLine(p), false);
		default:
			return keepRatio(rectangle.moveRightLine(p), false);
		}
	}

	/**
	 * Where corner c goes for the finger at p, f being the opposite corner. With a fixed ratio the
	 * long side follows the finger along the diagonal and the short side is FixedRatio of it.
	 * Null when the corner would cross to the other side of f.
	 */
	Point corner(Point c, Point f, Point p) {
		double ux = rt().x - lt().x, uy = rt().y - lt().y, w = Math.hypot(ux, uy);
		double vx = lb().x - lt().x, vy = lb().y - lt().y, h = Math.hypot(vx, vy);
		ux /= w;
		uy /= w;
		vx /= h;
		vy /= h;
		// Extents of c and p from f along the width and the height.
		double a0 = (c.x - f.x) * ux + (c.y - f.y) * uy, b0 = (c.x - f.x) * vx + (c.y - f.y) * vy;
		double a = (p.x - f.x) * ux + (p.y - f.y) * uy, b = (p.x - f.x) * vx + (p.y - f.y) * vy;
		if (isFixedRatio) {
			double s = (a * a0 + b * b0) / (a0 * a0 + b0 * b0);
			if (w >= h) {
				a = s * a0;
				b = Math.signum(b0) * Math.abs(a) * FixedRatio;
			} else {
				b = s * b0;
				a = Math.signum(a0) * Math.abs(b) * FixedRatio;
			}
		}
		if (a * a0 <= 0 || b * b0 <= 0) {
			return null;
		}
		return new Point(f.x + a * ux + b * vx, f.y + a * uy + b * vy);
	}

	/**
	 * After an edge moved, with a fixed ratio the other two edges move out or in by half the
	 * change each, so the box keeps its orientation and FixedRatio.
	 */
	Rectangle keepRatio(Rectangle r, boolean heightSet) {
		if (!isFixedRatio) {
			return r;
		}
		boolean wide = rectangle.getWidthLen() >= rectangle.getHeightLen();
		Point lt = r.getlTopStart().getStart(), rt = r.getlBottomStart().getEnd(), lb = r.getlBottomStart().getStart();
		double w = r.getWidthLen(), h = r.getHeightLen();
		if (heightSet) {
			double d = ((wide ? h / FixedRatio : h * FixedRatio) - w) / 2 / w;
			double dx = (rt.x - lt.x) * d, dy = (rt.y - lt.y) * d;
			r = r.moveLeftLine(new Point(lt.x - dx, lt.y - dy));
			return r.moveRightLine(new Point(rt.x + dx, rt.y + dy));
		}
		double d = ((wide ? w * FixedRatio : w / FixedRatio) - h) / 2 / h;
		double dx = (lb.x - lt.x) * d, dy = (lb.y - lt.y) * d;
		r = r.moveTopLine(new Point(lt.x - dx, lt.y - dy));
		return r.moveBottomLine(new Point(lb.x + dx, lb.y + dy));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rectangle == null) {
			return;
		}
		Point[] corners = {lt(), rt(), rb(), lb()};
		path.reset();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		path.moveTo((float) corners[3].x, (float) corners[3].y);
		for (Point c : corners) {
			path.lineTo((float) c.x, (float) c.y);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		canvas.drawPath(path, paint);
		paint.setColor(isSelected() ? Color.YELLOW : Color.WHITE);
		paint.setStrokeWidth(HardWare.dip2px(getContext(), 2));
		float r = HardWare.dip2px(getContext(), 6);
		for (int i = 0; i < 4; i++) {
			Point c = corners[i], n = corners[(i + 1) % 4];
			canvas.drawLine((float) c.x, (float) c.y, (float) n.x, (float) n.y, paint);
			canvas.drawCircle((float) c.x, (float) c.y, r, paint);
		}
	}
}
