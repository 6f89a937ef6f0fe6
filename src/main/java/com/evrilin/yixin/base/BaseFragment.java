/*
 * Subclasses get two shared pieces. The bus subscription spans the fragment's whole life rather
 * than its view's, so events still arrive between onDestroyView and onDestroy. mTitleView is
 * looked up again each time a view is created, so it always refers to the current layout.
 */
package com.evrilin.yixin.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.event.BaseEvent;

import de.greenrobot.event.EventBus;

/**
 * Base for the main screen's tabs. Registered with the default EventBus from onCreate to
 * onDestroy, as BaseMenuActivity is, so that subclasses' onEventMainThread methods are called.
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Worker thread that subclasses start for server calls; each new start replaces the previous
	 * reference.
	 */
	protected Thread mThread;
	/** The title bar's txtTitle in the fragment's layout, once its view exists. */
	protected TextView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTitleView = (TextView) view.findViewById(R.id.txtTitle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Gives register() at least one public onEvent method to find, so subclasses that subscribe to
	 * nothing are still accepted by EventBus.
	 */
	public void onEventMainThread(BaseEvent baseEvent) {

	}
}
