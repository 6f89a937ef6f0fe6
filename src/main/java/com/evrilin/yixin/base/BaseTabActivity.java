/*
 * Tab-screen base that adds tab host fields and builds tab indicator views from the tab_indicator
 * layout, each labelled with a string resource.
 */
package com.evrilin.yixin.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evrilin.yixin.R;

public abstract class BaseTabActivity extends BaseMenuActivity {
	protected TabHost tabHost;
	protected TabWidget tabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflated without a parent, so the view can be handed to a tab as its indicator.
	 */
	protected View createView(int titleID) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.tab_indicator, null);
		TextView textView = (TextView) view.findViewById(R.id.tvTabTitle);
		textView.setText(titleID);
		return view;
	}
}
