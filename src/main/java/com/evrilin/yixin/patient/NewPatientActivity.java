/*
 * Invites patients and lists the ones already invited. onCreate wires the views and fetches the
 * invited-patient list on a background thread. mHandler turns each returned patient into a row map
 * in patientList, the list the adapter shows, and starts one more thread per patient to fetch its
 * avatar, which mBitmapListHandler stores in the matching row. The invite button sends the typed
 * phone number and toasts the reply. Tapping the bar-code image fetches the doctor's code string
 * and shows it as a 500 by 500 image in a dialog.
 */
package com.evrilin.yixin.patient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.service.URLServer;
import com.evrilin.yixin.utils.BarCodeUtil;
import com.evrilin.yixin.utils.PersonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 邀请
 */
public class NewPatientActivity extends BaseMenuActivity {

	private EditText phoneEditText;
	private ImageView imgBarCode;
	private ListView patientListView;
	private SimpleAdapter listItemAdapter;
	/**
	 * Row data shared with the adapter: the handlers add rows or set their "ItemImage" entry and
	 * then call notifyDataSetChanged, always on the main thread.
	 */
	private ArrayList<Map<String, Object>> patientList;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}

		}

		private void execute(Message msg) {
			try {
				// A malformed reply or a missing required key is only logged. The rows added before
				// it stay, and the adapter is told of them.
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get(
							"result").toString());
					JSONArray jsonArray = new JSONArray(resultJson.getString(
							"patientList"));
					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject detailJson = new JSONObject(jsonArray
								.get(i).toString());
						Map<String, Object> map = new HashMap<String, Object>();
						// These keys must match what PatientListAdapter reads, and "ItemId" is
						// also what mBitmapListHandler matches avatars against. ItemSexAge joins
						// the sex label, a space, the age and the R.string.age suffix, so age 35
						// gives the sex label, " 35" and that suffix.
						map.put("ItemId", detailJson.get("patientId"));
						map.put("ItemRelationId", detailJson.get("relationId"));
						map.put("ItemName", detailJson.get("name"));
						map.put(
								"ItemSexAge",
								PersonUtil.getSex(detailJson.get("sex")
										.toString())
										+ " "
										+ detailJson.get("age")
										+ getResources().getString(R.string.age));
						// One thread per patient fetches the avatar by patientId and headThumb; if
						// headThumb is missing, the JSONException is only printed and the row gets
						// no image.
						new Thread(new Runnable() {
							@Override
							public void run() {
								URLServer server = new URLServer(mBitmapListHandler);
								try {
									server.getBitmap(detailJson.get("patientId").toString(), detailJson.get("headThumb").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
						
						// The row is added after its avatar thread starts. The avatar reply is
						// handled on the main thread only after this method returns, so the row is
						// always present when it arrives.
						patientList.add(map);
					}
					// A single notify after the loop redraws all new rows at once; rows are
					// appended and never cleared, so each list reply adds to what is shown.
					listItemAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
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
			default:
				break;
			}

			
		}

		private void execute(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, Bitmap> map = (Map<String, Bitmap>) msg.obj;
			for (Map<String, Object> itemMap : patientList) {
				String patientId = map.keySet().iterator().next();
				// Every row with that id gets the image, so duplicate patients share it; an id
				// with no row changes nothing.
				if (itemMap.get("ItemId").toString().equals(patientId)) {
					itemMap.put("ItemImage", map.get(patientId));
				}
			}
			listItemAdapter.notifyDataSetChanged();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mGetBarCodeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}

		}

		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result").toString());
					ImageView image = new ImageView(getApplicationContext());
					image.setMinimumWidth(60);
					image.setMinimumHeight(60);
					image.setScaleType(ImageView.ScaleType.CENTER);
					// BarCodeUtil draws the returned qrCode string at 500 by 500 pixels; the
					// 60-pixel minimums only bound the view from below.
					image.setImageBitmap(BarCodeUtil.createBarCode(resultJson.getString("qrCode"), 500, 500));
					AlertDialog.Builder dialog = new AlertDialog.Builder(NewPatientActivity.this);
					dialog.setView(image);
					// With a null listener, the button only dismisses the dialog.
					dialog.setPositiveButton(R.string.enter, null);
					dialog.show();
				} else {
					Toast.makeText(getApplicationContext(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mInviteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}

		}

		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// The server's message is shown whatever the code, so success and failure differ
				// here only in the text.
				Toast.makeText(getApplicationContext(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getInvitePatientList(AppToolKit.token, AppToolKit.doctor.getId());
		}
	};
	
	private Runnable getBarCodeRunnable = new Runnable() {

		@Override
		public void run() {
			URLServer server = new URLServer(mGetBarCodeHandler);
			server.getDoctorBarCode(AppToolKit.token, AppToolKit.doctor.getId());
		}
	};
	
	private Runnable inviteRunnable = new Runnable() {

		@Override
		public void run() {
			URLServer server = new URLServer(mInviteHandler);
			// Sends the phone field exactly as it reads when the thread runs, with the result
			// going to mInviteHandler.
			server.invitePatientByPhone(AppToolKit.token, AppToolKit.doctor.getId(), phoneEditText.getText().toString());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title is requested before any content is set, and the title layout is applied
		// after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_invite);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.newPatient);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		phoneEditText = (EditText) findViewById(R.id.labPatientPhone);

		Button btnInvite = (Button) findViewById(R.id.btnToInvite);
		btnInvite.setFocusable(true);

		btnInvite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mThread = new Thread(inviteRunnable);
				mThread.start();
			}
		});
		
		TextView nameTextView = (TextView)findViewById(R.id.txtMyName);
		nameTextView.setText(AppToolKit.doctor.getName());
		
		imgBarCode = (ImageView)findViewById(R.id.imgMyBarCode);
		imgBarCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mThread = new Thread(getBarCodeRunnable);
				mThread.start();
			}
		});
		
		patientListView = (ListView) findViewById(R.id.patientListView);
		
		// A new activity instance starts with no list, so one is created here; the adapter must
		// wrap the same list object that the handlers later fill.
		if (patientList == null) {
			patientList = new ArrayList<Map<String, Object>>();
		}

		listItemAdapter = new PatientListAdapter(this, patientList);
		patientListView.setAdapter(listItemAdapter);
		patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}

		});

		// The invited list is requested once per onCreate, and its reply lands in mHandler.
		mThread = new Thread(runnable);
		mThread.start();

	}

}
