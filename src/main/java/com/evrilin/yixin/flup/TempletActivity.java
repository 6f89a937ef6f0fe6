/*
 * Lists the doctor's own follow-up templates and lets each one be deleted or opened. onCreate
 * starts a single load on a worker thread; mHandler appends the parsed templates and switches
 * between the list and an empty-state tip. A delete click stores the template's id in
 * currentTemplateId and starts a second thread that sends the delete. mExeTemplateHandler removes
 * that id from the list when the server answers with code "0". The right title button opens
 * TempletLibActivity, and tapping a row opens FlupCycleActivity with that template's id.
 */
package com.evrilin.yixin.flup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.adapter.FlupTempleAdapter;
import com.evrilin.yixin.flup.bean.FlupTemplet;
import com.evrilin.yixin.flup.utils.TempletParser;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshBase;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshListView;
import com.evrilin.yixin.service.URLServer;

import java.util.ArrayList;

import org.json.JSONObject;

/** 
 * @ClassName: TempletActivity 
 * @Description: 我的模板
 */
public class TempletActivity extends FlupBaseActivity implements View.OnClickListener, 
	AdapterView.OnItemClickListener{

	private PullToRefreshListView mPullRefreshListView;
	private FlupTempleAdapter mFlupTempleAdapter;
	/**
	 * Shared with the adapter through setData. Both handlers edit it in place and then notify the
	 * adapter.
	 */
	private ArrayList<FlupTemplet> mFlupTemplets;
	private TextView pull_refresh_tip;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flup_mytemplate);
		setBackButton(true);
		setRightButton("模板库", this);
		setTitle("我的模板");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnItemClickListener(this);
		pull_refresh_tip=(TextView) findViewById(R.id.pull_refresh_tip);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mFlupTempleAdapter=new FlupTempleAdapter(this,this);
		actualListView.setAdapter(mFlupTempleAdapter);
		mFlupTemplets=new ArrayList<FlupTemplet>();
		mFlupTempleAdapter.setData(mFlupTemplets);
		// Pulling in either direction does nothing; the list is loaded only by the thread started
		// at the end of onCreate.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
			server.getMyTemplate(AppToolKit.token,AppToolKit.doctor.getId());
		}
	};
	/**
	 * Reads currentTemplateId on the worker thread, so onClick must set it before it starts this
	 * runnable.
	 */
	private Runnable deleteTemplateRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mExeTemplateHandler);
			server.deleteTemplate(AppToolKit.token,AppToolKit.doctor.getId(),currentTemplateId);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mExeTemplateHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}
		private void execute(Message msg){
			try {
			// The server message is toasted whatever the code is. A parse failure or a missing key
			// falls into the empty catch and leaves the list and the tip unchanged.
			JSONObject msgJson=new JSONObject(msg.obj.toString());		
			Toast.makeText(getApplication(),msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
			if(msgJson.get("code").toString().equals("0")){
				// Removes only the first template whose id equals currentTemplateId and then
				// stops. A template with a null id is never matched.
				for(int i=0;mFlupTemplets!=null&&i<mFlupTemplets.size();i++){
					FlupTemplet templet=mFlupTemplets.get(i);
					if(templet!=null&&templet.getId()!=null&&templet.getId().equals(currentTemplateId)){
						 mFlupTemplets.remove(templet); 
						 mFlupTempleAdapter.notifyDataSetChanged();
						 break;
					}
				}		

			}
			// Same visibility rule as the load handler: the tip shows when the list is empty, the
			// list shows otherwise.
			if(mFlupTemplets!=null&&!mFlupTemplets.isEmpty()){
				pull_refresh_tip.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}else{
				pull_refresh_tip.setVisibility(View.VISIBLE);
				pull_refresh_tip.setText("您未添加您的随访模板\n请点击模板库选择");
				mPullRefreshListView.setVisibility(View.GONE);
			}
			}catch (Exception e){
				
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}
		private void execute(Message msg){
			// A null message or payload skips parsing but still runs the visibility check below,
			// so an empty list shows the tip.
			if(msg==null||msg.obj==null){
			}else{
				ArrayList<FlupTemplet> flupTemplets=TempletParser.parserTemplet((String)msg.obj);
				if(flupTemplets!=null&&!flupTemplets.isEmpty()){
					// Appends rather than replaces; the list starts empty because onCreate runs
					// the load once. onRefreshComplete and the notify run only when the reply held
					// at least one template.
					mFlupTemplets.addAll(flupTemplets);
					mPullRefreshListView.onRefreshComplete();
					mFlupTempleAdapter.notifyDataSetChanged();			
				}
			}
			if(mFlupTemplets!=null&&!mFlupTemplets.isEmpty()){
				pull_refresh_tip.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}else{
				pull_refresh_tip.setVisibility(View.VISIBLE);
				pull_refresh_tip.setText("您未添加您的随访模板\n请点击模板库选择");
				mPullRefreshListView.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * A delete click sets it, and both deleteTemplateRunnable and the reply handler read it. It
	 * must still hold the same id when the reply arrives, or a different row is matched.
	 */
	private String currentTemplateId;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			Intent intent=new Intent();
			// Tells TempletLibActivity to return to this screen after a template is added.
			intent.putExtra("comeFrom", "TempletActivity");
			intent.setClass(TempletActivity.this, TempletLibActivity.class);	
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TempletActivity.this.startActivity(intent);
			break;
		case R.id.id_flup_templet_del:
			Object object=v.getTag();
			// The delete control must carry its FlupTemplet as the view tag; any other tag is
			// ignored.
			if(object!=null&&object instanceof FlupTemplet){
				FlupTemplet templet=(FlupTemplet)object;
				currentTemplateId=templet.getId();
				mThread = new Thread(deleteTemplateRunnable);
				mThread.start();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try{
			// The position is shifted down by one before indexing, so position 1 opens
			// mFlupTemplets.get(0). An index outside the list throws, and the empty catch leaves
			// the click without effect.
			FlupTemplet templet=mFlupTemplets.get(arg2-1);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(TempletActivity.this, FlupCycleActivity.class);	
			intent.putExtra("templateId", String.valueOf(templet.getId()));
			TempletActivity.this.startActivity(intent);
		}catch(Exception e){
			
		}
		
	}
}
