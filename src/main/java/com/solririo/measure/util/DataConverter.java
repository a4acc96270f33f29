package com.solririo.measure.util;

import java.net.URLDecoder;

public class DataConverter {
	/**
	 * Gives the text back unchanged when it can't be decoded.
	 */
	public static String urlDecode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
