/*
 * A double-precision point that converts to and from android.graphics.Point and is written to a
 * Parcel as two doubles.
 */
package com.solririo.measure.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point with double coordinates, so lines and rectangles keep sub-pixel positions.
 */
public class Point implements Parcelable {
	public double x, y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point(android.graphics.Point p) {
		this(p.x, p.y);
	}

	public android.graphics.Point toPointInt() {
		// The casts truncate toward zero, so (2.7, -1.2) becomes (2, -1).
		return new android.graphics.Point((int) x, (int) y);
	}

	@Override
	public String toString() {
		return "Point(" + x + ", " + y + ")";
	}

	public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
		@Override
		public Point createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so x is read before y, matching the order
			// writeToParcel uses.
			return new Point(source.readDouble(), source.readDouble());
		}

		@Override
		public Point[] newArray(int size) {
			return new Point[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(x);
		dest.writeDouble(y);
	}
}
