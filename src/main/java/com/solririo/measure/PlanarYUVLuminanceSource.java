package com.solririo.measure;

import android.graphics.Rect;

/**
 * A frame in a planar YUV format (NV21, YV12): the luminance plane comes first.
 */
public class PlanarYUVLuminanceSource extends BaseLuminanceSource {
	public PlanarYUVLuminanceSource(byte[] data, int width, int height, Rect rect) {
		super(data, width, height, rect);
	}
}
