/*
 * Robolectric tests of MeasureActivity on JPEGs written by photo. Touches are sent to the frame
 * layout, which moves the reference box or the measuring line, turns the box with two fingers,
 * shows a magnifier while a line end is dragged, and edits in a zoomed view. The tests check where
 * the box and the line land, that the box keeps its side ratio and its bound, and what goes to the
 * result screen. They also check getMeasureLen2 and getBestZoomedRect directly with worked
 * numbers.
 */
package com.solririo.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solririo.measure.util.FileUtil;
import com.solririo.measure.util.Line;
import com.solririo.measure.util.Point;
import com.solririo.measure.util.Rectangle;
import com.solririo.view.ImagesManager;
import com.solririo.view.LineView;
import com.solririo.view.RectRotatableView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureActivityTest {
	@After
	public void tearDown() {
		HelpImageManager.free();
	}

	/** A JPEG photo: dark blue with a lighter lower half. */
	static File photo(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Dark top half; after clipping to the lower half, the second colour fills only the
		// bottom, giving a border at y = h / 2.
		c.drawColor(0xFF203060);
		c.clipRect(0, h / 2, w, h);
		c.drawColor(0xFF8090A0);
		// The size is part of the name, so photos of different sizes do not overwrite each other.
		String path = FileUtil.getRootEx() + "photo" + w + "x" + h + ".jpg";
		ImagesManager.saveBitmap(b, path);
		return new File(path);
	}

	static MeasureActivity start(File f) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MeasureActivity.class);
		i.putExtra("imageSrc", Uri.fromFile(f));
		return Robolectric.buildActivity(MeasureActivity.class, i).setup().get();
	}

	static void touch(View v, int action, double x, double y) {
		// Down and event times are both 0 and there is one pointer; only the action and position
		// matter to the views.
		MotionEvent e = MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Down at p, two moves to p + (dx, dy), then up. */
	static void drag(View v, Point p, double dx, double dy) {
		touch(v, MotionEvent.ACTION_DOWN, p.x, p.y);
		// Two moves, so the view sees a step between the start and the end of the drag.
		touch(v, MotionEvent.ACTION_MOVE, p.x + dx / 2, p.y + dy / 2);
		touch(v, MotionEvent.ACTION_MOVE, p.x + dx, p.y + dy);
		touch(v, MotionEvent.ACTION_UP, p.x + dx, p.y + dy);
	}

	static void assertPoint(Point expected, Point actual, double delta) {
		assertEquals(expected.x, actual.x, delta);
		assertEquals(expected.y, actual.y, delta);
	}

	@Test
	public void boxThenLineOpensResultWithMeasure() {
		File f = photo(600, 900);
		MeasureActivity a = start(f);
		// The first measure starts help in front of the screen.
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		View frame = a.findViewById(R.id.framelayout);
		RectRotatableView rv = a.findViewById(R.id.rectview1);
		LineView lv = a.findViewById(R.id.rectview2);
		View round = a.findViewById(R.id.roundview);

		Point c = rv.getRectangle().getCenter();
		// Dragging from the box's centre moves it by the same amount in view coordinates.
		drag(frame, c, 10, 15);
		assertPoint(new Point(c.x + 10, c.y + 15), rv.getRectangle().getCenter(), 0.01);

		a.findViewById(R.id.tv_confirm).performClick();
		assertEquals(View.VISIBLE, lv.getVisibility());
		Point e = lv.getLine().getEnd();
		touch(frame, MotionEvent.ACTION_DOWN, e.x, e.y);
		touch(frame, MotionEvent.ACTION_MOVE, e.x + 20, e.y - 30);
		// The magnifier shows only while a line end is dragged and is hidden again on up.
		assertEquals(View.VISIBLE, round.getVisibility());
		touch(frame, MotionEvent.ACTION_UP, e.x + 20, e.y - 30);
		assertEquals(View.GONE, round.getVisibility());
		assertPoint(new Point(e.x + 20, e.y - 30), lv.getLine().getEnd(), 0.01);
		// A touch on the box picks it again.
		drag(frame, rv.getRectangle().getCenter(), 5, 5);
		assertTrue(rv.isSelected());
		assertFalse(lv.isSelected());

		a.findViewById(R.id.tv_confirm).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PloaroidActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(f, new File(next.getStringExtra("imagePath")));
		Rectangle box = next.getParcelableExtra("box");
		// Both drags add up: (10, 15) and then (5, 5) give (15, 20).
		assertPoint(new Point(c.x + 15, c.y + 20), box.getCenter(), 0.01);
		Line line = next.getParcelableExtra("line");
		assertPoint(new Point(e.x + 20, e.y - 30), line.getEnd(), 0.01);
		assertEquals(a.ratio, next.getDoubleExtra("ratio", 0), 1e-9);
		double longSide = Math.max(box.getWidthLen(), box.getHeightLen());
		// measureLen is the line's length times 8.8 divided by the box's longer side; for example
		// a 200-long line and a 100-long side give 17.6.
		assertEquals(line.getLen() * 8.8 / longSide, next.getDoubleExtra("measureLen", 0), 1e-9);
	}

	@Test
	public void landscapeShownUprightAndZoomRefinesBox() {
		MeasureActivity a = start(photo(900, 600));
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageview)).getDrawable()).getBitmap();
		// A 900x600 landscape photo is shown turned upright as 600x900.
		assertEquals(600, shown.getWidth());
		assertEquals(900, shown.getHeight());
		// Turned clockwise: the photo's light lower half is now on the left.
		assertTrue(Color.red(shown.getPixel(100, 450)) > 100);
		assertTrue(Color.red(shown.getPixel(500, 450)) < 60);

		View frame = a.findViewById(R.id.framelayout);
		RectRotatableView rv = a.findViewById(R.id.rectview1);
		RectRotatableView zv = a.findViewById(R.id.zoomedrectview1);
		Point c = rv.getRectangle().getCenter();
		a.findViewById(R.id.tv_zoom).performClick();
		assertEquals(View.GONE, rv.getVisibility());
		assertEquals(View.VISIBLE, zv.getVisibility());
		drag(frame, zv.getRectangle().getCenter(), 30, -20);
		a.findViewById(R.id.tv_back).performClick();

		assertEquals(View.VISIBLE, rv.getVisibility());
		assertEquals(View.GONE, zv.getVisibility());
		// k converts a drag in the zoomed view to main view units, so the (30, -20) drag moves the
		// main box by (30k, -20k); a tolerance of 1 covers rounding.
		double k = a.zoom / a.ratio;
		assertPoint(new Point(c.x + 30 * k, c.y - 20 * k), rv.getRectangle().getCenter(), 1);
	}

	@Test
	public void magnifierShowsThePictureAroundTheDraggedEnd() {
		MeasureActivity a = start(photo(600, 900));
		View frame = a.findViewById(R.id.framelayout);
		LineView lv = a.findViewById(R.id.rectview2);
		a.findViewById(R.id.tv_confirm).performClick();
		Point e = lv.getLine().getEnd();
		// 10 px of the picture below the border of its dark and light halves
		touch(frame, MotionEvent.ACTION_DOWN, e.x, e.y);
		// View coordinates are picture pixels divided by ratio, so this is picture point (300,
		// 460), 10 px below the border at 450 of the 900-high photo.
		touch(frame, MotionEvent.ACTION_MOVE, 300 / a.ratio, 460 / a.ratio);
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.roundview)).getDrawable()).getBitmap();
		// 40 px square about the end: the border lies 10 px above its centre
		assertTrue(Color.red(shown.getPixel(20, 15)) > 100);
		assertTrue(Color.red(shown.getPixel(20, 5)) < 60);
	}

	static MotionEvent twoFingers(int action, Point p0, Point p1) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		props[0].id = 0;
		props[1].id = 1;
		coords[0].x = (float) p0.x;
		coords[0].y = (float) p0.y;
		coords[1].x = (float) p1.x;
		coords[1].y = (float) p1.y;
		// A two-pointer event with x and y precision 1; the remaining fields are zero.
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers 40 apart about the box centre, turned by degrees. */
	static void twist(View v, Point c, double degrees) {
		// The fingers end on opposite sides of c, 40 away, on a line turned by degrees from the
		// horizontal.
		double r = Math.toRadians(degrees), dx = 40 * Math.cos(r), dy = 40 * Math.sin(r);
		touch(v, MotionEvent.ACTION_DOWN, c.x - 40, c.y);
		// The pointer's index, 1, is carried in the action's index bits.
		v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new Point(c.x - 40, c.y), new Point(c.x + 40, c.y)));
		v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, new Point(c.x - dx, c.y - dy), new Point(c.x + dx, c.y + dy)));
		v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new Point(c.x - dx, c.y - dy), new Point(c.x + dx, c.y + dy)));
		touch(v, MotionEvent.ACTION_UP, c.x - dx, c.y - dy);
	}

	static double ratio(Rectangle r) {
		// Short side over long side; for example 250 and 400 give 0.625.
		return Math.min(r.getWidthLen(), r.getHeightLen()) / Math.max(r.getWidthLen(), r.getHeightLen());
	}

	@Test
	public void turnedBoxKeepsFixedRatioWhenResized() {
		MeasureActivity a = start(photo(600, 900));
		View frame = a.findViewById(R.id.framelayout);
		RectRotatableView rv = a.findViewById(R.id.rectview1);
		Rectangle r = rv.getRectangle();
		twist(frame, r.getCenter(), 8);
		r = rv.getRectangle();
		Point lt = r.getlTopStart().getStart(), rt = r.getlBottomStart().getEnd();
		// The edge from lt to rt must be turned by the twist's 8 degrees, within half a degree.
		assertEquals(8, Math.toDegrees(Math.atan2(rt.y - lt.y, rt.x - lt.x)), 0.5);

		double w = r.getWidthLen();
		// Dragging a corner outward grows the box, and the fixed 0.625 ratio must hold on the
		// turned box.
		drag(frame, r.getlTopStart().getEnd(), 25, 3);
		r = rv.getRectangle();
		assertTrue(r.getWidthLen() > w + 15);
		assertEquals(0.625, ratio(r), 0.01);

		w = r.getWidthLen();
		Point t = r.getlTopStart().getStart(), u = r.getlBottomStart().getEnd();
		// The drag starts at the middle of the edge checked above. If that side is the short one,
		// 12 px more gives about 12 / 0.625 = 19.2 on the long side, over the 15 asserted.
		drag(frame, new Point((t.x + u.x) / 2, (t.y + u.y) / 2), 2, -12);
		r = rv.getRectangle();
		assertTrue(r.getWidthLen() > w + 15);
		assertEquals(0.625, ratio(r), 0.01);
	}

	@Test
	public void boxStaysInItsBound() {
		MeasureActivity a = start(photo(600, 900));
		View frame = a.findViewById(R.id.framelayout);
		RectRotatableView rv = a.findViewById(R.id.rectview1);
		// A drag far down and to the left stops at the left edge and at opRect's bottom.
		drag(frame, rv.getRectangle().getCenter(), -400, 500);
		Rect b = rv.getRectangle().getBound();
		assertEquals(0, b.left);
		assertEquals(a.opRect.bottom, b.bottom);
		// Growing the box toward the upper right keeps it inside opRect and keeps its ratio.
		drag(frame, rv.getRectangle().getlBottomStart().getEnd(), 300, -300);
		assertTrue(a.opRect.contains(rv.getRectangle().getBound()));
		assertEquals(0.625, ratio(rv.getRectangle()), 0.01);
	}

	@Test
	public void measureLenAndZoomedRect() {
		MeasureActivity a = start(photo(600, 900));
		Line line = new Line(new Point(0, 0), new Point(1200, 0));
		// The longer side is 400 either way: 1200 * 8.8 / 400 = 26.4.
		assertEquals(26.4, a.getMeasureLen2(new Rectangle(new Point(500, 500), 400, 250), line), 1e-9);
		assertEquals(26.4, a.getMeasureLen2(new Rectangle(new Point(500, 500), 250, 400), line), 1e-9);

		Rect whole = new Rect(0, 0, 1000, 1000);
		// The 200 square about (500, 500) grows 1.5 times to a 300 square, 350..650.
		assertEquals(new Rect(350, 350, 650, 650), a.getBestZoomedRect(whole, new Rect(400, 400, 600, 600), 1.5));
		// A rect on the top edge comes back as given instead of growing past the edge.
		assertEquals(new Rect(300, 0, 500, 200), a.getBestZoomedRect(whole, new Rect(300, 0, 500, 200), 1.5));
		// A rect that reaches outside the whole area gives null.
		assertNull(a.getBestZoomedRect(whole, new Rect(900, 900, 1100, 1100), 1.5));
	}
}
