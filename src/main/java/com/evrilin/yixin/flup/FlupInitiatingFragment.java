/*
 * Lists patients eligible for a new follow-up and opens FlupFollowActivity for the one tapped. A
 * worker thread asks URLServer for the list. mHandler then parses the JSON text with
 * FlupInitiatingParser on the main thread and shows either the list or a tip line. An
 * InitatExectEvent of type 1, posted when the first tab is chosen or after a follow-up is sent,
 * runs the same load again.
 */
package com.evrilin.yixin.flup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseFragment;
import com.evrilin.yixin.flup.adapter.FlupInitiatingAdapter;
import com.evrilin.yixin.flup.bean.FlupInitiating;
import com.evrilin.yixin.flup.event.InitatExectEvent;
import com.evrilin.yixin.flup.utils.FlupInitiatingParser;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshBase;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshListView;
import com.evrilin.yixin.service.URLServer;

import java.util.ArrayList;

/**
 * 随访-发起
 * FlupInitiatingFragment.java
 */
public class FlupInitiatingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	

	private PullToRefreshListView mPullRefreshListView;
	private FlupInitiatingAdapter mFlupInitiatingAdapter;
	/**
	 * Replaced by each parse result, and onItemClick indexes this field, so taps act on the latest
	 * list. It starts empty so the adapter has data before the first reply.
	 */
	private ArrayList<FlupInitiating> mFlupInitiatings;
	
	private TextView pull_refresh_tip;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		View layout = inflater.inflate(R.layout.activity_flup_initiating, container, false);
        return layout;
    }
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.pull_refresh_list);
		pull_refresh_tip = (TextView)getView().findViewById(R.id.pull_refresh_tip);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mFlupInitiatingAdapter = new FlupInitiatingAdapter(getActivity());
		actualListView.setAdapter(mFlupInitiatingAdapter);
		
		mFlupInitiatings = new ArrayList<FlupInitiating>();
		mFlupInitiatingAdapter.setData(mFlupInitiatings);
		
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			
		});
		
		// The first load starts as soon as the views are found.
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	private Runnable runnable = new Runnable(){
		public void run() {
			URLServer s = new URLServer(mHandler);
			s.getInitiatingFlupList(AppToolKit.token, AppToolKit.doctor.getId());
		}
	};
	
    /**
     * Lint's warning on inner Handler classes is silenced; the handler runs on the main thread, so
     * it can update views.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){  
        public void handleMessage(Message msg) {   
            switch (msg.what) {   
            case 0:   
                execute(msg);   
                break;   
            }   
        }   
        
        private void execute(Message msg){
        	// A null message, a null body, a null parse result and an empty list all end alike:
        	// the list is hidden and the tip says no patient meets the rules for starting a
        	// follow-up.
        	if(msg!=null&&msg.obj != null){
        		mFlupInitiatings = FlupInitiatingParser.parserFlupInitiating((String)msg.obj);
        		if(mFlupInitiatings!=null&&!mFlupInitiatings.isEmpty()){
        			mPullRefreshListView.setVisibility(View.VISIBLE);
            		pull_refresh_tip.setVisibility(View.GONE);
            		mPullRefreshListView.onRefreshComplete();
        			mFlupInitiatingAdapter.setData(mFlupInitiatings);
        		}else{
        			mPullRefreshListView.setVisibility(View.GONE);
        			pull_refresh_tip.setVisibility(View.VISIBLE);
				 pull_refresh_tip.setText("没有符合发起随访规则的患者");
        		}
        	}else{
        		mPullRefreshListView.setVisibility(View.GONE);
        		pull_refresh_tip.setVisibility(View.VISIBLE);
			 pull_refresh_tip.setText("没有符合发起随访规则的患者");
        	}
        }
    };


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    try {  		
	    	// Position 1 maps to the first entry, so position 0 gives index -1. That exception, or
	    	// any other, is caught and the tap does nothing. Example: position 3 opens the
	    	// follow-up screen with the third patient's ids.
	    	FlupInitiating flup = mFlupInitiatings.get(position - 1);
			Intent intent = new Intent();
			intent.setClass(getView().getContext(), FlupFollowActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("patientID", flup.getPatientId());
			intent.putExtra("medicalExtendId", flup.getMedicalExtendId());
			startActivity(intent);
	    }catch (Exception e) {
	    	
	    }
	}

	/**
	 * EventBus calls this on the main thread by the onEventMainThread naming. Types other than 1
	 * are ignored, and each type-1 event starts a new load thread even if one is still running.
	 */
	public void onEventMainThread(InitatExectEvent baseEvent){
		if(baseEvent.type == 1){
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
}
