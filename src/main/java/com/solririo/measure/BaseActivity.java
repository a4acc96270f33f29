/*
 * An empty Activity subclass that adds nothing to Activity.
 */
package com.solririo.measure;

import android.app.Activity;

public class BaseActivity extends Activity {
}
