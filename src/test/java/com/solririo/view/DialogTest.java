/*
 * Shows CommonDialog and WaittingDialog on a bare Robolectric activity and checks their texts,
 * visibility and button handling.
 */
package com.solririo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solririo.measure.R;
import com.solririo.measure.WaittingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	/**
	 * JUnit creates a new instance for each test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void commonDialogShowsTextAndRunsButtonListeners() {
		final List<String> clicks = new ArrayList<String>();
		CommonDialog dlg = new CommonDialog(activity);
		dlg.setTitle("标题");
		dlg.setContent("内容").setPositiveButton("升级", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add("ok");
			}
		}).setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add("cancel");
			}
		}).show();
		assertEquals("标题", ((TextView) dlg.findViewById(R.id.tv_title)).getText().toString());
		// Setting a title makes the title view visible.
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.tv_title).getVisibility());
		assertEquals("内容", ((TextView) dlg.findViewById(R.id.contentview)).getText().toString());
		assertEquals("升级", dlg.confirmView.getText().toString());
		assertNotNull(dlg.checkBox);

		// Confirm runs its listener and dismisses the dialog.
		dlg.confirmView.performClick();
		assertFalse(dlg.isShowing());
		// The dialog is shown again so that cancel can be clicked on a showing dialog.
		dlg.show();
		dlg.findViewById(R.id.tv_cancel).performClick();
		assertFalse(dlg.isShowing());
		// Each button ran its own listener once, in click order.
		assertEquals("[ok, cancel]", clicks.toString());

		// Hides the cancel button with GONE, the state UpdateTest expects for a forced update.
		dlg.setNegativeInvisible();
		assertEquals(View.GONE, dlg.findViewById(R.id.tv_cancel).getVisibility());
	}

	@Test
	public void waittingDialogShowsProgress() {
		WaittingDialog dlg = new WaittingDialog(activity);
		dlg.show();
		assertTrue(dlg.isShowing());
		// The first child of the content root must be a ProgressBar.
		assertTrue(((android.view.ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
	}
}
