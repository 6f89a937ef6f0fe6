/*
 * Image-preview ViewPager that catches two exceptions the base class can throw while deciding
 * whether to intercept a touch, logging them instead of crashing.
 */
package com.evrilin.yixin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 图片预览
 */
public class MPicPreviewViewPager extends ViewPager {
	
	private static final String	TAG	= "HackyViewPager";
	
	public MPicPreviewViewPager(Context context) {
		super(context);
	}
	
	public MPicPreviewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 父类拦截时抛出异常则记录日志并不拦截该事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "hacky viewpager error1");
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, "hacky viewpager error2");
		}
		// Returning false leaves the event with the child view.
		return false;
	}
	
}
