/*
 * Converts between dp and px using the screen density, rounding to the nearest whole pixel; dip2px
 * defers to Utils.
 */
package com.evrilin.yixin.utils;

import android.content.Context;

public class LayoutUtil {
	public static int dip2px(Context context, float dpValue) {
		return Utils.dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 31 px at density 2.0 gives 15.5 + 0.5 = 16.
		return (int) (pxValue / scale + 0.5f);
	}
}
