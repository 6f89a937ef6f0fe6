/*
 * Fragment showing the follow-ups in progress for the doctor held in AppToolKit, in a
 * pull-to-refresh list. onActivityCreated binds an adapter to an empty list and starts a worker
 * thread; mHandler parses the URLServer.getFlupList reply. A non-empty result fills the adapter,
 * otherwise a tip replaces the list. Tapping a row opens FlupProgressActivity with that
 * follow-up's ids and texts, and an InitatExectEvent of type 2 repeats the fetch.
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

/*
 * 随访操作: 执行中的随访
 */
public class FlupExecutingFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private FlupExecutFeedFinishAdapter mFlupExecutFeedFinishAdapter;
	private ArrayList<FlupExecutFeedFinish> mFlupExecutFeedFinishs;
	private TextView pull_refresh_tip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching, because the framework adds the returned view to the
		// container.
		View layout = inflater.inflate(R.layout.activity_flup_initiating,
				container, false);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here through getView, which returns the layout only after
		// onCreateView has returned it.
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.pull_refresh_list);
		// The adapter goes on the inner ListView that the pull-to-refresh wrapper exposes.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		pull_refresh_tip = (TextView) getView().findViewById(
				R.id.pull_refresh_tip);

		mFlupExecutFeedFinishAdapter = new FlupExecutFeedFinishAdapter(
				getActivity());
		actualListView.setAdapter(mFlupExecutFeedFinishAdapter);
		// The same empty list is handed to the adapter, so onItemClick has a non-null list to
		// index before the first reply.
		mFlupExecutFeedFinishs = new ArrayList<FlupExecutFeedFinish>();

		mFlupExecutFeedFinishAdapter.setData(mFlupExecutFeedFinishs);
		mPullRefreshListView.setOnItemClickListener(this);
		
		// Both refresh callbacks are empty, so pulling the list starts no request.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						
					}

				});

		mThread = new Thread(runnable);
		mThread.start();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			// Sends the shared token and the doctor's id from AppToolKit, with the literal "0" as
			// the third argument.
			server.getFlupList(AppToolKit.token, AppToolKit.doctor.getId(), "0");
		}
	};

	

	/**
	 * Created along with the fragment on the main thread, so execute may update views directly;
	 * only what 0 is handled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			if (msg != null && msg.obj != null) {
				// The parsed list replaces the field, so later clicks index the same list the
				// adapter shows.
				mFlupExecutFeedFinishs = FlupExecutFeedFinishParser
						.parserFlupExecutFeedFinish((String) msg.obj);
				if (mFlupExecutFeedFinishs != null
						&& !mFlupExecutFeedFinishs.isEmpty()) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					pull_refresh_tip.setVisibility(View.GONE);

					// onRefreshComplete is called only on this branch, when there is data.
					mPullRefreshListView.onRefreshComplete();

					mFlupExecutFeedFinishAdapter
							.setData(mFlupExecutFeedFinishs);

				} else {
					// An empty or null parse result and a missing message body all end in the same
					// tip.
					mPullRefreshListView.setVisibility(View.GONE);
					pull_refresh_tip.setVisibility(View.VISIBLE);
					pull_refresh_tip
							.setText("没有符合未作答规则的患者");
				}
			} else {
				mPullRefreshListView.setVisibility(View.GONE);
				pull_refresh_tip.setVisibility(View.VISIBLE);
				pull_refresh_tip
						.setText("没有符合未作答规则的患者");
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			// list header occupies position 0
			FlupExecutFeedFinish flup = mFlupExecutFeedFinishs
					.get(position - 1);

			Intent intent = new Intent();
			intent.setClass(getView().getContext(),
					FlupProgressActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// relationId and patientId go through Integer.valueOf, so a non-numeric value throws
			// and the catch below drops the click. The other extras are passed as the bean returns
			// them.
			intent.putExtra("followupId", Integer.valueOf(flup.getRelationId()));
			intent.putExtra("patientId", Integer.valueOf(flup.getPatientId()));
			intent.putExtra("doctorId", flup.getDoctorId());
			intent.putExtra("followupTitle", flup.getRelationTitle());
			intent.putExtra("followupContent", flup.getRelationContent());
			intent.putExtra("medicalExtendId", flup.getMedicalExtendId());
			intent.putExtra("operationId", flup.getId());
			startActivity(intent);

		} catch (Exception e) {

		}
	}

	/**
	 * Type 2 reloads on a new thread, and other types are ignored. The new thread is kept only in
	 * a local, so the inherited field keeps the first thread.
	 */
	public void onEventMainThread(InitatExectEvent baseEvent) {
		int type = baseEvent.type;
		switch (type) {
		case  2:
			Thread thread = new Thread(runnable);
			thread.start();
			break;
		case 0:
		case 1:
		default:
			break;
		}
	}
}
