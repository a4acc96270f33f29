package com.solririo.measure;

import android.graphics.Rect;

/**
 * A preview frame and the part of it to read.
 */
public abstract class BaseLuminanceSource {
	protected final byte[] data;
	protected final int width;
	protected final int height;
	protected final Rect rect;

	protected BaseLuminanceSource(byte[] data, int width, int height, Rect rect) {
		this.data = data;
		this.width = width;
		this.height = height;
		this.rect = rect;
	}
}
