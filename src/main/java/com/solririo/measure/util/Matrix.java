/*
 * Holds a rows-by-cols grid in a double[][] that get and set index directly, so out-of-range
 * indices throw Java's array exception. copy() builds a separate grid of the same shape with the
 * same values.
 */
package com.solririo.measure.util;

/**
 * Dense matrix of doubles indexed (x, y): x picks one of the rows, y one of the columns.
 */
public class Matrix {
	private final double[][] data;

	public Matrix(int rows, int cols, double fill) {
		data = new double[rows][cols];
		for (int i = 0; i < rows; i++) {
			java.util.Arrays.fill(data[i], fill);
		}
	}

	public double get(int x, int y) {
		return data[x][y];
	}

	public void set(int x, int y, double value) {
		data[x][y] = value;
	}

	public Matrix copy() {
		Matrix m = new Matrix(getRowDimension(), getColumnDimension(), 0);
		for (int i = 0; i < data.length; i++) {
			System.arraycopy(data[i], 0, m.data[i], 0, data[i].length);
		}
		return m;
	}

	public void setRow(int row, double value) {
		java.util.Arrays.fill(data[row], value);
	}

	public void setCol(int col, double value) {
		for (int i = 0; i < data.length; i++) {
			data[i][col] = value;
		}
	}

	public int getRowDimension() {
		return data.length;
	}

	public int getColumnDimension() {
		// A matrix with 0 rows reports 0 columns instead of throwing; the row length is taken from
		// the first row because the constructor makes every row equal.
		return data.length == 0 ? 0 : data[0].length;
	}
}
