/*
 * Builds the follow-up home screen: a title entry that opens TempletActivity, and four tabs. Two
 * tab indicators get a reminder flag from counters stored in the "config" preferences. Each tab
 * change posts an InitatExectEvent whose type is the tab's place, 1 to 4, so the page for that tab
 * can reload.
 */
package com.evrilin.yixin.flup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseTabFragment;
import com.evrilin.yixin.flup.event.InitatExectEvent;

import de.greenrobot.event.EventBus;

/**
 * 随访-第1页
 * FlupFragment.java
 */
public class FlupFragment extends BaseTabFragment {

	private SharedPreferences sp;
	/**
	 * Example: a stored RemindFollowupWaitingStart of 3 makes remindWaitingStart true. A 0 or no
	 * stored value gives false, since getInt defaults to 0 here.
	 */
	private Boolean remindFeedback, remindWaitingStart;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		View layout = inflater.inflate(R.layout.fragment_flup, container, false);
        return layout;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTitleView.setText(R.string.menuFlup);
		
		sp = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
		int followupFeedback = sp.getInt("RemindFollowupFeedback", 0);
		int followupWaitingStart = sp.getInt("RemindFollowupWaitingStart", 0);
		if(followupFeedback > 0) {
			remindFeedback=true;
		}
		else {
			remindFeedback=false;
		}
		if(followupWaitingStart > 0) {
			remindWaitingStart=true;
		}
		else {
			remindWaitingStart=false;
		}
		
		LinearLayout container = (LinearLayout) getView().findViewById(R.id.container);
		TextView txtTemplet = new TextView(getActivity());
		txtTemplet.setPadding(0, 0, 30, 0);
		txtTemplet.setTextColor(getResources().getColor(R.color.white));
		txtTemplet.setText(R.string.myTemplet);
		txtTemplet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// CLEAR_TOP brings back a TempletActivity already in the task instead of stacking
				// a second one.
				intent.setClass(getView().getContext(), TempletActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		container.addView(txtTemplet);
		
		
		// setup must run before addTab on a TabHost that is found by id rather than hosted by a
		// TabActivity.
		tabHost.setup();

        tabWidget = tabHost.getTabWidget();

        // Only the first and third tabs can show a reminder; the second and fourth always pass
        // false.
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(createView(R.string.initiating, remindWaitingStart))
                .setContent(R.id.flupInitiatingFragment));

        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(createView(R.string.executing, false))
                .setContent(R.id.flupExecutingFragment));

        tabHost.addTab(tabHost.newTabSpec("tab3")
                .setIndicator(createView(R.string.feeding, remindFeedback))
                .setContent(R.id.flupFeedingFragment));

        tabHost.addTab(tabHost.newTabSpec("tab4")
                .setIndicator(createView(R.string.finished, false))
                .setContent(R.id.flupFinishedFragment));

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Example: choosing tab3 posts type 3, and an id outside tab1 to tab4 posts
				// nothing.
				InitatExectEvent event = new InitatExectEvent();
				if(tabId.equalsIgnoreCase("tab1")){
					event.type = 1;
					EventBus.getDefault().post(event);
				}else if(tabId.equalsIgnoreCase("tab2")){
					event.type = 2;
					EventBus.getDefault().post(event);
				}else if(tabId.equalsIgnoreCase("tab3")){
					event.type = 3;
					EventBus.getDefault().post(event);
				}else if(tabId.equalsIgnoreCase("tab4")){
					event.type = 4;
					EventBus.getDefault().post(event);
				}
			}
		});
        tabHost.setCurrentTab(0);
	}

}
