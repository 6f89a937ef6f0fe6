/*
 * Fetches the hospital list on a worker thread. The handler parses a code-0 reply into
 * hospitalBean with Gson, and only then sets the adapter. Until that happens the list has no rows,
 * so the click listener cannot read hospitalBean before it is filled.
 */
package com.evrilin.yixin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.NewBean.HospitalBean;
import com.evrilin.yixin.R;
import com.evrilin.yixin.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hospital picker: hands the chosen name and id back in the Hospital and HospitalId extras,
 * with result code 1.
 */
public class Hospital extends Activity {

	private Thread mThread;
	/**
	 * Written once by the handler, then read by the adapter and the click listener by position.
	 */
	private HospitalBean hospitalBean;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_hospital);

		lv = (ListView) findViewById(R.id.hospital_lv);

		mThread = new Thread(getHospital);
		mThread.start();

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("Hospital",
						hospitalBean.result.hospitalList.get(position).name);
				intent.putExtra("HospitalId",
						hospitalBean.result.hospitalList.get(position).id);
				// Uses result code 1 rather than RESULT_OK (-1). InfoCheckActivity only rejects
				// RESULT_CANCELED (0), so 1 still counts as a pick there.
				setResult(1, intent);
				finish();
			}
		});
	}

	private Runnable getHospital = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getHospitalHandler);
			server.getHospitalList(AppToolKit.token);
		}
	};

	private Handler getHospitalHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Only what == 0 is handled; any other message is ignored.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		};

		private void execute(android.os.Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					Gson gson = new Gson();
					// Parses the JSON string again with Gson; the JSONObject above was used only
					// to read code.
					hospitalBean = gson.fromJson(msgJson.toString(), HospitalBean.class);
					lv.setAdapter(new HospitalAdapter());
				} else {
					Toast.makeText(getApplication(), "获得信息失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	private class HospitalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hospitalBean.result.hospitalList.size();
		}

		@Override
		public Object getItem(int position) {
			return hospitalBean.result.hospitalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so the row at position 3 has id 3.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are kept and only their text is replaced.
			if (convertView == null) {
				convertView = View.inflate(getApplication(),
						R.layout.item_text, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_data_hospital);
			tv.setText(hospitalBean.result.hospitalList.get(position).name);
			return convertView;
		}
	}
}
