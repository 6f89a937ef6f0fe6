/*
 * Small helpers for backend text: blank checks, trimming a time to its date, and converting dp to
 * px.
 */
package com.evrilin.yixin.utils;

import android.content.Context;

public class Utils {
	/**
	 * True for null, an empty string and the text "null".
	 */
	public static boolean isNull(String str) {
		// Because of the trim, whitespace-only text counts as empty, and the word null matches in
		// any case.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * Keeps the date of a "yyyy-MM-dd HH:mm:ss" time; empty input gives "".
	 */
	public static String dateformat(String time) {
		if (isNull(time)) {
			return "";
		}
		return time.trim().split(" ")[0];
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
		// 1.75 gives 17.5 + 0.5, which becomes 18.
		return (int) (dpValue * scale + 0.5f);
	}
}
