/*
 * Lets the user pick a department from a list fetched from the server. onCreate starts a worker
 * thread that asks URLServer for the list with the session token. URLServer answers through
 * getDepartmentHandler. On code "0" that handler parses the JSON with Gson into departmentBean and
 * only then attaches the adapter. departmentBean is shared by the handler, the adapter and the
 * click listener. A tap returns the chosen department's name and id to the caller with result code
 * 2 and closes the screen.
 */
package com.evrilin.yixin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evrilin.yixin.NewBean.DepartmentBean;
import com.evrilin.yixin.R;
import com.evrilin.yixin.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentList extends Activity {

	private Thread mThread;
	private DepartmentBean departmentBean;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_department_list);

		lv = (ListView) findViewById(R.id.department_lv);

		// The request runs off the main thread because Android forbids network calls there. The
		// reply comes back as a message to getDepartmentHandler.
		mThread = new Thread(getDepartment);
		mThread.start();

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Rows exist only after the adapter is set, which happens after departmentBean is
				// filled. So position indexes the same departmentList the adapter shows.
				intent.putExtra("Department",
						departmentBean.result.departmentList.get(position).name);
				intent.putExtra("DepartmentId",
						departmentBean.result.departmentList.get(position).id);
				// The caller tells pickers apart by its own request code and reads the
				// "Department" and "DepartmentId" extras.
				setResult(2, intent);
				finish();
			}
		});

	}

	private Runnable getDepartment = new Runnable() {
		@Override
		public void run() {

			URLServer server = new URLServer(getDepartmentHandler);
			server.getDepartmentList(AppToolKit.token);

		}

	};

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread, where setAdapter is allowed.
	 */
	private Handler getDepartmentHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Only what == 0 is handled; any other message is ignored and the list stays empty.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}

		};

		private void execute(android.os.Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// The code is compared as text, so a numeric 0 and the string "0" both count as
				// success.
				if (msgJson.get("code").toString().equals("0")) {
					Gson gson = new Gson();
					departmentBean = gson.fromJson(msgJson.toString(),DepartmentBean.class);
					lv.setAdapter(new DepartmentAdapter());
					
				} else {
					Toast.makeText(getApplication(), "获得信息失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged; no adapter is set.
				e.printStackTrace();
			}
		};
	};

	private class DepartmentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return departmentBean.result.departmentList.size();
		}

		@Override
		public Object getItem(int position) {
			return departmentBean.result.departmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; a new one is inflated only when none is supplied.
			if (convertView == null) {
				convertView = View.inflate(getApplication(),
						R.layout.item_text, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_data_hospital);
			tv.setText(departmentBean.result.departmentList.get(position).name);
			return convertView;
		}

	}
}
