/*
 * Shows a list of doctors fetched from the server and returns the chosen one to the caller.
 * onCreate binds an empty list to a SimpleAdapter and starts a worker thread whose URLServer call
 * reports back through mHandler. The handler appends the parsed doctors and refreshes the adapter,
 * or shows the server's message as a toast. Tapping a row finishes with result code 1 and the
 * doctor's id and name, while the enter button finishes with RESULT_OK and empty strings.
 */
package com.evrilin.yixin.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.service.URLServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 医生列表,各个科室下的医生列表
 */
public class DoctorSelectorActivity extends BaseMenuActivity {

	private ListView listView;

	private ArrayList<HashMap<String, Object>> doctorList;
	private SimpleAdapter listItemAdapter;
	private Button btnEnter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_doctorpicker);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	R.layout.component_titlebar);
		
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.doctorPicker);

		// 查找当前listview,并获取数据
		listView = (ListView) findViewById(R.id.doctorListView);
		// The same list object is handed to the adapter, so rows added by the handler appear once
		// notifyDataSetChanged runs.
		if (doctorList == null)
			doctorList = new ArrayList<HashMap<String, Object>>();

		// step2:创建适配器，将数据映射到视图上
		listItemAdapter = new SimpleAdapter(getApplicationContext(),
				doctorList,
				R.layout.component_doctor_simple,
				new String[] {  "ItemId", "ItemName" },
				new int[] {  R.id.txtDoctorId, R.id.txtDoctorName });
		// step3:为ListView绑定适配器
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each row is one of the maps built in execute, keyed ItemId and ItemName.
				HashMap<?, ?> map = (HashMap<?, ?>) arg0
						.getItemAtPosition(arg2);
				String patientId = map.get("ItemId").toString();
				String patientName = map.get("ItemName").toString();

				Intent intent = new Intent();
				intent.putExtra("doctorId", patientId);
				intent.putExtra("doctorName", patientName);
				// Result code 1 here differs from the RESULT_OK sent by the enter button, so
				// callers can tell a picked row from an empty choice.
				setResult(1, intent);
				finish();
			}
		});
		
		btnEnter = (Button)findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("doctorId", "");
				intent.putExtra("doctorName", "");
				setResult(RESULT_OK, intent);        
				finish();
			}			
		});

		
		mThread = new Thread(runnable);
		mThread.start();

	}
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch the list and adapter; only what 0 is handled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				execute(msg);
				break;
			}
		}
		
		private void execute(Message msg){
			try {
				// Expects code, message and result.doctorList holding objects with doctorId and
				// name. Code "0" appends each doctor, any other code toasts the message, and
				// malformed JSON is only printed.
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if(msgJson.get("code").toString().equals("0")){
					JSONObject resultJson = new JSONObject(msgJson.get("result").toString());
					JSONArray jsonArray = new JSONArray(resultJson.getString("doctorList"));
					for(int i=0;i<jsonArray.length();i++){
						JSONObject itemJson = new JSONObject(jsonArray.get(i).toString());
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemId", itemJson.get("doctorId"));
						map.put("ItemName", itemJson.get("name"));
						doctorList.add(map);
					}
					listItemAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(DoctorSelectorActivity.this.getApplicationContext(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	    	URLServer server = new URLServer(mHandler);
			// The extra is read under the key "hosptialId", and getDoctorList receives the current
			// token and that value.
			server.getDoctorList(AppToolKit.token,getIntent().getStringExtra("hosptialId"),null);
	     }
	};

}
