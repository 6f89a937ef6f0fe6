/*
 * Shows the library of follow-up templates and lets the doctor add one to their own set or open
 * one. onCreate sets up a custom title bar and starts a worker thread that fetches the library.
 * mHandler fills the adapter when the reply's code is "0" and toasts the server message otherwise.
 * Tapping an item's add control stores its id and starts addTemplateRunnable, but only when
 * isAdded is "0". On success, mExeTemplateHandler returns to the screen named by the comeFrom
 * extra and passes along the extras this screen received. Tapping a row opens FlupCycleActivity
 * for that template.
 */
package com.evrilin.yixin.flup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.flup.adapter.TemplateItemAdapter;
import com.evrilin.yixin.flup.bean.TemplateItem;
import com.evrilin.yixin.flup.utils.TempletParser;
import com.evrilin.yixin.service.URLServer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: TempletLibActivity 
 * @Description: 模板库 
 */
public class TempletLibActivity extends BaseMenuActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView templateListView;
	private TemplateItemAdapter templateItemAdapter;
	private String comeFrom;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, for the
		// custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flup_templatelib);

		
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
				R.layout.component_titlebar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.templetLib);
		
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TempletLibActivity.this.finish();
			}
		});
		
		// Kept so that mExeTemplateHandler knows which screen to return to after an add. It is
		// null when the caller sets no such extra.
		comeFrom=getIntent().getStringExtra("comeFrom");
		
		templateListView = (ListView) findViewById(R.id.listView);
		templateListView.setOnItemClickListener(this);
		templateItemAdapter = new TemplateItemAdapter(this, this);
		templateListView.setAdapter(templateItemAdapter);
		mThread = new Thread(runnable);
		mThread.start();

	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getTemplateLib(AppToolKit.token,AppToolKit.doctor.getId());
		}
	};
	/**
	 * Reads currentTemplateId, which onClick sets just before it starts this thread.
	 */
	private Runnable addTemplateRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mExeTemplateHandler);
			server.addTemplate(AppToolKit.token,AppToolKit.doctor.getId(),currentTemplateId);
		}
	};
	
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
			try {
				// The reply is parsed twice: here to read the code, then by TempletParser for the
				// items. A JSONException is only printed, and the list stays as it was.
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					ArrayList<TemplateItem> templateItems = TempletParser.parserTemplateItem(msg.obj.toString());				
					templateItemAdapter.setData(templateItems);
				} else {
					Toast.makeText(getApplication(), msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_flup_templatelist_op:
			Object object=v.getTag();
			if(object!=null&&object instanceof TemplateItem){
				TemplateItem templateItem=(TemplateItem)object;
				// Only items whose isAdded equals "0" start a request; any other value, null
				// included, does nothing.
				if("0".equals(templateItem.getIsAdded())){
					currentTemplateId=templateItem.getId();
					mThread = new Thread(addTemplateRunnable);
					mThread.start();
				}				
			}
			break;
		default:
			break;
		}
	}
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
			JSONObject msgJson=new JSONObject(msg.obj.toString());		
			// The message is toasted for any code, and only code "0" leads back to the calling
			// screen.
			Toast.makeText(getApplication(),msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
			if(msgJson.get("code").toString().equals("0")){
				Intent intent=new Intent();
				// comeFrom picks the target class, "TempletActivity" or "FlupFollowActivity". For
				// any other value, no class is set on the intent.
				if("TempletActivity".equals(comeFrom)){
					intent.setClass(getApplication(),TempletActivity.class);	
				}else if("FlupFollowActivity".equals(comeFrom)){
					intent.setClass(getApplication(),FlupFollowActivity.class);	
				}
				
				// The caller's extras (the patient's, from FlupFollowActivity) go back with it.
				intent.putExtras(getIntent());
				// If the target is already in the task, CLEAR_TOP brings that instance back and
				// closes the activities above it, this screen included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TempletLibActivity.this.startActivity(intent);
			}
			}catch (Exception e){
				
			}
		}
	};
	private String currentTemplateId;
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		try{
			// This is a plain ListView, so the position indexes the adapter data with no offset. A
			// bad index ends in the empty catch.
			ArrayList<TemplateItem> templateItems=templateItemAdapter.getData();
			if(templateItems!=null){
				TemplateItem templateItem=templateItems.get(arg2);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, FlupCycleActivity.class);
				intent.putExtra("templateId", String.valueOf(templateItem.getId()));
				startActivity(intent);
			}
	
		}catch(Exception e){
			
		}
		
	}
}
