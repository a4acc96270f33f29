/*
 * Robolectric tests of the launch flow and of HelpImageManager's show flags. launch builds the
 * startup screen, checks that nothing starts until two seconds of clock have passed, then returns
 * the intent it started. On a first run that intent opens startup help, whose enter button opens
 * the camera screen. Freeing the manager then stands for a new process, after which launch goes
 * straight to the camera screen.
 */
package com.solririo.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void tearDown() {
		HelpImageManager.free();
	}

	/** Starts the app as the launcher does and waits out the splash. */
	private Intent launch() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// The splash shows first; nothing is started before the clock moves.
		assertNull(shadowOf(startup).getNextStartedActivity());
		// Two seconds of clock let the splash's delayed switch run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(startup.isFinishing());
		return shadowOf(startup).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsStartupHelpThenMainAndLaterRunsGoStraightToMain() {
		Intent help = launch();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// Startup help is type 1; the help button on the camera screen sends type 2.
		assertEquals(1, help.getIntExtra("HelpImageType", 0));

		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		View enter = helpActivity.findViewById(R.id.tv_enter);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(helpActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(helpActivity.isFinishing());

		// A new process: the stored version matches, so nothing is registered for showing.
		HelpImageManager.free();
		// The shown version was stored on the first run, so this launch skips help.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void shownTypesStayHiddenUntilForced() {
		// A fresh manager still needs to show startup help.
		HelpImageManager manager = HelpImageManager.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(manager.isNeededShow(HelpImageManager.HelpImageType.Startup));
		// A type marked as not showable reports no need and hands out no images.
		manager.setShowable(HelpImageManager.HelpImageType.Help, false);
		assertFalse(manager.isNeededShow(HelpImageManager.HelpImageType.Help));
		assertEquals(0, manager.getImageHelpResByType(HelpImageManager.HelpImageType.Help).length);

		// forceInit restores the type's content: four images and four descriptions.
		manager.forceInit();
		assertEquals(4, manager.getImageHelpResByType(HelpImageManager.HelpImageType.Help).length);
		assertEquals(4, manager.getImageHelpDescriptionByType(HelpImageManager.HelpImageType.Help).length);
	}
}
