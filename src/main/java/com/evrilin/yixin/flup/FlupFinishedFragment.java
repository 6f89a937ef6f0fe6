/*
 * Lists the follow-ups that URLServer.getFlupList returns with status "2" for the current doctor,
 * and opens FlupProgressActivity for a tapped entry. It follows the same path as
 * FlupFeedingFragment. onActivityCreated installs an adapter over an empty list and starts a
 * background request, then mHandler parses the reply with FlupExecutFeedFinishParser and shows
 * either the list or a tip text. onEventMainThread reloads when it receives an InitatExectEvent of
 * type 4, and the pull-to-refresh callbacks are empty.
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

public class FlupFinishedFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private FlupExecutFeedFinishAdapter mFlupExecutFeedFinishAdapter;
	private ArrayList<FlupExecutFeedFinish> mFlupExecutFeedFinishs;
	private PullToRefreshListView mPullRefreshListView;
	private TextView pull_refresh_tip;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Same layout as FlupFeedingFragment, holding the pull_refresh_list and pull_refresh_tip
		// views used below.
		View layout = inflater.inflate(R.layout.activity_flup_initiating, container, false);

    	return layout;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found after onCreateView has returned, since getView() is only set then.
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		pull_refresh_tip = (TextView) getView().findViewById(R.id.pull_refresh_tip);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mFlupExecutFeedFinishAdapter = new FlupExecutFeedFinishAdapter(getActivity());
		actualListView.setAdapter(mFlupExecutFeedFinishAdapter);
		// Starts empty so the adapter has data before the first reply arrives.
		mFlupExecutFeedFinishs = new ArrayList<FlupExecutFeedFinish>();
		mFlupExecutFeedFinishAdapter.setData(mFlupExecutFeedFinishs);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		// mThread is inherited; the request runs off the main thread and reports to mHandler.
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// position - 1 skips the header at position 0; a header tap gives index -1, and its
			// exception is caught below like any other, so nothing opens.
			FlupExecutFeedFinish flup = mFlupExecutFeedFinishs.get(position - 1);
			Intent intent = new Intent();
			intent.setClass(this.getView().getContext(), FlupProgressActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// relationId goes out under the key followupId, and both it and patientId pass through
			// Integer.valueOf so they arrive as numbers.
			intent.putExtra("followupId", Integer.valueOf((flup.getRelationId())));
			intent.putExtra("patientId", Integer.valueOf((flup.getPatientId())));
			intent.putExtra("doctorId", flup.getDoctorId());
			intent.putExtra("followupTitle", flup.getRelationTitle());
			intent.putExtra("followupContent", flup.getRelationContent());
			intent.putExtra("medicalExtendId", flup.getMedicalExtendId());
			intent.putExtra("operationId", flup.getId());
			startActivity(intent);
		}catch(Exception e){
			
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Bound to the thread that creates the fragment; only what 0 is handled.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			// A missing reply, a null parse result and an empty list all hide the list and show
			// the tip.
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
					pull_refresh_tip.setText("没有符合已完成规则的患者");
				}
			}else{
				mPullRefreshListView.setVisibility(View.GONE);
				pull_refresh_tip.setVisibility(View.VISIBLE);
				pull_refresh_tip.setText("没有符合已完成规则的患者");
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
			// Status "2" distinguishes this list from the "1" that FlupFeedingFragment requests.
			String status = "2";
			server.getFlupList(token, doctorId, status);
		}
	};

	// 收到刷新消息后重新获取列表
		@SuppressWarnings("unused")
		public void onEventMainThread(InitatExectEvent baseEvent) {
			// Only type 4 reloads; the type 3 event posted by FlupFeedbackActivity does not reach
			// this branch.
			if(baseEvent.type==4){
				Thread thread = new Thread(runnable);
				thread.start();
			}
			
		}
}
