package com.evrilin.yixin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilin.yixin.R;

/**
 * A ListView under one header row, so a row of data stands at its position - 1. Tapping the
 * header asks the refresh listener for a pull down.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private TextView mHeader;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		mHeader = new TextView(context);
		mHeader.setId(R.id.pull_to_refresh_text);
		mHeader.setText(R.string.pull_to_refresh_pull_label);
		mHeader.setPadding(0, 10, 0, 10);
		listView.addHeaderView(mHeader, null, true);
		return listView;
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0 && mOnRefreshListener != null) {
					mHeader.setText(R.string.pull_to_refresh_refreshing_label);
					mOnRefreshListener.onPullDownToRefresh(PullToRefreshListView.this);
				}
				listener.onItemClick(parent, view, position, id);
			}
		});
	}

	@Override
	public void onRefreshComplete() {
		mHeader.setText(R.string.pull_to_refresh_pull_label);
	}
}
