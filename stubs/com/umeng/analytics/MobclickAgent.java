/*
 * Stand-in for the Umeng analytics SDK, which the app calls at start-up. Analytics are not
 * rebuilt here: the call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}
}
