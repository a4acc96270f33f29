/*
 * Shows a splash screen, with a translucent status bar on KitKat and later, and refreshes the
 * analytics online config. After two seconds it opens either the startup HelpActivity, when
 * HelpImageManager says it is due, or MainActivity, and then finishes.
 */
package com.solririo.measure;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.solririo.measure.datacenter.DataLoadListener;
import com.umeng.analytics.MobclickAgent;

public class StartupActivity extends BaseActivity implements DataLoadListener {

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow(); 
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //透明状态栏
	    }
		
		MobclickAgent.updateOnlineConfig(this);
		
		setContentView(R.layout.startup);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		// This delayed runnable decides the next screen; it runs on the handler created just
		// above.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				HelpImageManager helpImageManager = HelpImageManager.getInstance(StartupActivity.this);
				if(helpImageManager.isNeededShow(HelpImageManager.HelpImageType.Startup)){
					Intent i = new Intent(StartupActivity.this, HelpActivity.class);
					i.putExtra("HelpImageType", HelpImageManager.HelpImageType.Startup);
					StartupActivity.this.startActivity(i);
					StartupActivity.this.finish();
				}else{
					StartupActivity.this.startMainActivity();
				}
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		// Leaving during the splash drops the pending start of the next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// If a MainActivity instance already exists in the task, it is brought forward instead of
		// a new one being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		StartupActivity.this.finish();
	}

	@Override
	public void onDataLoading(int dataType) {
	}

	@Override
	public void onDataLoadSucess(int type, Object result, Object param) {
	}

	@Override
	public void onDataLoadFailure(int type) {
	}
}
