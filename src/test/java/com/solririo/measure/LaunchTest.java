package com.solririo.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void tearDown() {
		HelpImageManager.free();
	}

	private Intent launchAndWait(ActivityController<StartupActivity> c) {
		c.setup();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(c.get().isFinishing());
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsStartupHelpThenMain() {
		Intent help = launchAndWait(Robolectric.buildActivity(StartupActivity.class));
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("HelpImageType", 0));

		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		helpActivity.findViewById(R.id.tv_enter).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(helpActivity).getNextStartedActivity().getComponent().getClassName());
	}
}
