/*
 * Returns a SimpleDateFormat for a pattern. On the Android main thread it reuses one cached
 * instance per pattern, and on any other thread it creates a new one.
 */
package com.uc.a.a.util;

import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public final class DateFormatCache {
	private static HashMap<String, SimpleDateFormat> formatCache;
	static {
		formatCache = new HashMap<String, SimpleDateFormat>();
	}

	public static SimpleDateFormat getDateFormat(String formatPattern) {
		// The cache map is read and written only on the main thread.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			return new SimpleDateFormat(formatPattern);
		} else {
			SimpleDateFormat result = formatCache.get(formatPattern);
			if (result == null) {
				result = new SimpleDateFormat(formatPattern);
				formatCache.put(formatPattern, result);
			}
			return result;
		}
	}
}
