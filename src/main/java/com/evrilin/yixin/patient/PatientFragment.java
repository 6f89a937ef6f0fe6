/*
 * Shows the patient list for the doctor held in AppToolKit. After the activity is created, a
 * background thread asks URLServer for the list, and the reply reaches mHandler as a message.
 * mHandler rebuilds patientList with one map per patient, whose keys match the SimpleAdapter's
 * from-array, and starts one thread per patient to fetch that patient's head thumbnail. Each
 * thumbnail comes back through mBitmapListHandler, which stores the Bitmap under ItemImage in the
 * matching row, and the custom ViewBinder draws it. Tapping a row opens the details screen with
 * that row's id and name, and tapping the name label opens the new-patient screen.
 */
package com.evrilin.yixin.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseFragment;
import com.evrilin.yixin.service.URLServer;
import com.evrilin.yixin.utils.PersonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientFragment extends BaseFragment {

	private SimpleAdapter listItemAdapter; // 适配器
	private ListView patientListView;
	@SuppressWarnings("rawtypes")
	private ArrayList<HashMap<String, Object>> patientList;// 用来存放数据
	/**
	 * Holds the entry being read in the loop; since each pass overwrites it, the loop copies it
	 * into a final local before handing it to the image thread.
	 */
	private JSONObject patientItemJson;
	private TextView tv_remind_newpatient;// 新增消息提醒
	private SharedPreferences sp;// 用来读取设置出的新患者数量

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_patient, container,
				false);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 更换标题，默认为全部
		mTitleView.setText(R.string.all);
		// 给显示最新消息的textview赋值
		tv_remind_newpatient = (TextView) getActivity().findViewById(
				R.id.tv_remind_newpatient);
		sp = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
		// Reads 0 when RemindPatient is unset; the badge is only ever made visible here, so for 0
		// it keeps whatever visibility the layout gave it.
		int patient = sp.getInt("RemindPatient", 0);
		if (patient > 0) {
			tv_remind_newpatient.setVisibility(View.VISIBLE);
		}
		TextView txtNewPatient = (TextView) getView().findViewById(
				R.id.labUserName);
		txtNewPatient.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getView().getContext(),
						NewPatientActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		patientListView = (ListView) getView().findViewById(R.id.patientListView);
		// A list that already exists is kept, so rows loaded earlier show again through the new
		// adapter until the fetch below replaces them.
		if (patientList == null) {
			patientList = new ArrayList();
		}
		// Each key in the from-array fills the view at the same index in the to-array, so
		// ItemImage goes to imgIcon and ItemDate goes to txtOperDate.
		listItemAdapter = new SimpleAdapter(getActivity(),
				patientList, R.layout.component_patient, new String[] {
						"ItemImage", "ItemName", "ItemDoctor", "ItemAgeSex",
						"ItemDate" }, new int[] { R.id.imgIcon,
						R.id.txtPatientName, R.id.txtDoctor,
						R.id.txtPatientAge, R.id.txtOperDate });
		patientListView.setAdapter(listItemAdapter);
		// SimpleAdapter's default binding does not take a Bitmap, so this binder sets it directly;
		// returning false for any other pair lets the adapter bind text as usual.
		listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean result = false;
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView i = (ImageView) view;
					i.setImageBitmap((Bitmap) data);
					result = true;
				}
				return result;
			}
		});
		patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击后跳转到患者详情页面
				HashMap<?, ?> map = (HashMap<?, ?>) parent
						.getItemAtPosition(position);
				// ItemId holds the patientId value from the reply, and toString turns it into a
				// String whatever JSON type it arrived as.
				String patientId = map.get("ItemId").toString();
				String patientName = map.get("ItemName").toString();
				Intent intent = new Intent();
				intent.setClass(getActivity(), PatientDetailsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("patientId", patientId);
				intent.putExtra("patientName", patientName);
				startActivity(intent);

			}
		});
		
		// The request runs on its own thread and its reply comes back through mHandler, so the
		// views are only touched on that handler's thread.
		mThread = new Thread(runnable);
		mThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled; messages with any other code are dropped.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		@SuppressWarnings("unused")
		private void execute(Message msg) {
			// A reply that comes after the fragment has left its activity has no views to fill.
			if (!isAdded()) {
				return;
			}
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// A code of "0" means success; any other code shows the reply's message as a long
				// toast.
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result")
							.toString());
					JSONArray jsonArray = new JSONArray(resultJson.getString(
							"patientList"));
					// This reply's rows take the place of those loaded before.
					patientList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						patientItemJson = new JSONObject(jsonArray.get(i)
								.toString());
						HashMap map = new HashMap();
						map.put("ItemId", patientItemJson.get("patientId"));
						// 当前患者的数据，供后台线程使用
						final JSONObject itemJson = patientItemJson;
						// 加载图片异步执行
						new Thread(new Runnable() {
							public void run() {
								// 启动一个线程去后台加载图片
								URLServer server = new URLServer(
										mBitmapListHandler);
								try {
									server.getBitmap(
											itemJson.get("patientId").toString(),
											itemJson.get("headThumb").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
						map.put("ItemName", patientItemJson.get("name"));
						if (patientItemJson.has("surgeonDoctorName")) {
							map.put("ItemDoctor", getActivity().getString(
									R.string.operateDr)
									+ patientItemJson.get("surgeonDoctorName"));
						}
						map.put(
								"ItemAgeSex",
								PersonUtil.getUserAge(patientItemJson.get(
										"birthday").toString())
										+ " "
										+ PersonUtil.getSex(patientItemJson
												.get("sex").toString()));
						// Keeps only the text before the first space in surgeryTime, so a value "x
						// y" shows as "x".
						map.put("ItemDate", getActivity().getString(
								R.string.operateDate)
								+ patientItemJson.get("surgeryTime").toString()
										.split(" ")[0]);
						patientList.add(map);
					}
					listItemAdapter.notifyDataSetChanged();
					// The title becomes the all label followed by the reply's count between the
					// brace strings; the count is taken from the reply, not from the number of
					// rows added.
					mTitleView.setText(getResources().getString(R.string.all)
							+ getResources().getString(R.string.leftBrace)
							+ resultJson.get("count").toString()
							+ getResources().getString(R.string.rightBrace));
				} else {
					Toast.makeText(getView().getContext(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				// The rows added before a malformed entry stay, and the adapter is told of them.
				e.printStackTrace();
				listItemAdapter.notifyDataSetChanged();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mBitmapListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		@SuppressWarnings({ "unused", "unchecked" })
		private void execute(Message msg) {
			// msg.obj is read as a map whose first key is a patient id and whose value is that
			// patient's Bitmap; every row whose ItemId equals the key gets the Bitmap, so
			// duplicate ids all receive it.
			Map<String, Bitmap> map = (Map<String, Bitmap>) msg.obj;
			for (Map<String, Object> m : patientList) {
				String patientId = map.keySet().iterator().next();

				if (m.get("ItemId").toString().equals(patientId)) {
					m.put("ItemImage", map.get(patientId));
				}
			}
			// A single redraw after the scan lets the ViewBinder put the new Bitmap into place.
			listItemAdapter.notifyDataSetChanged();
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			// Dereferences AppToolKit.doctor, so the doctor and the token must be set before this
			// fragment is shown.
			server.getPatientList(AppToolKit.token, AppToolKit.doctor.getId(),
					"");
		}
	};

}
