/*
 * Models a possibly rotated rectangle as its two diagonals, and reads each corner and edge from
 * one of their four endpoints. Size, center, bounds and hit tests on corners, edges and the inside
 * are all derived from those endpoints. Edge and corner moves, shifts and zooms return a new
 * Rectangle and leave this one as is, while the instance rotateAtCenter replaces the diagonals in
 * place. The two diagonals are written to and read from a Parcel in a fixed order.
 */
package com.solririo.measure.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//矩形区域
public class Rectangle implements Parcelable{
	static String TAG = "Rectangle";
	//需要保证竖着，斜着都可以
	Line lTopStart;
	/**
	 * Diagonal from the bottom-left corner (start) to the top-right corner (end).
	 */
	Line lBottomStart;

	public Rectangle() {
		super();
	}
	
	public Rectangle(Line lTopStart, Line lBottomStart) {
		this.lTopStart = lTopStart;
		this.lBottomStart = lBottomStart;
		this.sortLines(lTopStart, lBottomStart);
	}
	

	
	/**
	 * 
	 * @param cen 中心点
	 * @param width 宽度
	 * @param height 高度
	 */
	public Rectangle(Point cen, double width, double height) {
		// Example: center (50,40), width 20 and height 10 give lTopStart (40,35) to (60,45) and
		// lBottomStart (40,45) to (60,35), with y growing downward.
		this.lTopStart=new Line(new Point(cen.x-width/2,cen.y-height/2),new Point(cen.x+width/2,cen.y+height/2));
		this.lBottomStart=new Line(new Point(cen.x-width/2,cen.y+height/2),new Point(cen.x+width/2,cen.y-height/2));
	}

	@Override
	public String toString() {
		return super.toString() + ", lts=" + lTopStart + ", lb=" + lBottomStart;
	}
	
	public Line getlTopStart() {
		return lTopStart;
	}

	public Line getlBottomStart() {
		return lBottomStart;
	}
	
	/**
	 * 	取中心点
	 * @return
	 */
	public android.graphics.Point getCenterInt(){
		// Both diagonals of a rectangle share their midpoint, so the center of lTopStart serves as
		// the rectangle's center.
		return lTopStart.getCenterInt();
	}
	
	/**
	 * 	取中心点
	 * @return
	 */
	public Point getCenter(){
		return lTopStart.getCenter();
	}

	
	/**
	 * 获取宽度
	 * @return
	 */
	public double getWidthLen(){
		// Top edge, from the top-left corner to the top-right corner; 20 for the example
		// rectangle.
		Line l= new Line(lTopStart.start, lBottomStart.end);
		double result = l.getLen();
		return result;
	}
	
	/**
	 * 获取高度
	 * @return
	 */
	public double getHeightLen(){
		// Left edge, from the top-left corner to the bottom-left corner; 10 for the example
		// rectangle.
		Line l= new Line(lTopStart.start, lBottomStart.start);
		double result = l.getLen();
		return result;
	}
	
	/**
	 * 	获取最外面的框，在画点的时候使用
	 * @return
	 */
	public Rect getBound() {
		Rect r;
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(lTopStart.start);
		points.add(lTopStart.end);
		points.add(lBottomStart.start);
		points.add(lBottomStart.end);
		int size = points.size();
		//x从小到大排序
		Collections.sort(points, new Comparator<Point>() {
			@Override
			public int compare(Point lhs, Point rhs) {
				// Compares the double coordinates by sign instead of casting the difference to
				// int, so a gap such as 0.4 still sorts correctly.
				return lhs.x - rhs.x > 0 ? 1 : lhs.x - rhs.x < 0 ? -1 : 0;
			}
		});
		// After the x sort, the first and last entries hold the smallest and largest x; the int
		// cast drops any fraction.
		int left = (int) points.get(0).x;
		int right = (int) points.get(size - 1).x;
		
		//y从小到大排序
		Collections.sort(points, new Comparator<Point>() {
			@Override
			public int compare(Point lhs, Point rhs) {
				return lhs.y - rhs.y > 0 ? 1 : lhs.y - rhs.y < 0 ? -1 : 0;
			}
		});
		// Same for y; the example rectangle gives Rect(40, 35, 60, 45).
		int top = (int) points.get(0).y;
		int bottom = (int) points.get(size - 1).y;
		
		r = new Rect(left, top, right, bottom);
		
		return r;
	}
	
	
	/**
	 * 	排序
	 */
	public void sortLines() {
		sortLines(lTopStart, lBottomStart);
	}
	
	/**
	 * 	排序
	 * @param l1
	 * @param l2
	 */
	public static void sortLines(Line l1, Line l2) {
		if (l1.getStart().y <= l2.getStart().y) {
		}
		
		if (l1.getStart().y <= l2.getStart().y) {
		}
	}
	
	/**
	 * 	本矩阵旋转角度
	 * @param rotate
	 */
	public void rotateAtCenter(double rotate) {
		// Stores the rotated diagonals back into this object, so every holder of it sees the
		// turned shape.
		Line l1 = Line.rotateAtCenter(lTopStart, rotate);
		Line l2 = Line.rotateAtCenter(lBottomStart, rotate);
		lTopStart = l1;
		lBottomStart =  l2;
		sortLines(lTopStart, lBottomStart);
	}



	
	/**
	 * 旋转该矩形
	 * @param gRectangle
	 * @param rotate
	 * @return
	 */
	public static Rectangle rotateAtCenter(Rectangle gRectangle, double rotate) {
		// A zero angle returns the same object; any other angle builds a new Rectangle from the
		// rotated diagonals.
		if (rotate != 0 && rotate != Double.NaN) {
			Line l1 = Line.rotateAtCenter(gRectangle.lTopStart, rotate);
			Line l2 = Line.rotateAtCenter(gRectangle.lBottomStart, rotate);
			sortLines(l1, l2);
			gRectangle = new Rectangle(l1, l2);
		}
		return gRectangle;		
	}

	
	/**
	 * 	变换为正矩阵
	 * @param rect 用于存放数据
	 * @return 旋转角度
	 */
	public double getRotatedRect(Rect rect) {
		// Finds, from the direction of the left edge, the turn that makes the shape upright. It
		// rotates both diagonals by that turn and fills rect from the rotated lTopStart alone.
		double degree = 0;
		
		sortLines(lTopStart, lBottomStart);
		Line l1 = new Line(lTopStart.getStart(), lBottomStart.getStart());
		degree = l1.getDegree();
		// Moves the left edge to plus or minus 90: degree 80 gives rotate 10, degree -85 gives
		// rotate -5, degree 90 gives 0.
		double rotate = degree >= 0 ? 90 - degree : -90 - degree;
		dLog.d(TAG, "getRect, degree=" + degree + ", rotate=" + rotate);
						
		// With a null rect only the angle is computed and returned.
		if (rect != null) {
			Line rotatedLTopStart = Line.rotateAtCenter(lTopStart, rotate);
			Line rotatedLBottomStart = Line.rotateAtCenter(lBottomStart, rotate);
			sortLines(rotatedLTopStart, rotatedLBottomStart);

			// The four branches order the endpoints so that left <= right and top <= bottom,
			// whichever way the rotated diagonal runs.
			if (rotatedLTopStart.getStart().x <= rotatedLTopStart.getEnd().x) {
				if (rotatedLTopStart.getStart().y <= rotatedLTopStart.getEnd().y) {
					rect.left = (int) rotatedLTopStart.getStart().x;
					rect.top = (int) rotatedLTopStart.getStart().y;
					rect.right = (int) rotatedLTopStart.getEnd().x;
					rect.bottom = (int) rotatedLTopStart.getEnd().y;
				} else {
					rect.left = (int) rotatedLTopStart.getStart().x;
					rect.top = (int) rotatedLTopStart.getEnd().y;
					rect.right = (int) rotatedLTopStart.getEnd().x;
					rect.bottom = (int) rotatedLTopStart.getStart().y;
				}

			} else {
				if (rotatedLTopStart.getStart().y <= rotatedLTopStart.getEnd().y) {
					rect.left = (int) rotatedLTopStart.getEnd().x;
					rect.top = (int) rotatedLTopStart.getStart().y;
					rect.right = (int) rotatedLTopStart.getStart().x;
					rect.bottom = (int) rotatedLTopStart.getEnd().y;
				} else {
					rect.left = (int) rotatedLTopStart.getEnd().x;
					rect.top = (int) rotatedLTopStart.getEnd().y;
					rect.right = (int) rotatedLTopStart.getStart().x;
					rect.bottom = (int) rotatedLTopStart.getStart().y;
				}

			}
		}
		return rotate;
	}

	/**
	 * Returns false when either point is null; otherwise it checks p against a square reaching
	 * radius on each side of c.
	 */
	private static boolean isPointNearby(Point c, Point p, int radius) {
		boolean result = false;
		if (c != null && p != null) {
			// Android Rect.contains leaves out the right and bottom edges. With radius 2 around
			// (10,10), x=8 matches but x=12 does not, and radius 0 never matches.
			Rect r = new Rect((int) (c.x - radius), (int) (c.y - radius), (int) (c.x + radius), (int) (c.y + radius));
			result = r.contains((int) p.x, (int) p.y);
		}
		return result;

	}

	/**
	 * 是否在左上角
	 * @param p
	 * @param radius
	 * @return
	 */
	public boolean isLeftTop(Point p, int radius) {
		// Each corner test matches p against one endpoint: top-left is lTopStart.start, top-right
		// is lBottomStart.end, bottom-left is lBottomStart.start and bottom-right is
		// lTopStart.end.
		return isPointNearby(lTopStart.start, p, radius);
	}

	/**
	 * 是否在右上角
	 * @param p  坐标点
	 * @param radius  区域
	 * @return
	 */
	public boolean isRightTop(Point p, int radius) {
		return isPointNearby(lBottomStart.end, p, radius);
	}
	
	/**
	 * 是否在右上角
	 * @param p  坐标点
	 * @param radius  区域
	 * @return
	 */
	public boolean isRightTop(android.graphics.Point p, int radius) {
		// Converts the android.graphics.Point to the package Point and defers to the other
		// overload.
		return isRightTop(new Point(p), radius);
	}

	/**
	 * 是否在左下角
	 * @param p  坐标点
	 * @param radius  区域
	 * @return
	 */
	public boolean isLeftBottom(android.graphics.Point p, int radius) {
		return isLeftBottom(new Point(p), radius);
	}
	
	/**
	 * 是否在左下角
	 * @param p  坐标点
	 * @param radius  区域
	 * @return
	 */
	public boolean isLeftBottom(Point p, int radius) {
		return isPointNearby(lBottomStart.start, p, radius);
	}

	/**
	 * 是否在右下角
	 * @param p  坐标点
	 * @param radius  区域
	 * @return
	 */
	public boolean isRightBottom(Point p, int radius) {
		return isPointNearby(lTopStart.end, p, radius);
	}
	
	/**
	 * 是否在上边框
	 * @param p  坐标点
	 * @param detLen  区域
	 * @return
	 */
	public boolean isInTopLine(Point p, int detLen) {
		// Each edge test builds the edge from two corner endpoints and lets Line.isPointInLine
		// decide, with tolerance detLen.
		Line l = new Line(lTopStart.start, lBottomStart.end);
		return Line.isPointInLine(p, l, detLen) ;
	}
	
	/**
	 * 是否在下边框
	 * @param p  坐标点
	 * @param detLen  区域
	 * @return
	 */
	public boolean isInBottomLine(Point p, int detLen) {
		Line l = new Line(lBottomStart.start, lTopStart.end);
		return Line.isPointInLine(p, l, detLen) ;
	}
	
	/**
	 * 是否在左边框
	 * @param p  坐标点
	 * @param detLen  区域
	 * @return
	 */	
	public boolean isInLeftLine(Point p, int detLen) {
		Line l = new Line(lTopStart.start, lBottomStart.start);
		return Line.isPointInLine(p, l, detLen) ;
	}
	
	/**
	 * 是否在右边框
	 * @param p  坐标点
	 * @param detLen  区域
	 * @return
	 */
	public boolean isInRightLine(Point p, int detLen) {
		Line l = new Line(lTopStart.end, lBottomStart.end);
		return Line.isPointInLine(p, l, detLen) ;
	}
	
	/**
	 * 是否完全包括
	 * @param p
	 * @return
	 */
	public boolean isContains(Point p) {
		// Sums the four angles from Line.getCrossDegree2 between rays from p to consecutive
		// corners, taken in the order top-left, top-right, bottom-right, bottom-left.
		boolean result = false;
		
		Line l1 = new Line(p, lTopStart.start);
		Line l2 = new Line(p, lBottomStart.end);
		double angle1 = Line.getCrossDegree2(l1, l2);
		
		Line l3 = new Line(p, lBottomStart.end);
		Line l4 = new Line(p, lTopStart.end);
		double angle2 = Line.getCrossDegree2(l3, l4);
		
		Line l5 = new Line(p, lTopStart.end);
		Line l6 = new Line(p, lBottomStart.start);
		double angle3 = Line.getCrossDegree2(l5, l6);
		
		Line l7 = new Line(p, lBottomStart.start);
		Line l8 = new Line(p, lTopStart.start);
		double angle4 = Line.getCrossDegree2(l7, l8);
		
		double angle = angle1 + angle2 + angle3 + angle4;
		
		
		// Only a total from 358 to 362 inclusive counts as inside: 360 passes, while 357 or 363
		// fails.
		if (angle > 362) {
			
		} else if (angle < 358) {
			
		} else {
			result = true;
		}
		
		return result;
	}
	
	
	
	/**
	 * 移动左上角点 ，右下角点不动
	 * @param newP
	 * @return
	 */
	public Rectangle moveLeftTop(Point newP) {
		// Applies the left move, then the top move to that result; the right and bottom edges keep
		// their place.
		return this.moveLeftLine(newP).moveTopLine(newP);
	}

	/**
	 * 移动左下角点，右上角点不动
	 * @param newP
	 * @return
	 */
	public Rectangle moveLeftBottom(Point newP) {
		return this.moveLeftLine(newP).moveBottomLine(newP);
	}
	
	/**
	 * 移动右上角点，左下角点不动
	 * @param newP
	 * @return
	 */
	public Rectangle moveRightTop(Point newP) {
		return this.moveRightLine(newP).moveTopLine(newP);
	}
	
	/**
	 * 移动右下角点 ，左上角点不动
	 * @param newP
	 * @return
	 */
	public Rectangle moveRightBottom(Point newP) {
		return this.moveRightLine(newP).moveBottomLine(newP);
	}

	
	/**
	 * 移动上边
	 * @param newP
	 * @return
	 */
	public Rectangle moveTopLine(Point newP) {
		// Draws a line through newP parallel to the bottom edge. The bottom corners stay, and
		// their Line.getOrthogonalPoint results on that line become the new top-left and top-right
		// corners.
		Line parallLine = Line.getParallelLine(newP, new Line(lBottomStart.start, lTopStart.end));
		Point s = Line.getOrthogonalPoint(lBottomStart.start, parallLine);
		Point e = Line.getOrthogonalPoint(lTopStart.end, parallLine);
		Line lt = new Line(s, lTopStart.end);
		Line lb = new Line(lBottomStart.start, e);
		Rectangle r = new Rectangle(lt, lb);
		
		r.sortLines();//重新排序
		
		return r;
	}
	
	/**
	 * 移动下边
	 * @param newP
	 * @return
	 */
	public Rectangle moveBottomLine(Point newP) {
		// Mirror of moveTopLine: the line through newP is parallel to the top edge, and the top
		// corners give the new bottom-left and bottom-right.
		Line parallLine = Line.getParallelLine(newP, new Line(lTopStart.start, lBottomStart.end));
		Point p1 = Line.getOrthogonalPoint(lTopStart.start, parallLine);
		Point p2 = Line.getOrthogonalPoint(lBottomStart.end, parallLine);
		Line lt = new Line(lTopStart.start, p2);
		Line lb = new Line(p1, lBottomStart.end);
		Rectangle r = new Rectangle(lt, lb);
		
		r.sortLines();//重新排序

		return r;
	}
	
	/**
	 * 移动左边
	 * @param newP
	 * @return
	 */
	public Rectangle moveLeftLine(Point newP) {
		// Keeps the right edge. The line through newP runs parallel to it; the new top-left comes
		// from the top-right corner and the new bottom-left from the bottom-right corner.
		Line parallLine = Line.getParallelLine(newP, new Line(lBottomStart.end, lTopStart.end));
		Point p1 = Line.getOrthogonalPoint(lBottomStart.end, parallLine);
		Point p2 = Line.getOrthogonalPoint(lTopStart.end, parallLine);
		Line lt = new Line(p1, lTopStart.end);
		Line lb = new Line(p2, lBottomStart.end);
		Rectangle r = new Rectangle(lt, lb);
		
		r.sortLines();//重新排序

		return r;
	}
	

	
	/**
	 * 移动右边
	 * @param newP
	 * @return
	 */
	public Rectangle moveRightLine(Point newP) {
		// Keeps the left edge. The new top-right comes from the top-left corner and the new
		// bottom-right from the bottom-left corner.
		Line parallLine = Line.getParallelLine(newP, new Line(lTopStart.start, lBottomStart.start));
		Point p1 = Line.getOrthogonalPoint(lTopStart.start, parallLine);
		Point p2 = Line.getOrthogonalPoint(lBottomStart.start, parallLine);
		Line lt = new Line(lTopStart.start, p2);
		Line lb = new Line(lBottomStart.start, p1);
		Rectangle r = new Rectangle(lt, lb);
		
		r.sortLines();//重新排序

		return r;
	}
	
	
	/**
	 * 	移动一定偏移量
	 * @param detx
	 * @param dety
	 * @return
	 */
	public Rectangle move(int detx, int dety) {
		// Shifts both diagonals by the same offset with Line.moveLine and wraps them in a new
		// Rectangle.
		Line lt = Line.moveLine(lTopStart, detx, dety);
		Line lb = Line.moveLine(lBottomStart, detx, dety);
		Rectangle r = new Rectangle(lt, lb);
		r.sortLines();//重新排序
		return r;
	}

	
	/**
	 * 	放大一定比例
	 * @param zoom
	 * @return
	 */
	public Rectangle zoom(double zoom) {
		Line lt = Line.zoomLine(lTopStart, zoom);
		Line lb = Line.zoomLine(lBottomStart, zoom);
		Rectangle r = new Rectangle(lt, lb);
		r.sortLines();//重新排序
		return r;
	}
	
	/**
	 * 	取该区域的中间放大，缩小
	 * @param zoom
	 * @return
	 */
	public Rectangle zoomAtCenter(double zoom) {
		Line lt = Line.zoomAtCenter(lTopStart, zoom);
		Line lb = Line.zoomAtCenter(lBottomStart, zoom);
		Rectangle r = new Rectangle(lt, lb);
		r.sortLines();//重新排序
		return r;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in CREATOR: lTopStart first, then
		// lBottomStart.
		dest.writeParcelable(lTopStart, flags);
		dest.writeParcelable(lBottomStart, flags);
	}	

	public static final Parcelable.Creator<Rectangle> CREATOR
			= new Parcelable.Creator<Rectangle>() {
		public Rectangle createFromParcel(Parcel in) {
			// Passes Line's class loader so that the nested Line objects can be rebuilt from the
			// Parcel.
			Line lTopStart = in.readParcelable(Line.class.getClassLoader());
			Line lBottomStart = in.readParcelable(Line.class.getClassLoader());
			Rectangle info = new Rectangle(lTopStart, lBottomStart);	
			return info;
		}

		public Rectangle[] newArray(int size) {
			return new Rectangle[size];
		}
	};
	
}
