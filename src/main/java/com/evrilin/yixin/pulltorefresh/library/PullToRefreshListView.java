/*
 * Supplies PullToRefreshBase with a ListView topped by a text header showing the pull label.
 * onRefreshComplete restores that label, and item clicks are forwarded to the list.
 */
package com.evrilin.yixin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilin.yixin.R;

/**
 * A ListView under one header row, so a row of data stands at its position - 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	/**
	 * This is assigned in createRefreshableView during the super constructor. Because the field
	 * has no initialiser, the value is not reset afterwards.
	 */
	private TextView mHeader;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// The platform list id lets code that looks up android.R.id.list find this view.
		listView.setId(android.R.id.list);
		mHeader = new TextView(context);
		mHeader.setId(R.id.pull_to_refresh_text);
		mHeader.setText(R.string.pull_to_refresh_pull_label);
		mHeader.setPadding(0, 10, 0, 10);
		// The header is added as selectable, so tapping it also reaches the item click listener,
		// at position 0.
		listView.addHeaderView(mHeader, null, true);
		return listView;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	public void onRefreshComplete() {
		mHeader.setText(R.string.pull_to_refresh_pull_label);
	}
}
