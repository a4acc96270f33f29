/*
 * Turns packed ARGB ints or interleaved RGB bytes into Matrix channels and grey levels, computes a
 * Sobel edge-magnitude matrix, scans it for line segments grouped into column or row bands, and
 * draws the results back into Android Bitmaps. Data typically flows from getDataGray through
 * eachSobelGradient into sortColumns or sortRows, whose Picel bands are then drawn by markLines or
 * the makeBitmap methods. Matrix is indexed (x, y) throughout, so its row dimension is the image
 * width and its column dimension the height.
 */
package com.solririo.measure.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

public class ImgProcessUtil {
	static String TAG = "ImgProcessUtil";
	/**
	 * pix is read row-major, so index equals y * w + x; bits 16 to 23 of each packed pixel hold
	 * red.
	 */
	private Matrix getDataR(int[] pix, int w, int h) {
		Matrix dataR = new Matrix(w, h, 0.0);
		int index = 0;
		int r;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				r = (pix[index] >> 16) & 0xff;
				dataR.set(x, y, r);
				index++;
			}
		}
		return dataR;
	}

	private Matrix getDataG(int[] pix, int w, int h) {
		Matrix dataG = new Matrix(w, h, 0.0);
		int index = 0;
		int g;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				g = (pix[index] >> 8) & 0xff;
				dataG.set(x, y, g);
				index++;
			}
		}
		return dataG;
	}

	private Matrix getDataB(int[] pix, int w, int h) {
		Matrix dataB = new Matrix(w, h, 0.0);
		int index = 0;
		int b;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				b = pix[index] & 0xff;
				dataB.set(x, y, b);
				index++;
			}
		}
		return dataB;
	}

	/**
	 * Reads three bytes per pixel in R, G, B order, so rgb needs at least 3 * w * h bytes. The
	 * weights sum to 1, so r = g = b = 200 gives 60 + 118 + 22 = 200.
	 */
	public static Matrix getDataGray(byte[] rgb, int w, int h) {
		Matrix dataGray = new Matrix(w, h, 0.0);
		int index = 0;
		int r, g, b, gray;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				r = rgb[index++] & 0xff;
				g = rgb[index++] & 0xff;
				b = rgb[index++] & 0xff;
				gray = (int) (0.3 * r + 0.59 * g + 0.11 * b);
				dataGray.set(x, y, gray);
			}
		}
		return dataGray;
	}
	private static Matrix getDataGray(int[] pix, int w, int h) {
		Matrix dataGray = new Matrix(w, h, 0.0);
		int index = 0;
		int r, g, b, gray;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				r = (pix[index] >> 16) & 0xff;
				g = (pix[index] >> 8) & 0xff;
				b = pix[index] & 0xff;
				gray = (int) (0.3 * r + 0.59 * g + 0.11 * b);
				dataGray.set(x, y, gray);
				index++;
			}
		}
		return dataGray;
	}

	public static Matrix SobelGradient(int[] pix, int w, int h) {
		Matrix dataGray = getDataGray(pix, w, h);
		return eachSobelGradient(dataGray, w, h);
	}

	public static Matrix SobelGradient(byte[] rgb, int w, int h) {
		Matrix dataGray = getDataGray(rgb, w, h);
		return eachSobelGradient(dataGray, w, h);
	}

	/**
	 * temp1 compares column i+1 with column i-1 and temp2 compares row j+1 with row j-1, each with
	 * 1, 2, 1 weights. Their absolute values are summed, so results run from 0 to 2040: a 0-to-255
	 * step across x gives temp1 = 4 * 255 = 1020. Values above 255 are kept.
	 */
	private static Matrix eachSobelGradient(Matrix tempM, int w, int h) {
		// Every read comes from the unmodified tempM while results go to the copy; writing in
		// place would feed fresh gradients into the neighbours of later pixels.
		Matrix resultMatrix = tempM.copy();
		int temp = 0;
				for (int i = 1; i < w - 1; i++) {
					for (int j = 1; j < h - 1; j++) {
						int temp1 = Math
								.abs((int) tempM.get(i + 1, j - 1)
										+ (int) tempM.get(i + 1, j)
										* 2
										+ (int) tempM.get(i + 1, j + 1)
										- ((int) tempM.get(i - 1, j - 1)
												+ (int) tempM.get(i - 1, j) * 2 + (int) tempM
												.get(i - 1, j + 1)));
						int temp2 = Math
								.abs((int) tempM.get(i - 1, j + 1)
										+ (int) tempM.get(i, j + 1)
										* 2
										+ (int) tempM.get(i + 1, j + 1)
										- ((int) tempM.get(i - 1, j - 1)
												+ (int) tempM.get(i, j - 1) * 2 + (int) tempM
												.get(i + 1, j - 1)));
						temp = temp1 + temp2;
						resultMatrix.set(i, j, temp);
					}
				}
		// border pixels have no full neighbourhood, so they are cleared
				resultMatrix.setRow(0, 0);
				resultMatrix.setRow(w - 1, 0);
				resultMatrix.setCol(0, 0);
				resultMatrix.setCol(h - 1, 0);
		return resultMatrix;
	}

	/**
	 * Values are cast to int without clamping, so each channel must lie in 0 to 255 or its bits
	 * spill into the next channel. RGB_565 then keeps only 5, 6 and 5 bits per channel.
	 */
	public static Bitmap makeToBitmap(Matrix dataR, Matrix dataG, Matrix dataB,
			int w, int h) {
		int[] pix = new int[w * h];
		int index = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pix[index] = 0xff000000 | ((int) dataR.get(x, y) << 16)
						| ((int) dataG.get(x, y) << 8) | ((int) dataB.get(x, y));
				index++;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.RGB_565);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * The ints are stored as given in ARGB_8888, so alpha and full channel depth survive.
	 */
	public static Bitmap makeToBitmap(int[] pix, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Uses the same interleaved byte layout as getDataGray(byte[]); pixel n starts at byte n * 3.
	 */
	public static Bitmap makeToBitmap(byte[] rgb, int w, int h) {
		int[] pix = new int[w * h];
		int r, g, b;
		int index = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				r = rgb[index * 3] & 0xff;
				g = rgb[index * 3 + 1] & 0xff;
				b = rgb[index * 3 + 2] & 0xff;
				pix[index] = 0xff000000 | (r << 16) | (g << 8) | b;
				index++;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.RGB_565);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}
	
	/**
	 * Null lists and null line lists are skipped, but each Picel element itself must be non-null.
	 */
	public static void markLines(Bitmap bmp,ArrayList<Picel> px,int color){
		if(px != null){
			for(int i=0;i<px.size();i++){
				ArrayList<Line> lines = px.get(i).lines;
				if(lines != null){
					for(int j=0;j<lines.size();j++){
						markLine(bmp,lines.get(j),color);
					}
				}
			}
		}
	}
	public static void markLines(Bitmap bmp,Picel[] px,int color){
		if(px != null){
			for(int i=0;i<px.length;i++){
				ArrayList<Line> lines = px[i].lines;
				if(lines != null){
					for(int j=0;j<lines.size();j++){
						markLine(bmp,lines.get(j),color);
					}
				}
			}
		}
	}
	
	/**
	 * Steep lines step along y and shallow ones along x, so no pixel gaps appear. With tan = 2,
	 * step j = 4 is drawn at x offset 2.
	 */
	public static void markLine(Bitmap bmp,Line line,int color){
		if(line != null){
			double absTan = line.absTan();
			double tan = line.tan();
			if(absTan > 1.0){
				for(int j=0;j<line.getYLen();j++){
					double i = j/tan;
					bmp.setPixel((int)(line.getStart().x+i), (int)(j+line.getStart().y), color);
				}
			}else{
				for(int i=0;i<line.getXLen();i++){
					double j = i*tan;
					bmp.setPixel((int)(i+line.getStart().x), (int)(line.getStart().y+j), color);
				}
			}
		}
	}

	/**
	 * Marks only the four corners, each as a small square, not the rectangle's edges.
	 */
	public static void markRect(Bitmap bmp,Rect rect,int color) {
		if(rect != null){
			int x,y;
			x=rect.left;y=rect.top;
			drawPointPixels(bmp,x,y,color);
			x=rect.left;y=rect.bottom;
			drawPointPixels(bmp,x,y,color);
			x=rect.right;y=rect.top;
			drawPointPixels(bmp,x,y,color);
			x=rect.right;y=rect.bottom;
			drawPointPixels(bmp,x,y,color);
		}
	}
	
	/**
	 * Covers x-3 to x+2 and y-3 to y+2, 36 pixels, so the square sits half a pixel off centre.
	 */
	public static void drawPointPixels(Bitmap bmp,int x,int y,int color) {
		for (int i = x - 3; i < x + 3; i++) {
			for (int j = y - 3; j < y + 3; j++) {
				bmp.setPixel(i, j, color);
			}
		}
	}
	
	/**
	 * index is reset on each row so rows stay aligned even when a row ends early; entries never
	 * copied stay 0. The loops stop at the first coordinate outside the image, so a negative left
	 * or top copies nothing.
	 */
	public static int[] getPixFromRect(int[] pix, int w, int h, Rect rect) {
		int startX = rect.left;
		int startY = rect.top;
		int width = rect.width();
		int height = rect.height();
		int[] rectPix = new int[width * height];
		int index = 0;
		for (int y = startY; y >= 0 && y < h && y < startY+height; y++) {
			index = (y - startY) * width;
			for (int x = startX; x >= 0 && x < w && x < startX + width; x++) {
				rectPix[index++] = pix[y * w + x];
			}
		}
		return rectPix;
	}
	
	
	/**
	 * Columns are grouped into bands of samples width: w = 10 with samples = 4 gives 3 bands
	 * starting at 0, 4 and 8. A band's value is the sum of each accepted line's start-pixel value
	 * times its y length.
	 */
	public static Picel[] sortColumns(Matrix m, int samples, int minLineLen) {
		int h = m.getColumnDimension();
		int w = m.getRowDimension();
		Picel[] px = new Picel[(w + samples - 1) / samples];
		for (int i = 0; i < w; i++) {
			Picel p = px[i / samples];
			if (p == null) {
				p = new Picel();
				px[i / samples] = p;
				p.pos = i;
				p.Vertical = true;
				Rect rect=new Rect(i, 0, i + samples, h - 1);
				p.rect=rect;
			}
			for (int j = 0; j < h; j++) {
				double v = m.get(i, j);
				Line l = new Line(new Point(i, j), new Point(i, j));
				// l starts as a single point and is passed with m to Line.detect657_2. It is kept
				// only if afterwards its y length reaches minLineLen and it is at least 45 degrees
				// steep.
				Line.detect657_2(l, m);
				if( l.getYLen() >= minLineLen && l.absTan()>=1.0){
					p.addLine(l);
					v = v * l.getYLen();
					// j jumps to the line's end, and the loop's j++ moves past it, so pixels
					// already on an accepted line are not scanned again.
					j = (int) l.getEnd().y;
					p.value += v;
				}
			}
		}
		// When w > 0, every slot is filled, because each i / samples index is reached, so the sort
		// sees no null. The order comes from Picel's own comparison.
		Arrays.sort(px);
		return px;
	}

	/**
	 * Mirrors sortColumns with bands of rows, Line.detect342_2, x lengths and lines no steeper
	 * than 45 degrees.
	 */
	public static Picel[] sortRows(Matrix m, int samples,int minLineLen) {
		int h = m.getColumnDimension();
		int w = m.getRowDimension();
		Picel[] px = new Picel[(h + samples - 1) / samples];
		for (int j = 0; j < h; j++) {
			Picel p = px[j / samples];
			if (p == null) {
				p = new Picel();
				px[j / samples] = p;
				p.pos = j;
				p.Vertical = false;
 				Rect rect=new Rect(0, j, w-1 , j+samples);
				p.rect=rect;
			}

			for (int i = 0; i < w; i++) {
				double v = m.get(i, j);
				Line l = new Line(new Point(i, j), new Point(i, j));
				Line.detect342_2(l, m);
				if( l.getXLen()>= minLineLen && l.absTan()<=1){
					p.addLine(l);
					v = v * l.getXLen();
					i = (int) l.getEnd().x;
					p.value += v;
				}
			}
		}
		Arrays.sort(px);
		return px;
	}
	

	

	/**
	 * Draws a full-height vertical line at pos for the first max entries; the untouched background
	 * 0 shows black. Each pos must be below w.
	 */
	public static Bitmap makeBitmap(int w, int h, Picel[] pc, int color , int max) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.RGB_565);
		int[] pix = new int[w*h];
		int size=pc.length;
		for(int i=0;i<max&&i<size;i++){
			int col=pc[i].pos;
			for(int j=0;j<h;j++){
				pix[j*w+col]=color;
			}
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}
	
	public static Bitmap makeBitmap(int w, int h, ArrayList<Picel> pc, int color , int max) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.RGB_565);
		int[] pix = new int[w*h];
		int size=pc.size();
		for(int i=0;i<max&&i<size;i++){
			int col=pc.get(i).pos;
			for(int j=0;j<h;j++){
				pix[j*w+col]=color;
			}
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}
	
	/**
	 * Draws full-width horizontal lines at pos; the count is also capped by h and the array size,
	 * and each pos must be below h.
	 */
	public static Bitmap makeBitmapByRow(int w, int h, Picel[] pRow, int color , int max) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.RGB_565);
		int[] pix = new int[w*h];
		int size = pRow.length;
		for(int j=0;j<h && j<max && j<size;j++){
			int row=pRow[j].pos;

			for(int i=0;i<w;i++){
				pix[row * w + i] = color;
			}
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}
	
	public static Bitmap makeBitmapByRow(int w, int h, ArrayList<Picel> pRow, int color , int max) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.RGB_565);
		int[] pix = new int[w*h];
		int size=pRow.size();
		for(int j=0;j<h && j<max && j<size;j++){
			int row=pRow.get(j).pos;

			for(int i=0;i<w;i++){
				pix[row * w + i] = color;
			}
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
