/*
 * Lists, in a pull-to-refresh view, the follow-ups that URLServer.getFlupList returns with status
 * "1" for the current doctor, and opens FlupReportActivity for a tapped entry. onActivityCreated
 * installs an adapter over an empty list and starts a background request. The reply reaches
 * mHandler, which parses the JSON with FlupExecutFeedFinishParser and then shows either the list
 * or a tip text. onEventMainThread repeats the request when it receives an InitatExectEvent of
 * type 3, which FlupFeedbackActivity posts after a successful send; the pull callbacks are empty.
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
import com.evrilin.yixin.flup.adapter.FlupExecutFeedFinishAdapter;
import com.evrilin.yixin.flup.bean.FlupExecutFeedFinish;
import com.evrilin.yixin.flup.event.InitatExectEvent;
import com.evrilin.yixin.flup.utils.FlupExecutFeedFinishParser;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshBase;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshListView;
import com.evrilin.yixin.service.URLServer;

import java.util.ArrayList;

public class FlupFeedingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private FlupExecutFeedFinishAdapter mFlupExecutFeedFinishAdapter;
	/**
	 * The list the adapter shows; replaced by each parsed reply and indexed by onItemClick with a
	 * one-row offset for the header.
	 */
	private ArrayList<FlupExecutFeedFinish> mFlupExecutFeedFinishs;
	private PullToRefreshListView mPullRefreshListView;
	private TextView pull_refresh_tip;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Uses the same layout as FlupFinishedFragment; both look up pull_refresh_list and
		// pull_refresh_tip in it.
		View layout = inflater.inflate(R.layout.activity_flup_initiating, container, false);
    	return layout;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because getView() only returns the layout after onCreateView
		// has returned.
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		pull_refresh_tip = (TextView) getView().findViewById(R.id.pull_refresh_tip);
		
		mPullRefreshListView.setOnItemClickListener(this);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        mFlupExecutFeedFinishAdapter = new FlupExecutFeedFinishAdapter(getActivity());
        actualListView.setAdapter(mFlupExecutFeedFinishAdapter);
        // Starts empty so the adapter has data before the first reply.
        mFlupExecutFeedFinishs = new ArrayList<FlupExecutFeedFinish>();
        mFlupExecutFeedFinishAdapter.setData(mFlupExecutFeedFinishs);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
		// mThread is inherited; the request runs off the main thread and its result goes to
		// mHandler.
		mThread = new Thread(runnable);
		mThread.start();
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 为下拉刷新的头部
		if(mFlupExecutFeedFinishs != null && position > 0 && mFlupExecutFeedFinishs.size() > position - 1){
			FlupExecutFeedFinish flupExecutFeedFinish = mFlupExecutFeedFinishs.get(position - 1);
			if(flupExecutFeedFinish != null){
				// 跳转到随访报告页面
				Intent intent = new Intent();
				// Passes the entry's id as operationId, together with its patient and relation
				// ids.
				intent.putExtra("operationId", flupExecutFeedFinish.getId());
				intent.putExtra("patientId", flupExecutFeedFinish.getPatientId());
				intent.putExtra("relationId", flupExecutFeedFinish.getRelationId());
				intent.setClass(getActivity(), FlupReportActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Created with no Looper, so it is bound to the thread that builds the fragment; only what
		// 0 is acted on.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			// A missing reply, a null parse result and an empty list all end the same way: the
			// list is hidden and the tip is shown.
			if(msg != null && msg.obj != null){
				mFlupExecutFeedFinishs = FlupExecutFeedFinishParser.parserFlupExecutFeedFinish((String)msg.obj);
				if (mFlupExecutFeedFinishs != null && !mFlupExecutFeedFinishs.isEmpty()) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					pull_refresh_tip.setVisibility(View.GONE);
					// onRefreshComplete is called only when entries were parsed.
					mPullRefreshListView.onRefreshComplete();
					mFlupExecutFeedFinishAdapter.setData(mFlupExecutFeedFinishs);
				}else{
					mPullRefreshListView.setVisibility(View.GONE);
					pull_refresh_tip.setVisibility(View.VISIBLE);
					pull_refresh_tip.setText("没有符合待反馈规则的患者");
				}
			}else{
				mPullRefreshListView.setVisibility(View.GONE);
				pull_refresh_tip.setVisibility(View.VISIBLE);
				pull_refresh_tip.setText("没有符合待反馈规则的患者");
			}
        }
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			// token: 用户标识
			String token = AppToolKit.token;
			// doctorId: 医生ID
			String doctorId = AppToolKit.doctor.getId();
			// Status "1" is what separates this list from FlupFinishedFragment's, which asks for
			// "2".
			String status = "1";
			server.getFlupList(token, doctorId, status);
		}
	};

	// 收到刷新消息后重新获取列表
		@SuppressWarnings("unused")
		public void onEventMainThread(InitatExectEvent baseEvent) {
			// Other types are ignored; type 3 starts a fresh thread running the same request.
			if(baseEvent.type==3){
				Thread thread = new Thread(runnable);
				thread.start();
			}
			
		}

}
