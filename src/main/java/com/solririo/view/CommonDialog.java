/*
 * A dialog with no title bar, built from a layout with a title, content text, cancel and confirm
 * buttons and a checkbox. The setters return the dialog so calls can be chained. Each button runs
 * its optional listener and then dismisses the dialog.
 */
package com.solririo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solririo.measure.R;

// 自定义相对简单的Dialog, 只有Title, Content, Action
public class CommonDialog extends Dialog{
	private TextView titleView;
	private TextView contentView;
	private TextView cancelView;
	public TextView confirmView;
	public CheckBox checkBox;
	
	View.OnClickListener negativeListener;
	View.OnClickListener positiveListener;

	public CommonDialog(Context context) {
		super(context);
		// Must come before setContentView, as Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.common_dlg);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView)findViewById(R.id.contentview);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		confirmView = (TextView) findViewById(R.id.tv_confirm);
		
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		
		// The listener runs before dismiss; with no listener, the click only dismisses.
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(negativeListener != null) {
					negativeListener.onClick(v);
				}
				CommonDialog.this.dismiss();
			}
		});
		
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(positiveListener != null) {
					positiveListener.onClick(v);
				}
				CommonDialog.this.dismiss();
			}
		});
		
		confirmView.setSelected(true);
	}
	
	/**
	 * An empty title leaves the title view as the layout defines it; only a non-empty title is set
	 * and made visible.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if(title.length() > 0) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
	}
	
	public CommonDialog setContent(String text) {
		contentView.setText(text);
		return this;
	}

	public CommonDialog setNegativeInvisible() {
		cancelView.setVisibility(View.GONE);
		return this;
	}
	
	public CommonDialog setNegativeListener(View.OnClickListener listener) {
		negativeListener = listener;
		return this;
	}
	
	public CommonDialog setPositiveListener(View.OnClickListener listener) {
		positiveListener = listener;
		return this;
	}

	/**
	 * Sets the label and the listener together; the dialog still dismisses after the listener
	 * returns.
	 */
	public CommonDialog setPositiveButton(String text, View.OnClickListener listener) {
		confirmView.setText(text);
		setPositiveListener(listener);
		return this;
	}

	/**
	 * Like setPositiveButton but for the cancel button; setNegativeInvisible hides this button
	 * entirely.
	 */
	public CommonDialog setNegativeButton(String text,
			View.OnClickListener listener) {
		cancelView.setText(text);
		setNegativeListener(listener);
		return this;
	}
}
