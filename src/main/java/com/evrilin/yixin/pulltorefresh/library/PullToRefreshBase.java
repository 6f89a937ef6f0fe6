/*
 * Base for a vertical layout holding one child that the subclass builds. The constructor calls
 * createRefreshableView and adds the result to fill the whole layout. getRefreshableView returns
 * that child from then on, and subclasses say how a refresh ends.
 */
package com.evrilin.yixin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A view that wraps a refreshable view T. The screens give it an OnRefreshListener2 and end a
 * refresh with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Gives separate callbacks for a pull from the top and a pull from the bottom, each passing
	 * the view that was pulled.
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private OnRefreshListener2<T> mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// This runs inside the superclass constructor, before the subclass's field initialisers
		// and constructor body, so an override must not depend on them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Ends a refresh: the header shows the pull label again. */
	public abstract void onRefreshComplete();
}
