/*
 * Shows the progress layout as an untitled dialog on a transparent window background.
 */
package com.solririo.measure;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class WaittingDialog extends Dialog{
	public WaittingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progressdlg);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}
}
