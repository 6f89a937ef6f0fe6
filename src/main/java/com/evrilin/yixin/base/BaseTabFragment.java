/*
 * Extends the base tab with a nested tab bar. Once the view exists it looks up the standard
 * TabHost and TabWidget ids. It also builds one indicator view per tab, with an optional reminder
 * mark.
 */
package com.evrilin.yixin.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evrilin.yixin.R;

/**
 * A tab of the main screen that holds tabs of its own: the layout's @android:id/tabhost.
 */
public abstract class BaseTabFragment extends BaseFragment {
	protected TabHost tabHost;
	protected TabWidget tabWidget;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Calling super first sets mTitleView before any subclass code runs against these fields.
		super.onViewCreated(view, savedInstanceState);
		tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) view.findViewById(android.R.id.tabs);
	}

	/**
	 * The tab_indicator view with the given title; its mark shows when remind is true.
	 */
	protected View createView(int titleId, Boolean remind) {
		// Passing a null root means the indicator's own layout params are not applied until
		// TabHost attaches it.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator, null);
		TextView textView = (TextView) view.findViewById(R.id.tvTabTitle);
		textView.setText(titleId);
		View mark = view.findViewById(R.id.tv_tab_remind);
		// A null remind is treated as false, so it never unboxes into a NullPointerException.
		mark.setVisibility(remind != null && remind ? View.VISIBLE : View.GONE);
		return view;
	}
}
