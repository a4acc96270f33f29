/*
 * Combines pairs of vertical regions whose heights are within 5 percent and whose top corners sit
 * at nearly the same height into one wider region. The list form tries every pair: when the pair
 * form merges them, the earlier entry absorbs the later one and the later one is removed from the
 * list in place.
 */
package com.solririo.measure.util;

import android.graphics.Rect;

import java.util.ArrayList;

//矩形区域
public class RectROI {
	/**
	 * Height tolerance: each height must be strictly below the other times this, so 100 and 104
	 * pass (104 < 105) but 100 and 106 fail.
	 */
	public static final double radio = 1.05;
	/**
	 * Largest allowed gap between the two top corner y values, inclusive: 40 and 50 pass, 40 and
	 * 51 fail.
	 */
	public static final int DET = 10;

	public boolean Vertical = true;//false为水平，true为垂直
	public int width;
	public int height;
	public Line h;
	public Line v;
	public Line top;
	public Line left;
	public Line right;
	public Line Bottom;
	public Rect rect;


	public static void merge(ArrayList<RectROI> rois) {
		if (rois != null) {
			for (int i = 0; i < rois.size(); i++) {
				RectROI a = rois.get(i);			
				// Walking j downward means removing a later entry never shifts index i or any
				// index still to be visited.
				for (int j = rois.size() - 1; j > i; j--) {
					RectROI b = rois.get(j);
					boolean result = merge(a, b);
					if (result) {
						rois.remove(b);
					}
				}
			}
		}

	}

	/**
	 * Returns true only when a is vertical and every test passes. In that case a takes the outer
	 * side lines and a rect from the left top corner to the right bottom corner, and b is not
	 * changed.
	 */
	public static boolean merge(RectROI a, RectROI b) {
		boolean result = false;
		if (a != null && b != null) {
			if (((a.height < b.height * radio) && (b.height < a.height * radio))) {//条件1:2个框的高度差别不能太大
				if (a.Vertical) {//垂直框
					//条件2:2个框必须有部分是重合的	未实现
					//条件3:2个框的左侧线的上侧的点一定不能隔太远
					android.graphics.Point pointA = Line.getCrossPointInt(a.v, a.top, true);
					android.graphics.Point pointB = Line.getCrossPointInt(b.v, b.top, true);					
					if ((pointA.y <= pointB.y + DET) && (pointB.y <= pointA.y + DET)) {
						//总的矩形的左右竖线都不能比2个框的长还长
						RectROI L = (a.v.start.x <= b.v.start.x) ? a: b;
						RectROI R = (a.v.start.x <= b.v.start.x) ? b: a;
						android.graphics.Point LT = (L == a) ? pointA: pointB;
						android.graphics.Point RT = (R == a) ? pointA: pointB;
						android.graphics.Point LB = Line.getCrossPointInt(L.v, L.Bottom, true);
						android.graphics.Point RB = Line.getCrossPointInt(R.v, R.Bottom, true);
						Line top = new Line(LT, RT);
						int lenL = Line.getLen(LT, L.top, true);
						int lenR = Line.getLen(RT, R.top, false);
						Line Bottom = new Line(LB, RB);
						int lenL2 = Line.getLen(LB, L.Bottom, true);
						int lenR2 = Line.getLen(RB, R.Bottom, false);
						if (!((top.getLen() > lenL + lenR) || (Bottom.getLen() > lenL2 + lenR2))) {
							a.left = L.v;
							a.right = R.v;
							Rect rect = new Rect(LT.x, LT.y, RB.x, RB.y);
							a.rect = rect;
							result = true;
						}
					}
				}
			}

		}
		return result;
	}

}
