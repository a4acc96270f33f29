/*
 * Exercises the edge-finding utilities on a 60×60 picture that is black with a white lower-right
 * quarter. SobelGradient turns the pixels into a gradient Matrix. sortColumns and sortRows rank
 * bands by their gradient, and Picel.merge joins touching bands. makeBitmap, makeBitmapByRow and
 * markLines draw the results. Further tests build bands, RectROI boxes, Lines and a Rectangle by
 * hand to check merging, crossing points, and that moved corners or edges keep right angles.
 * NATIVE graphics mode makes the drawn Bitmap pixels readable.
 */
package com.solririo.measure.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineDetectionTest {
	private static final int W = 60, H = 60;

	/** Black, with a white quarter from (30, 30): a vertical and a horizontal edge. */
	private static int[] picture() {
		int[] pix = new int[W * H];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Pixels are stored row by row at index y * W + x.
				pix[y * W + x] = x >= 30 && y >= 30 ? Color.WHITE : Color.BLACK;
			}
		}
		return pix;
	}

	@Test
	public void strongestBandsAreTheEdges() {
		Matrix m = ImgProcessUtil.SobelGradient(picture(), W, H);
		// A point in the flat black area has no gradient.
		assertEquals(0, m.get(0, 40), 0);
		// Across a 0 to 255 step, the Sobel weights 1, 2, 1 add up to 4, so the edge value is 4 *
		// 255 = 1020.
		assertEquals(4 * 255, m.get(30, 45), 0);

		Picel[] columns = ImgProcessUtil.sortColumns(m, 5, 10);
		// The order of the top two bands is not fixed, so their positions are compared as min and
		// max: the bands at 25 and 30, on either side of the edge.
		assertEquals(Arrays.asList(25, 30), Arrays.asList(Math.min(columns[0].pos, columns[1].pos), Math.max(columns[0].pos, columns[1].pos)));
		assertTrue(columns[2].getWeight() < columns[1].getWeight());
		Picel[] rows = ImgProcessUtil.sortRows(m, 5, 10);
		assertEquals(30, Math.max(rows[0].pos, rows[1].pos));
		assertTrue(rows[0].lines.get(0).getXLen() >= 10);

		// the two column bands touch, so they merge into one band with the lines of both
		ArrayList<Picel> best = Picel.copy(columns, 2);
		int lines = best.get(0).lines.size() + best.get(1).lines.size();
		// Merges in place, shrinking the list.
		Picel.merge(best);
		assertEquals(1, best.size());
		// The merged band spans x 25 to 35 over the full height.
		assertEquals(new Rect(25, 0, 35, H - 1), best.get(0).rect);
		// Touching lines of the two bands may be joined, so the count can only stay the same or
		// drop.
		assertTrue(best.get(0).lines.size() <= lines);

		Bitmap marks = ImgProcessUtil.makeBitmap(W, H, columns, Color.RED, 1);
		// With a width of 1, only the band's own column is painted, and the next column keeps the
		// black background.
		assertEquals(Color.RED, marks.getPixel(columns[0].pos, 5));
		assertEquals(Color.BLACK, marks.getPixel(columns[0].pos + 1, 5));
		Bitmap rowMarks = ImgProcessUtil.makeBitmapByRow(W, H, rows, Color.RED, 1);
		assertEquals(Color.RED, rowMarks.getPixel(5, rows[0].pos));
		ImgProcessUtil.markLines(marks, columns, Color.GREEN);
		Line l = columns[0].lines.get(0);
		// A pixel one below the line's start is painted in the line colour.
		assertEquals(Color.GREEN, marks.getPixel((int) l.getStart().x, (int) l.getStart().y + 1));
	}

	@Test
	public void aLastNarrowerBandKeepsTheLastColumnsAndRows() {
		Matrix m = ImgProcessUtil.SobelGradient(picture(), W, H);
		// With width 7, 60 columns make 8 full bands (56) plus a last band of 4, so there are 9.
		assertEquals(9, ImgProcessUtil.sortColumns(m, 7, 10).length);
		assertEquals(9, ImgProcessUtil.sortRows(m, 7, 10).length);
	}

	@Test
	public void bandsMergeOnlyWhenTheyTouchAndRunTheSameWay() {
		// a ends at 5 and b starts at 6, so they touch; c starts at 20, so it is apart from both.
		Picel a = band(true, new Rect(0, 0, 5, 59)), b = band(true, new Rect(6, 0, 10, 59)), c = band(true, new Rect(20, 0, 25, 59));
		assertFalse(Picel.merge(a, c));
		// The horizontal band overlaps a but runs the other way, so no merge happens.
		assertFalse(Picel.merge(a, band(false, new Rect(0, 6, 59, 10))));
		assertTrue(Picel.merge(a, b));
		assertEquals(new Rect(0, 0, 10, 59), a.rect);
	}

	private static Picel band(boolean vertical, Rect rect) {
		Picel p = new Picel();
		p.Vertical = vertical;
		p.rect = rect;
		return p;
	}

	/**
	 * The left side runs down from y 10, with top and bottom lines from left to right at y 10 and
	 * 10 + height.
	 */
	private static RectROI box(int left, int right, int height) {
		RectROI r = new RectROI();
		r.height = height;
		r.v = new Line(new Point(left, 10), new Point(left, 10 + height));
		r.top = new Line(new Point(left, 10), new Point(right, 10));
		r.Bottom = new Line(new Point(left, 10 + height), new Point(right, 10 + height));
		return r;
	}

	@Test
	public void boxesOfLikeHeightSideBySideMerge() {
		// The first two boxes are both 40 high and share x 30. The third is 60 high and starts at
		// 60, so it stays separate.
		ArrayList<RectROI> rois = new ArrayList<RectROI>(Arrays.asList(box(10, 30, 40), box(30, 50, 40), box(60, 80, 60)));
		RectROI.merge(rois);
		assertEquals(2, rois.size());
		assertEquals(new Rect(10, 10, 30, 50), rois.get(0).rect);
		assertEquals(30, (int) rois.get(0).right.getStart().x);
	}

	@Test
	public void linesMergeAlongTheirRunAndCrossWhereTheyMeet() {
		Line upper = new Line(new Point(10, 0), new Point(10, 20));
		// A crossing horizontal line does not merge.
		assertFalse(Line.merge(upper, new Line(new Point(0, 30), new Point(40, 30))));
		// The same x with a gap from 20 to 30 is too far to merge.
		assertFalse(Line.merge(upper, new Line(new Point(10, 30), new Point(10, 50))));
		// A line one pixel to the side that starts just past the end merges and extends the end to
		// 40.
		assertTrue(Line.merge(upper, new Line(new Point(11, 21), new Point(11, 40))));
		assertEquals(40, upper.getEnd().y, 0);

		Line d1 = new Line(new Point(0, 0), new Point(10, 10));
		Line d2 = new Line(new Point(0, 10), new Point(10, 0));
		assertEquals(5, Line.getCrossPoint(d1, d2, true).x, 0);
		assertEquals(5, Line.getCrossPoint(d1, d2, true).y, 0);
		Line far = new Line(new Point(40, 0), new Point(50, 10));
		// Both segments have slope 1, so they are parallel and have no crossing.
		assertNull(Line.getCrossPoint(d1, far, false));
		// The lines would meet at (50, 50), far from both short segments, and the result is null
		// even with true.
		assertNull(Line.getCrossPoint(new Line(new Point(0, 0), new Point(1, 1)), new Line(new Point(100, 0), new Point(99, 1)), true));
	}

	@Test
	public void aLevelLineCrossesALeaningOneAndNotAnotherLevelLine() {
		Line left = new Line(new Point(22, 18), new Point(23, 50));
		Line top = new Line(new Point(24, 19), new Point(44, 19));
		Point p = Line.getCrossPoint(left, top, true);
		// left moves 1 px in x over 32 rows, so at y 19, one row below its start, x is 22 + 1/32.
		assertEquals(22 + 1 / 32.0, p.x, 1e-9);
		assertEquals(19, p.y, 0);
		// Swapping the arguments gives the same crossing.
		assertEquals(p.x, Line.getCrossPoint(top, left, true).x, 1e-9);
		// Two level lines are parallel, so there is no crossing.
		assertNull(Line.getCrossPoint(top, new Line(new Point(44, 30), new Point(24, 30)), false));
	}

	@Test
	public void movedCornersAndEdgesKeepARectangle() {
		// Centre (50, 50), 40 wide and 20 high, so the corners are at x 30 to 70 and y 40 to 60.
		Rectangle r = new Rectangle(new Point(50, 50), 40, 20);
		// Moving the lower-right corner to (80, 70) keeps the top-left at (30, 40), giving 50 ×
		// 30.
		Rectangle moved = r.moveRightBottom(new Point(80, 70));
		assertEquals(50, moved.getWidthLen(), 1);
		assertEquals(30, moved.getHeightLen(), 1);
		assertEquals(30, moved.getlTopStart().getStart().x, 1);
		assertEquals(40, moved.getlTopStart().getStart().y, 1);

		// Rotated first, so the moves below must keep the rectangle even when it is tilted.
		r.rotateAtCenter(30);
		for (Rectangle t : new Rectangle[] {r.moveTopLine(new Point(50, 30)), r.moveLeftTop(new Point(20, 30))}) {
			// equal diagonals that share their middle make a rectangle
			assertEquals(t.getlTopStart().getLen(), t.getlBottomStart().getLen(), 0.01);
			assertEquals(t.getlTopStart().getCenter().x, t.getlBottomStart().getCenter().x, 0.01);
			assertEquals(t.getlTopStart().getCenter().y, t.getlBottomStart().getCenter().y, 0.01);
		}
	}
}
