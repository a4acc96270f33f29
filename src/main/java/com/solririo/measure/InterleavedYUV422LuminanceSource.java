package com.solririo.measure;

import android.graphics.Rect;

/**
 * A frame in interleaved YUV 4:2:2 (YUY2): luminance and chroma bytes alternate.
 */
public class InterleavedYUV422LuminanceSource extends BaseLuminanceSource {
	public InterleavedYUV422LuminanceSource(byte[] data, int width, int height, Rect rect) {
		super(data, width, height, rect);
	}
}
