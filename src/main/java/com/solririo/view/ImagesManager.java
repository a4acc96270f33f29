/*
 * Static bitmap helpers. decodeBounds reads only an image's size, which isPortrait and getSample
 * use. findBestSampleSize turns that size and the screen size into a power-of-two inSampleSize for
 * decodeFile, and rotate and saveBitmap transform and write the result.
 */
package com.solririo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;

public class ImagesManager {
	/**
	 * Writes the bitmap as a JPEG, making the folder when missing.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		// path must include a directory part; for a bare file name getParentFile() returns null.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			// Write errors are only printed, so the caller gets no sign that the file wasn't
			// saved.
			e.printStackTrace();
		}
	}

	private static BitmapFactory.Options decodeBounds(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no bitmap is returned and only outWidth and outHeight are
		// filled; both are -1 when the file can't be decoded.
		BitmapFactory.decodeFile(path, opt);
		return opt;
	}

	/**
	 * A square image counts as portrait.
	 */
	public static boolean isPortrait(String path) {
		BitmapFactory.Options opt = decodeBounds(path);
		return opt.outWidth <= opt.outHeight;
	}

	/**
	 * The largest power of two that still decodes at least maxW x maxH.
	 */
	public static int findBestSampleSize(int width, int height, int maxW, int maxH) {
		int sample = 1;
		// For a 3000x4000 image on a 1080x1920 screen, sample 2 gives 1500x2000, which still fits,
		// and sample 4 would give 750, which is below 1080, so the result is 2.
		while (width / (sample * 2) >= maxW && height / (sample * 2) >= maxH) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * The sample size for showing the image upright on this screen.
	 */
	public static int getSample(String path) {
		BitmapFactory.Options opt = decodeBounds(path);
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Short side is matched to short side and long to long, so the result is the same whether
		// the image or the screen is turned.
		return findBestSampleSize(Math.min(opt.outWidth, opt.outHeight), Math.max(opt.outWidth, opt.outHeight),
				Math.min(dm.widthPixels, dm.heightPixels), Math.max(dm.widthPixels, dm.heightPixels));
	}

	public static Bitmap decodeFile(String path, int sampleSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opt);
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter set to true smooths the resampled pixels; for 90 or 270 degrees the new bitmap's
		// width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap decodeResource(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}
}
