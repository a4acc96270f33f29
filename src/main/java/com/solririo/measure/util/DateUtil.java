package com.solririo.measure.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * Goes into file names, so it has no ':' or spaces, e.g. 20261217_035400.
	 */
	public static String getCurDateTime() {
		return getCurDay("yyyyMMdd_HHmmss");
	}

	public static String getCurDay(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
