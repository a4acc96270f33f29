/*
 * Represents a straight segment between two Point endpoints in image coordinates where y grows
 * downward. Geometry helpers cover angle, slope, length, intersection, perpendicular and parallel
 * construction, and rotation and scaling about the midpoint. The trace methods walk a gray-level
 * Matrix one pixel at a time and move the segment's end point in place; the variants ending in _2
 * also keep a running gray average in ave_value. merge then joins two nearly collinear traced
 * pieces, using width and the static thresholds as tolerances, and only the endpoints travel
 * through a Parcel.
 */
package com.solririo.measure.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class Line implements Parcelable{
	static String TAG = "Line";
	
    /**
     * 当前重心点与上一个重心点距离阈值。低于该阈值，不计为同一条边
     */
    public static int DETPoint = 25;
    
    /**
     * 连续直线两线段允许偏移的最大值，单位点数
     * must < DETPoint
     */
    public static int DETMerge = 5;
    
    /**
     * 连续直线两线段间允许距离所占比例值。
     * 判断两条直线是否在同一直线上，是一项复杂工作，我们只采用两直线斜率不悬殊，同时两条线的最近的两个端点直线距离与
     * 两条线的长度的比值来进行判断
     * DETMergeLenRatio用于线段合并时线段最短距离的比例值
     * 当前权重为0.05
     */
    public static double DETMergeLenRatio = 0.05;
    
    /**
     * 灰度门槛：线上的点的灰度最低阈值
     */
    public static int GrayThreshold = 20;
    
    /**
     * 直线可单侧沿线延长测量的基准线段边长比率
     * 被延长的边长必须小于比率与被延长线段边长的乘积
     */
    public static double  LenRatio = 1.3;
    
    /**
     * 嵌套连续三条边的灰度差比值
     */
    public static double ValueRatio = 1.5;
	
	/**
	 * Mutable Point objects: the trace methods, move and merge change them in place, and the Point
	 * constructor, reSort and reSortLeftRight keep the references they are given.
	 */
	Point start, end;
	
	/**
	 * Starts at 1 and becomes the sum of the widths of pieces folded in by merge, which also uses
	 * it as extra tolerance.
	 */
	int width = 1;//矩形宽
	/**
	 * -1 marks that no average exists yet; the first accepted pixel of a _2 trace sets it and
	 * later pixels update it.
	 */
	double ave_value = -1;//每段线平均灰度值
	
	public Line(Point start, Point end) {
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Copies the integer platform points into new Point objects, unlike the other constructor
	 * which keeps the given references.
	 */
	public Line(android.graphics.Point start, android.graphics.Point end) {
		this.start = new Point(start);
		this.end = new Point(end);
	}
	
	public Point getStart() {
		return start;
	}

	/**
	 * The casts truncate toward zero, so 3.9 becomes 3 and -0.5 becomes 0.
	 */
	public android.graphics.Point getStartInt() {
		return new android.graphics.Point((int)start.x, (int)start.y);
	}
	
	public void setStart(Point start) {
		this.start = start;
	}
	
	public Point getEnd() {
		return end;
	}

	public android.graphics.Point getEndInt() {
		return new android.graphics.Point((int)end.x, (int)end.y);
	}
	
	public void setEnd(Point end) {
		this.end = end;
	}

	/**
	 * Averages first and then truncates: ends at x 1 and 4 give 2.
	 */
	public android.graphics.Point getCenterInt() {
		return new android.graphics.Point((int)((start.x + end.x) / 2), (int)((start.y + end.y) / 2));
	}
	
	public Point getCenter() {
		return new Point((start.x + end.x) / 2, (start.y + end.y) / 2);
	}

	//-90 <= degree <= 90，从右水平方向开始，Y轴起源在左上角
	public double getDegree() {
		// Vertical segments are handled apart because tan returns Double.MAX_VALUE there; atan
		// keeps the result within -90..90 whichever end is start, so (0,0) to (-10,-10) still
		// gives 45.
		return end.x == start.x ? (end.y > start.y ? 90 : -90) : (180 * Math.atan(tan()) / Math.PI);
	}
	
	//tan = sin / cos    Y轴起源在左上角
	public double tan() {
		// Signed with y downward, so a segment heading right and down has a positive slope.
		return (end.x == start.x) ? Double.MAX_VALUE : ((end.y - start.y) / (end.x - start.x));
	}
	
	public double cos() {
		// Divides by the length, so a zero-length segment gives NaN here and in sin.
		return (end.x - start.x) / getLen();
	}
	
	public double sin() {
		return (end.y - start.y) / getLen();
	}
	
	//取绝对值
	public double absTan() {
		return Math.abs(tan());	
	}
	
	public double getYLen() {
		return end.y - start.y;
	}

	public double getXLen() {
		return end.x - start.x;
	}

	public double getLen() {
		double dx = getXLen(), dy = getYLen();
		return Math.sqrt(dx * dx + dy * dy);
	}
	
	//是否为同等长度的线
	public boolean isEqualLen(Line line) {
		double len1 = getLen(), len2 = line.getLen();
		return !(len1 > LenRatio * len2 || len2 > LenRatio * len1);
	}

	@Override
	public String toString() {
		return super.toString() + ", start=" + start + ", end=" + end;
	}

	/**
	 * 线检测
	 * 从线的末端开始，先探测y增长的方向，根据门槛值确定下一个点
	 * 在y点处，相邻三点灰度最大且大于阈值的加入到当前线
	 * 
	 * 新增线间比较：当前线与新加点的线段模拟灰度比值小于阈值
	 *  <b>模拟亮度比是指某边上相邻某些点灰度构成的柱状图面积比值
	 * 
	 * @param line
	 * @param matrix
	 */
	public static void detect657_2(Line line, Matrix matrix) {
		// Only null inputs are rejected; line.start is never read by the trace.
		if(line == null || matrix == null || line.end == null)
			return;
		
		// pp aliases line.end, so every accepted step moves the line's own end point and the
		// caller sees the extended line.
		Point pp = line.end;//最新点坐标，包括x,y
		int iyest, ixest;//当前点坐标
		while(true) {
			// Each pass tries the next row down; the first index of matrix.get is x, bounded by
			// the row dimension, and the second is y, bounded by the column dimension.
			iyest = (int)(pp.y + 1);
			if(iyest >= matrix.getColumnDimension())//不可越界
				break;

			ixest = (int)pp.x;
			double mvalue = -1;//需要重置
			
			// Scans x-1, x and x+1 in the next row and keeps the brightest; with the strict
			// comparison the leftmost of equal maxima wins, and mvalue starting at -1 lets even a
			// zero pixel be recorded.
			for(int i = -1; i <= 1; i++) {
				int ix = (int)(pp.x + i);
				if(ix >= 0 && matrix.getRowDimension() > ix){
					if(matrix.get(ix, iyest) > mvalue) {//若大于，则加入
						mvalue = matrix.get(ix, iyest);
						ixest = ix;
					}
				}
			}
			if(mvalue > GrayThreshold) {//当前点灰度值大于门槛值，则加入
				if(line.ave_value != -1) {
					if(line.ave_value >= ValueRatio * mvalue || mvalue >= ValueRatio * line.ave_value)//比值悬殊，忽略
						break;
					// Weights the old average by the signed y length: an average of 40 over a y
					// length of 9 and a new value of 50 gives (360 + 50) / 10 = 41.
					line.ave_value = (line.ave_value * line.getYLen() + mvalue)/ (line.getYLen() + 1);//取平均
				}else
					line.ave_value = mvalue;
				
				// The position changes only after the value checks pass, so a rejected pixel
				// leaves the end point at the last accepted one.
				pp.x = ixest;
				pp.y = iyest;
			}else
				break;
		}//while
	}
	
	/**
	 * 线检测
	 * 从线的末端开始，先探测y增长的方向，根据门槛值确定下一个点
	 * 
	 * @param line
	 * @param matrix
	 */
	public static void detect657(Line line, Matrix matrix) {
		if(line == null || matrix == null || line.end == null)
			return;
		
		// Tries straight down, then down-right, then down-left, taking the first pixel above
		// GrayThreshold; unlike detect657_2 it ignores brightness ratios and never touches
		// ave_value.
		Point pp = line.end;//最新点坐标，包括x,y
		int iyest, ixest;//当前点坐标, 上一点坐标
		while(true) {
			ixest = (int)pp.x;
			iyest = (int)(pp.y + 1);
			if(matrix.getColumnDimension() <= iyest)//不可越界
				break;

			if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
				pp.y = iyest;
				continue;
			}else{
				ixest = (int)(pp.x + 1);
				// When x+1 is past the last row the walk stops here, before the down-left pixel is
				// tried.
				if(matrix.getRowDimension() <= ixest)//不可越界
					break;
				if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
					pp.x = ixest;
					pp.y = iyest;
					continue;
				}else{
					ixest = (int)(pp.x - 1);
					if(ixest < 0)//不可越界
						break;
					if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
						pp.x = ixest;
						pp.y = iyest;
						continue;
					}else
						break;
				}
			}
		}//while
	}
	
	/**
	 * 线检测
	 * 从线的末端开始，先探测y增长的方向
	 * 
	 * @param line
	 * @param matrix
	 */
	public static void detect67(Line line, Matrix matrix) {
		if(line == null || matrix == null || line.end == null)
			return;
		
		// Same walk as detect657 but only straight down, then down-left.
		Point pp = line.end;//最新点坐标，包括x,y
		int iyest, ixest;//当前点坐标, 上一点坐标
		while(true) {
			ixest = (int)pp.x;
			iyest = (int)(pp.y + 1);
			if(matrix.getColumnDimension() <= iyest)//不可越界
				break;

			if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
				pp.y = iyest;
				continue;
			}else{
				ixest = (int)(pp.x - 1);
				if(ixest < 0)//不可越界
					break;
				if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
					pp.x = ixest;
					pp.y = iyest;
					continue;
				}else
					break;
			}
		}//while
	}
	
	
	/**
	 * 线检测
	 * 从线的末端开始，先探测x增长的方向，根据门槛值确定下一个点
	 * 在x点处，相邻三点灰度最大且大于阈值的加入到当前线
	 * 
	 * 新增线间比较：当前线与新加点的线段模拟灰度比值小于阈值
	 *  <b>模拟亮度比是指某边上相邻某些点灰度构成的柱状图面积比值
	 * 
	 * @param line
	 * @param matrix
	 */
	public static void detect342_2(Line line, Matrix matrix) {
		if(line == null || matrix == null || line.end == null)
			return;
		
		// Horizontal counterpart of detect657_2: each pass steps one column right, picks the
		// brightest of y-1, y and y+1 there and averages against the signed x length.
		Point pp = line.end;//最新点坐标，包括x,y
		int iyest, ixest;//当前点坐标
		while(true) {
			ixest = (int)(pp.x + 1);
			if(ixest >= matrix.getRowDimension())//不可越界
				break;

			iyest = (int)pp.y;
			double mvalue = -1;//需要重置
			
			for(int i = -1; i < 2; i++) {
				int iy = (int)(pp.y + i);
				if(iy >= 0 && matrix.getColumnDimension() > iy) {
					if(matrix.get(ixest, iy) > mvalue) {//若大于，则加入
						mvalue = matrix.get(ixest, iy);
						iyest = iy;
					}
				}
			}
			if(mvalue > GrayThreshold) {//当前点灰度值大于门槛值，则加入
				if(line.ave_value != -1) {
					if(line.ave_value >= ValueRatio * mvalue || mvalue >= ValueRatio * line.ave_value)//比值悬殊，忽略
						break;
					line.ave_value = (line.ave_value * line.getXLen() + mvalue)/ (line.getXLen() + 1);//取平均
				}else
					line.ave_value = mvalue;
				
				pp.x = ixest;
				pp.y = iyest;
			}else
				break;
		}//while
	}
	
	/**
	 * 线检测
	 * 从线的末端开始，先探测x增长的方向，根据门槛值确定下一个点
	 * 
	 * @param line
	 * @param matrix
	 */
	public static void detect342(Line line, Matrix matrix) {
		if(line == null || matrix == null || line.end == null)
			return;
		
		// Tries right, then right-down, then right-up; if y+1 is out of range the walk ends
		// without trying right-up.
		Point pp = line.end;//最新点坐标，包括x,y
		int iyest, ixest;//当前点坐标
		while(true) {
			ixest = (int)(pp.x + 1);
			iyest = (int)pp.y;
			if(matrix.getRowDimension() <= ixest)//不可越界
				break;

			if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
				pp.x = ixest;
				continue;
			}else{
				iyest = (int)(pp.y + 1);
				if(matrix.getColumnDimension() <= iyest)//不可越界
					break;
				if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
					pp.x = ixest;
					pp.y = iyest;
					continue;
				}else{
					iyest = (int)(pp.y - 1);
					if(iyest < 0)//不可越界
						break;
					if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
						pp.x = ixest;
						pp.y = iyest;
						continue;
					}else
						break;
				}
			}
		}//while
	}
	
	/**
	 * 线检测
	 * 从线的末端开始，先探测x增长的方向
	 * 
	 * @param line
	 * @param matrix
	 */
	public static void detect32(Line line, Matrix matrix) {
		if(line == null || matrix == null || line.end == null)
			return;
		
		// Tries right, then right-up, moving line.end in place.
		Point pp = line.end;//最新点坐标，包括x,y
		int iyest, ixest;//当前点坐标
		while(true) {
			ixest = (int)(pp.x + 1);
			iyest = (int)pp.y;
			if(matrix.getRowDimension() <= ixest)//不可越界
				break;

			if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
				pp.x = ixest;
				continue;
			}else{
				iyest = (int)(pp.y - 1);
				if(iyest < 0)//不可越界
					break;
				if(matrix.get(ixest, iyest) > GrayThreshold) {//若大于，则加入
					pp.x = ixest;
					pp.y = iyest;
					continue;
				}else
					break;
			}
		}//while
	}
	
	/**
	 * 移动
	 * @param detx
	 * @param dety
	 * @return
	 */
	public Line move(int detx, int dety) {
		// Shifts this line's own Point objects, so anything else holding those points moves too;
		// moveLine builds new points instead.
		this.start.x += detx;
		this.start.y += dety;
		this.end.x += detx;
		this.end.y += dety;
		
		return this;
	}
	
	/**
	 * 移动
	 * @param detx
	 * @param dety
	 * @return
	 */
	public static Line moveLine(Line line, int detx, int dety) {
		return line == null ? null : new Line(new Point(line.start.x + detx, line.start.y + dety), new Point(line.end.x + detx, line.end.y + dety));
	}
	
	/**
	 * 缩放
	 * @param zoom
	 * @return
	 */
	public static Line zoomLine(Line line, double zoom) {
		// Scales both endpoints about the origin, not the midpoint: (10,20)-(30,20) at zoom 0.5
		// becomes (5,10)-(15,10).
		return line == null ? null : new Line(new Point(line.start.x * zoom, line.start.y * zoom), new Point(line.end.x * zoom, line.end.y * zoom));
	}

	/**
	 * 保持中点，进行同等比例的长度放大或缩小
	 * @param line
	 * @param zoom
	 * @return
	 */
	public static Line zoomAtCenter(Line line, double zoom) {
		// Rebuilds the segment from midpoint, angle and half length; since getDegree lies in
		// -90..90 the new end has x no smaller than the midpoint's, e.g. (0,0)-(10,0) at zoom 2
		// gives about (-5,0)-(15,0).
		double curDegree = line.getDegree();
		Point point = line.getCenter();
		double len = line.getLen() * zoom / 2;
		Point start = getEndPoint(point, len, curDegree - 180);
		Point end = getEndPoint(point, len, curDegree);
		return new Line(start, end);
	}

	public void rotateAtCenter(double deltaDegree) {
		double curDegree = getDegree();
		curDegree += deltaDegree;
		
		Point point = getCenter();
		// Half the length is truncated to an int here, unlike in the static version.
		int len = (int) (getLen() / 2);
		Point start = getEndPoint(point, len, curDegree);
		if(start != null) {
			Point end = getEndPoint(point, len, curDegree - 180);
			if(end != null) {
				// Endpoints are reordered so start is the one with the smaller x.
				this.start = start.x <= end.x ? start : end;
				this.end = start.x <= end.x ? end : start;
			}
		}
	}
	/**
	 * 保持中点，进行同等长度的旋转
	 * @param line
	 * @param deltaDegree
	 * @return
	 */
	public static Line rotateAtCenter(Line line, double deltaDegree) {
		// Returns the input line if getEndPoint fails, otherwise a new line ordered left to right;
		// (0,0)-(10,0) turned by 45 gives about (1.46,-3.54)-(8.54,3.54).
		double curDegree = line.getDegree();
		curDegree += deltaDegree;
		
		Point point = line.getCenter();
		double len = line.getLen() / 2;
		Point start = getEndPoint(point, len, curDegree);
		if(start != null) {
			Point end = getEndPoint(point, len, curDegree - 180);
			if(end != null) {
				Point left = start.x <= end.x ? start : end;
				Point right = start.x <= end.x ? end : start;
				line = new Line(left, right);
			}
		}
		return line;
	}
	
	//Y轴起源在左上角
	public static Point getEndPoint(Point point, double len, double degree) {
		// Returns null for a null point or a negative length; angles follow the downward y axis,
		// so 90 degrees from (5,0) with length 5 gives about (5,5).
		Point np = null;
		if(point == null || len < 0) 
			return np;

		double aDegree = Math.PI * degree / 180;
		double dety = Math.sin(aDegree) * len;
		double detx = Math.cos(aDegree) * len;
		np = new Point(point.x + detx, point.y + dety);
		return np;
	}
	
	/** 过P点做L线的垂线，与L的交点 **/
	public static Point getOrthogonalPoint(Point P, Line L) { 
		// Intersects the infinite lines with the segment check off, so the foot may lie beyond L's
		// ends; null comes back when getCrossPoint finds no single crossing.
		Line line = getOrthogonalLine(P, L);
		Point ep = getCrossPoint(L, line, false);
		return ep;
	}
	
	/** 过P点做L线的垂线， L参考线**/
	public static Line getOrthogonalLine(Point P, Line L) {
		// Each branch returns a segment from P whose direction is perpendicular to L; its length
		// is of no importance to getOrthogonalPoint, which treats it as an infinite line.
		if(L.tan() == 0){
			return new Line(P, new Point(P.x , P.y + 10)); //线段默认长度问题
		}else
		if(L.start.x == L.end.x){
			return new Line(P, new Point(P.x + 10 , P.y));
		}else
		if(L.absTan() > 1) {
			// For a steep L with run dx and rise dy the second point is (P.x + 1000, P.y -
			// 1000*dx/dy), whose direction has a zero dot product with (dx, dy); dx 1 and dy 2
			// give (P.x + 1000, P.y - 500).
			double A1 = 1/(L.end.x-L.start.x), B1 = 1/(L.start.y-L.end.y);
			//假设过P点直线方程 y = A2x + B2, 则有：
			double A2 = 0.001;//非0 
			double B2 = -A1*A2/B1;
			double y = P.y - 1/B2;
			return new Line(P, new Point(P.x + 1000, y));
		}else{
			// For a shallow L the second point is (P.x + 1000*dy/dx, P.y - 1000), again
			// perpendicular to (dx, dy); dx 2 and dy 1 give (P.x + 500, P.y - 1000).
			double A1 = 1/(L.end.x-L.start.x), B1 = 1/(L.start.y-L.end.y);
			//假设过P点直线方程 x = A2y + B2, 则有：
			double B2 = 0.001;//非0 
			double A2 = -B1*B2/A1;
			double x = P.x + 1/A2;
			return new Line(P, new Point(x, P.y - 1000));
		}
	}
	
	/** 过P点做L线的平行线 **/
	public static Line getParallelLine(Point P, Line L) {
		if(L.tan() == 0){
			return new Line(P, new Point(P.x + 10, P.y)); //线段默认长度问题
		}else
		if(L.start.x == L.end.x){
			return new Line(P, new Point(P.x, P.y + 10));
		}else{
			//假设过P点直线方程 y = A2x + B2, 则有：
			double A1 = L.tan(), A2 = A1, B2 = P.y - P.x * A2;
			if(L.absTan() <= 1){
				double x = P.x+100, y = A2*x + B2;
				return new Line(P, new Point(x, y));
			}else{
				double y = P.y+100, x = (y-B2)/A2;
				return new Line(P, new Point(x, y));
			}
		}
	}
	
	//直线夹角, 正
	public static double getCrossDegree(Line line1, Line line2) {
		// Angle between the lines from their slopes, in 0..90; perpendicular slopes make the
		// denominator 0, the quotient infinite and the result 90.
		return 180 * Math.atan(Math.abs((line1.tan() - line2.tan()) / (1 + line1.tan() * line2.tan()))) / Math.PI;
	}
	
	//直线夹角，正
	public static double getCrossDegree2(Line line1, Line line2) {
		// acos of the dot product of the unit directions gives 0..180 and depends on which end is
		// start; identical directions short-circuit to 0.
		return (line1.cos() == line2.cos() && line1.sin() == line2.sin()) ? 0 : (180 * Math.acos(line1.cos() * line2.cos() + line1.sin() * line2.sin()) / Math.PI);
	}
	
	//直线夹角，带方向
	public static double getCrossDegree3(Line line1, Line line2) {
		// The argument is sin(a1 - a2) for the direction angles, so the result lies in -90..90 and
		// a difference above 90 folds back, e.g. 120 reads as 60.
		return (line1.cos() == line2.cos() && line1.sin() == line2.sin()) ? 0 : (180 * Math.asin(line1.sin() * line2.cos() - line1.cos() * line2.sin()) / Math.PI);
	}
	
	//求两条线段的交点
	public static android.graphics.Point getCrossPointInt(Line line1, Line line2, boolean IsLineSegment) {
		Point point = getCrossPoint(line1, line2, IsLineSegment);
		return point == null ? null : point.toPointInt();
	}
	
	//求两条线段的交点
	public static Point getCrossPoint(Line line1, Line line2, boolean IsLineSegment) {
		if (line1 == null || line2 == null) 
			return null;
		
		Point point;
		// Two horizontal lines are parallel and give null; a single horizontal line fixes y
		// directly, which also keeps its zero y length out of the division below.
		boolean level1 = line1.start.y == line1.end.y, level2 = line2.start.y == line2.end.y;
		if (level1 && level2)
			return null;
		else if (level1 || level2) {
			//水平线的y即交点y，x由另一条线求得
			Line level = level1 ? line1 : line2, other = level1 ? line2 : line1;
			double y = level.start.y;
			// x follows from the other line's inverse slope: a line from (0,0) to (10,20) meeting
			// y 5 gives x 2.5.
			point = new Point((y - other.start.y) * other.getXLen() / other.getYLen() + other.start.x, y);
		}else{
			//利用两点式算出所求线段的一般式
			double C1 = (line1.end.x - line1.start.x) / (line1.end.y - line1.start.y);
			double B1 = line1.start.y;
			double A1 = line1.start.x;
			
			double C2 = (line2.end.x - line2.start.x) / (line2.end.y - line2.start.y);
			double B2 = line2.start.y;
			double A2 = line2.start.x;
			
			if (C1 == C2) 
				return null;
			
			double y = (C1 * B1 - A1 - C2 * B2 + A2) / (C1 - C2);
			double x = (y - B1) * C1 + A1;//得到交点坐标
			point = new Point(x, y);
		}
		
		// The segment test uses isPointInLine's padded bounding boxes, so a crossing slightly past
		// either end, within a sixth of that line's length, still counts.
		if (IsLineSegment) {
			IsLineSegment = (isPointInLine(point, line1) && isPointInLine(point, line2));
			if (!IsLineSegment) {
				point = null;
			}
		}
		return point;
	}

	/**
	 * 点是否在这条线附近：线的外接矩形+-线的六分之一长度
	 * @param point
	 * @param line
	 * @return
	 */
	private static boolean isPointInLine(Point point, Line line) {
		boolean find = false;
		if(point != null && line != null) {
			// Padding is a sixth of the length truncated, e.g. 10 pixels for a length of 60 and 0
			// for anything shorter than 6.
			int det = (int) (line.getLen() / 6);
			find = isPointInLine(point, line, det);
		}
		return find;
	}

	public static boolean isPointInLine(Point point, Line line, int det) {
		boolean find = false;
		if(point != null && line != null) {
			int left = (int) (line.start.x <= line.end.x ? line.start.x : line.end.x);
			int right = (int) (line.start.x <= line.end.x ? line.end.x : line.start.x);
			int top = (int) (line.start.y <= line.end.y ? line.start.y : line.end.y);
			int bottom = (int) (line.start.y <= line.end.y ? line.end.y : line.start.y);
			// Android's Rect.contains excludes the right and bottom edges and the point is
			// truncated first, so accepted x runs from left - det to right + det - 1.
			Rect rect = new Rect(left - det, top - det, right + det, bottom + det);
			return rect.contains((int)point.x, (int)point.y);
		}
		return find;
	}
	
	/**
	 * line合并，成功：line1的内容将被改变
	 * @param line1
	 * @param line2
	 * @return
	 */
	public static boolean merge(Line line1, Line line2) {
		
		// absTan1 is the steeper slope and absTan2 the shallower; the test after these rejects
		// pairs such as 3 and 1 or 10 and 4, while 10 and 5 pass because beyond 8 only the
		// shallower one must exceed 4.
		double absTan1 = line1.absTan() >= line2.absTan() ? line1.absTan() : line2.absTan();
		double absTan2 = line1.absTan() >= line2.absTan() ? line2.absTan() : line1.absTan();
		
		//过于悬殊
		if(absTan1 > 8 && absTan2 <= 4 || absTan1 <= 8 && absTan1 > 2*absTan2) 
			return false;
		
		//斜度大于1，toptop判断start y，bottombottom判断end y，直到找到
		if(absTan2 > 1) {
			// top and bottom are chosen by start y, left and right by start x; e.g. start x 100
			// and 103 with width 1 pass (3 <= 6), and pieces spanning y 0..40 and 42..80 pass
			// since the gap 2 is within (38 + 40) * 0.05 = 3.9.
			Line top = line1.start.y <= line2.start.y ? line1 : line2;
			Line bottom = line1.start.y <= line2.start.y ? line2 : line1;
			Line left = line1.start.x <= line2.start.x ? line1 : line2;
			Line right = line1.start.x <= line2.start.x ? line2 : line1;
			//判断两t条直线的右左顶点(现实中认为右左顶点即可间接认为该两条直线间为连续直线)
			//两直线重心点间间距<=下次新加线宽与上次新加的线段的Y长度乘以某阈值
			if(right.start.x - left.start.x <= DETMerge + left.width 
					&& (bottom.start.y - top.end.y <= (bottom.getYLen() + top.getYLen()) * DETMergeLenRatio)) {//换算Y阈
				
				// line1's own Point objects are rewritten to run from the leftmost start x and
				// topmost start y to the rightmost end x and bottommost end y; line2 is untouched
				// for the caller to drop.
				line1.start.x = left.start.x;
				line1.start.y = top.start.y;
				line1.end.x = right.end.x;
				line1.end.y = bottom.end.y;
				line1.width = line1.width + line2.width;
				
				return true;
			}
		}else{
			// A pair with one slope above 1 and the other at most 1 reaches here and fails, so it
			// returns false.
			if(absTan1 < 1) {
				Line top = line1.start.y <= line2.start.y ? line1 : line2;
				Line bottom = line1.start.y <= line2.start.y ? line2 : line1;
				Line left = line1.start.x <= line2.start.x ? line1 : line2;
				// Mirror of the steep case: start y values may differ by DETMerge plus the top
				// line's width, and the x gap from the left line's end to the right line's start
				// must be within 5% of their summed x lengths.
				Line right = line1.start.x <= line2.start.x ? line2 : line1;
				//判断两t条直线的右左顶点(现实中认为右左顶点即可间接认为该两条直线间为连续直线)
				//两直线重心点间间距<=下次新加线宽与上次新加的线段的X长度乘以某阈值
				if(bottom.start.y - top.start.y <= DETMerge + top.width 
						&& (right.start.x - left.end.x <= (right.getXLen() + left.getXLen()) * DETMergeLenRatio)) {//换算X阈
					line1.start.x = left.start.x;
					line1.start.y = top.start.y;
					line1.end.x = right.end.x;
					line1.end.y = bottom.end.y;
					line1.width = line1.width + line2.width;
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 计算点P到线L端点的距离
	 * @param p
	 * @param L
	 * @param asc true取end点，否则取start点
	 * @return
	 */
	public static int getLen(android.graphics.Point p, Line L, boolean asc) {
		return getLen(new Point(p), L, asc);
	}
	
	/**
	 * 计算点P到线L端点的距离
	 * @param p
	 * @param L
	 * @param asc true取end点，否则取start点
	 * @return
	 */
	public static int getLen(Point p, Line L, boolean asc) {
		// Returns -1 for null input, otherwise the distance truncated to an int, so offsets 3 and
		// 4 give 5 and 2.9 becomes 2.
		int len = -1;
		if(p == null || L == null)
			return len;
		
		double detx = 0, dety = 0;
		if(asc) {
			detx = L.end.x - p.x;
			dety = L.end.y - p.y;
			len = (int) Math.sqrt(detx * detx + dety * dety);
		}else{
			detx = L.start.x - p.x;
			dety = L.start.y - p.y;
			len = (int) Math.sqrt(detx * detx + dety * dety);
		} 
		
		return len;
	}
	

    /**
     * 线段重新排序，保证start点总在end点的上方
     * @return
     */
    public Line reSort() {
    	// The new Line shares this line's Point objects; on equal y the original order is kept.
    	return new Line(this.start.y <= this.end.y ? this.start : this.end, this.start.y <= this.end.y ? this.end : this.start);
    }

    /**
     * 线段重新排序，保证start点总在end点的左方
     * @return
     */
    public Line reSortLeftRight() {
    	return new Line(this.start.x <= this.end.x ? this.start : this.end, this.start.x <= this.end.x ? this.end : this.start);
    }

	/**
	 * 测试点是否在中心点的方形范围内附近
	 * @param center
	 * @param point
	 * @param radius
	 * @return
	 */
	public static boolean isPointNearby(Point center, Point point, int radius) {
		// Square of half-size radius. Example: center (10,10) and radius 2 accept x from 8 to 11.
		if(center == null || point == null)
			return false;
		Rect rect = new Rect((int) (center.x - radius), (int) (center.y - radius), (int) (center.x + radius), (int) (center.y + radius));
		return rect.contains((int)point.x, (int)point.y);
	}

	//点是否在开始点附近
	public boolean isStartPoint(Point p, int radius) {
		return isPointNearby(this.start, p, radius);
	}
	//点是否在结束点附近
	public boolean isEndPoint(Point p, int radius) {
		return isPointNearby(this.end, p, radius);
	}
	
	/**
	 * Uses the caller's radius as padding rather than the sixth-of-length padding of the private
	 * overload.
	 */
	public boolean isPointInLine(Point p, int radius) {
		return isPointInLine(p, this, radius);
	}
	
	public static final Parcelable.Creator<Line> CREATOR = new Parcelable.Creator<Line>() {  
        
		@Override  
        public Line createFromParcel(Parcel source) {  
            
			// Reads the endpoints in the order writeToParcel wrote them; width and ave_value are
			// not written, so a restored line starts with width 1 and ave_value -1.
			Line info = new Line((Point)source.readParcelable(Point.class.getClassLoader()), (Point)source.readParcelable(Point.class.getClassLoader()));  
  
            return info;  
        }  
  
        @Override  
        public Line[] newArray(int size) {  
  
            return new Line[size];  
        }  
    };  
    
    @Override  
    public int describeContents() {  
      
        return 0;  
    }  
  
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
        // This order must match the reads in CREATOR.
        dest.writeParcelable(start, flags);
        dest.writeParcelable(end, flags);
    }

}
