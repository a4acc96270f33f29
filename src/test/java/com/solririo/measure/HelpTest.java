/*
 * Robolectric tests of the help screen opened from the camera screen's help button. Swipes fed to
 * the BannerBar move between its four pages without cycling; a tap on the last page, a swipe past
 * it or back closes the screen. The pages must survive recreation, and BannerBar must keep its
 * children ordered by the position they were added at. HelpImageManager keeps state between
 * screens and is freed after each test.
 */
package com.solririo.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solririo.view.BannerBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@After
	public void tearDown() {
		// The manager is a shared instance; freeing it keeps one test's show flags from reaching
		// the next.
		HelpImageManager.free();
	}

	/** Opens help from the camera screen's help button. */
	private ActivityController<HelpActivity> startHelp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_help).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The camera screen asks for help type 2; the startup flow in LaunchTest uses type 1.
		assertEquals(2, intent.getIntExtra("HelpImageType", 0));
		return Robolectric.buildActivity(HelpActivity.class, intent).setup();
	}

	private HelpActivity openHelp() {
		return startHelp().get();
	}

	/** A horizontal swipe of dx pixels, fed to the bar as a finger would. */
	private static void fling(BannerBar bar, float dx) {
		// All three events share down time t and span 40 ms, a quick horizontal swipe of dx.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 500, 0));
		// A move halfway along gives the gesture motion between down and up.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 500, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 500, 0));
		// The page change may be posted, so the looper is idled before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void flingsPageThroughStepsAndTapOnLastPageCloses() {
		HelpActivity help = openHelp();
		BannerBar bar = help.findViewById(R.id.fullscreen_bannerbar);
		ViewFlipper flipper = help.findViewById(R.id.banner_flipper);
		assertEquals(4, bar.getBannerChildCount());
		assertEquals(help.getString(R.string.tip_step1),
				((TextView) flipper.getChildAt(0).findViewById(R.id.textview)).getText().toString());

		// A negative dx is a swipe to the left, which moves to the next page.
		fling(bar, -300);
		assertEquals(1, bar.getCurDisplayedPos());
		fling(bar, 300);
		assertEquals(0, bar.getCurDisplayedPos());
		// Going back past the first page stays there: help pages do not cycle.
		fling(bar, 300);
		assertEquals(0, bar.getCurDisplayedPos());

		fling(bar, -300);
		fling(bar, -300);
		fling(bar, -300);
		assertEquals(3, bar.getCurDisplayedPos());
		// On the last page the screen stays open until it is tapped or swiped past.
		assertFalse(help.isFinishing());
		flipper.getChildAt(3).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void flingPastLastPageOrBackCloses() {
		HelpActivity help = openHelp();
		BannerBar bar = help.findViewById(R.id.fullscreen_bannerbar);
		// Jumps straight to the last page, position 3 of 0..3.
		bar.setSelectedChild(3);
		fling(bar, -300);
		assertTrue(help.isFinishing());
		// Closing does not move the bar; it stays on page 3.
		assertEquals(3, bar.getCurDisplayedPos());

		HelpActivity again = openHelp();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		// Back closes help without starting any other screen.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void pagesStayAcrossARotation() {
		ActivityController<HelpActivity> help = startHelp();
		// Recreation, as on a rotation, must rebuild all four pages.
		help.recreate();
		BannerBar bar = help.get().findViewById(R.id.fullscreen_bannerbar);
		assertEquals(4, bar.getBannerChildCount());
	}

	@Test
	public void pagesKeepOrderAndPositionsAfterOneIsRemoved() {
		HelpActivity help = openHelp();
		BannerBar bar = help.findViewById(R.id.fullscreen_bannerbar);
		View last = ((ViewFlipper) help.findViewById(R.id.banner_flipper)).getChildAt(3);
		// After the first page is removed, the former last page still closes the screen when
		// tapped.
		bar.removeChildView(0);
		last.performClick();
		assertTrue(help.isFinishing());

		BannerBar ordered = new BannerBar(help, true);
		View second = new View(help), inserted = new View(help);
		ordered.addView(new View(help), 0);
		ordered.addView(second, 2);
		ordered.addView(new View(help), 4);
		ordered.removeChildView(0);
		ordered.addView(inserted, 3);
		ViewFlipper flipper = ordered.findViewById(R.id.banner_flipper);
		// Children were added at positions 0, 2 and 4; after position 0 is removed, the view at 2
		// comes first, and the view added at 3 falls between 2 and 4 even though it was added
		// last.
		assertEquals(second, flipper.getChildAt(0));
		assertEquals(inserted, flipper.getChildAt(1));
	}
}
