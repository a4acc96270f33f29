/*
 * Shows help pages in a swipeable BannerBar and leaves when the user taps the enter view, clicks
 * the last page, or the banner reports its flip end. Pages come from HelpImageManager for the type
 * in the HelpImageType extra, with Help as the default. When that type is not due, the arrays are
 * empty and no pages are added. Back from the startup help opens MainActivity, other types just
 * finish, and finishing marks the type as shown.
 */
package com.solririo.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solririo.view.BannerBar;

public class HelpActivity extends BaseActivity
{

	String TAG = "HelpActivity";
	int curHelpImageType = -1;
	int[] helpDrawableRes;
	int[] helpStringRes;
	private BannerBar bannerBar;
	private View enterView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpactivity);

		curHelpImageType = getIntent().getIntExtra("HelpImageType", HelpImageManager.HelpImageType.Help);

		enterView = findViewById(R.id.tv_enter);
		bannerBar = (BannerBar) findViewById(R.id.fullscreen_bannerbar);
		bannerBar.init(true, false, false, false, true);
		// defaultCallback is set by a field initializer, so it already exists when onCreate runs.
		bannerBar.setCallback(this.defaultCallback);
		HelpImageManager helpImageManager = HelpImageManager.getInstance(this);
		helpDrawableRes = helpImageManager.getImageHelpResByType(curHelpImageType);
		// Startup has no registered descriptions, so this can be null, and then plain images are
		// used.
		helpStringRes = helpImageManager.getImageHelpDescriptionByType(curHelpImageType);
		for (int i = 0; i < helpDrawableRes.length; i++)
		{
			View view = helpStringRes != null && i < helpStringRes.length
					? this.makeImageView2(helpDrawableRes[i], helpStringRes[i], ImageView.ScaleType.FIT_XY)
					: this.makeImageView(helpDrawableRes[i], ImageView.ScaleType.FIT_XY);
			// Both makers return null after OutOfMemoryError, and that page is skipped.
			if (view != null)
			{
				this.bannerBar.addView(view);
			}
		}
		bannerBar.show();
	}


	public View makeImageView2(final int resId, int description, ImageView.ScaleType scaleType)
	{
		View view = null;
		try {
			view = LayoutInflater.from(this).inflate(R.layout.help, null, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			imageView.setImageResource(resId);
			TextView textView = (TextView) view.findViewById(R.id.textview);
			textView.setText(description);

		} catch (OutOfMemoryError e) {
			System.gc();
			view = null;
		}
		return view;
	}
	public ImageView makeImageView(int resId, ImageView.ScaleType scaleType)
	{
		ImageView imageView = null;
		try {
			imageView = new ImageView(this);
			imageView.setImageResource(resId);
			imageView.setClickable(false);
			// -1 is MATCH_PARENT for both width and height.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			imageView.setScaleType(scaleType);
		} catch (OutOfMemoryError e) {
			System.gc();
			imageView = null;
		}
		return imageView;
	}

	
	protected void onDestroy()
	{
		// Removes the pages so their images are not kept once the activity is gone.
		this.bannerBar.removeAllViews();
		this.helpDrawableRes = null;
		// Once help is closed, marks the type as shown, so it returns empty pages until
		// HelpImageManager's version changes. A rotation keeps the pages.
		if (isFinishing())
		{
			HelpImageManager.getInstance(this).setShowable(curHelpImageType, false);
		}
		super.onDestroy();
	}

	/**
	 * REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one, and
	 * this activity then closes.
	 */
	private void startMain()
	{
	        Intent intent = new Intent(this, MainActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        startActivity(intent);
	        finish();
	}
	
	@Override
	public void onBackPressed()
	{
		if (HelpImageManager.HelpImageType.Startup == curHelpImageType)
		{
			this.startMain();
		}
		else
		{
			this.finish();
		}
	}

	protected BannerBar.BannerBarCallback defaultCallback = new BannerBar.BannerBarCallback() {
		
		@Override
		public void onSelected(BannerBar view, View subView, int index) {

			// Only Help and Startup get the enter view, and tapping it acts like Back.
			if(HelpImageManager.HelpImageType.Help == curHelpImageType || HelpImageManager.HelpImageType.Startup == curHelpImageType)
			{
				enterView.setVisibility(View.VISIBLE);
				enterView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View paramView) {
						onBackPressed();
					}
				});
			}
			else
			{
				enterView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFlipEnd(BannerBar view) {
			onBackPressed();
		}

		@Override
		public void onClick(BannerBar view, View child, int index) {
			if(view.getBannerChildCount() - 1 == index)
				onBackPressed();
		}

		@Override
		public int getFlipTime(BannerBar view, int index) {
			return -1;
		}
	};


}
