/*
 * Static helpers that pass screen size and dp conversion through to CameraManager and HardWare,
 * show a short toast, and send an empty message only when a handler is present.
 */
package com.solririo.measure;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.solririo.measure.util.HardWare;

public class CommonUtil {
	public static int getScreenWidth(Context con) {
		return CameraManager.getScreenWidth(con);
	}

	public static int getScreenHeight(Context con) {
		return CameraManager.getScreenHeight(con);
	}

	public static int dip2px(Context context, float dp) {
		// Rounds to the nearest pixel, because HardWare.dip2px adds 0.5 before truncating.
		return HardWare.dip2px(context, dp);
	}

	public static void ToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The handler may already be null, e.g. after BannerBar.close(); then nothing is sent.
	 */
	public static void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
