/*
 * Draws the image clipped to the largest circle centred in the view, then a 2-px white ring on
 * that circle's edge. The path and the paint are fields, so each draw reuses them and the path is
 * reset first.
 */
package com.solririo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

//圆形显示图片，用作放大镜
public class RoundImageView extends ImageView {
	Path path = new Path();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		// Drawn after restore, so the ring is not clipped. The radius r - 1 with a 2-px stroke
		// centred on it puts the ring's outer edge at r, inside the view.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - 1, paint);
	}
}
