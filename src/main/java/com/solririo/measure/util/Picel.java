/*
 * Groups lines found in one rectangular image strip, marked vertical or horizontal, with a gray
 * weight in value. addLine appends a line and at once merges collinear pieces through Line.merge;
 * the static merge joins touching strips of the same orientation, widening the first rectangle and
 * re-adding the second strip's lines to it. getWeight divides value by the line count, and
 * compareTo orders strips by that weight, highest first.
 */
package com.solririo.measure.util;

import android.graphics.Rect;

import java.util.ArrayList;

public class Picel implements Comparable<Picel>{
	public Rect rect;
	/**
	 * Created lazily by addLine; null means no line has been added.
	 */
	public ArrayList<Line> lines;//记录直线
	public double value = 0;//记录面积区域内色值权重
    public boolean Vertical = true;//竖向，否则横向
    public int pos;//索引
    
	public void addLine(Line line) {
		if (lines == null) {
			lines = new ArrayList<Line>();
		}
		lines.add(line);
		mergeLines();
	}
	
	//lines集合元素合并
	private void mergeLines() {
		if (lines == null) return;
		
		Line line1, line2;
		// j runs downward so removing line2 does not shift indices still to be visited, and line1
		// may grow with each merge and absorb further lines; remove matches by equals, which Line
		// does not override, so it drops that very object.
		for(int i = 0; i < lines.size(); i++){
			line1 = lines.get(i);
			for(int j = lines.size()-1; j > i; j--) {
				line2 = lines.get(j);
				if(Line.merge(line1, line2)) {//合并，移除line2
					lines.remove(line2);
				}
			}
		}
	}
	
	public static void merge(ArrayList<Picel> hpicels) {
		if (hpicels == null) return;
		
		Picel picel1, picel2;
		for(int i = 0; i < hpicels.size(); i++){
			picel1 = hpicels.get(i);
			for(int j = hpicels.size()-1; j > i; j--) {
				picel2 = hpicels.get(j);
				if(merge(picel1, picel2)) {//合并，移除picel2
					hpicels.remove(picel2);
				}
			}
		}
	}
	
	public static boolean merge(Picel picel1, Picel picel2) {
		if(picel1 == null || picel2 == null || picel1.Vertical != picel2.Vertical)
			return false;
		else if (picel1.Vertical) {
			Rect r1 = picel1.rect, r2 = picel2.rect;
			// left is r1 only when r1 ends at or before r2 begins; strips touch when the gap is at
			// most one pixel, e.g. r1 right 10 and r2 left 11 merge into one spanning both.
			Rect left = r1.right <= r2.left ? r1 : r2;
			Rect right = r1.right <= r2.left ? r2 : r1;
			if (left.right + 1 >= right.left) {//连续
				r1.left = left.left;
				r1.right = right.right;
				if (picel2.lines != null) {
					for(int j = 0; j < picel2.lines.size(); j++) {
						picel1.addLine(picel2.lines.get(j));
					}
				}
				return true;
			}
		}else{//横向
			Rect r1 = picel1.rect, r2 = picel2.rect;
			Rect top = r1.bottom <= r2.top ? r1 : r2;
			Rect bottom = r1.bottom <= r2.top ? r2 : r1;
			if (top.bottom + 1 >= bottom.top) {//连续
				r1.top = top.top;
				r1.bottom = bottom.bottom;
				if (picel2.lines != null) {
					for(int j = 0; j < picel2.lines.size(); j++) {
						picel1.addLine(picel2.lines.get(j));
					}
				}
				return true;
			}
		}
		return false;
	}

	//权重值
	public double getWeight() {
		// Zero when there are no lines, which also avoids dividing by zero.
		return (lines !=null && lines.size() > 0) ? (value / lines.size()) : 0;
	}
	
	//降序排列
	@Override
	public int compareTo(Picel another) {
		// Higher weight sorts first: weights 3 and 1 return -1 for the first.
		return (getWeight() - another.getWeight() > 0) ? -1 : ((getWeight() - another.getWeight() < 0) ? 1 : 0);
	}

	public static ArrayList<Picel> copy(Picel[] picels, int size) {
		ArrayList<Picel> mPicels = new ArrayList<Picel>();
		if (picels != null) {
			// Stops at size or the array length, whichever comes first; the Picel objects are
			// shared, not copied.
			for(int i = 0; i < size && i < picels.length; i++) {
				mPicels.add(picels[i]);
			}
		}
		return mPicels;
	}
}
