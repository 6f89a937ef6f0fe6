/*
 * Edits the doctor's work profile: hospital, department, position and a free-text description.
 * onCreate starts a background thread that asks URLServer for the current work info, and the reply
 * reaches mInitHandler, which fills the ids and labels from non-blank values. Tapping hospital,
 * department or position opens a picker for result with request codes 1, 2 and 3, and
 * onActivityResult keeps the returned id and shows the returned name. A commit text view added to
 * the title bar runs a second thread that sends the three ids and the description. Its reply
 * reaches mHandler, which shows the server message and opens InformationActivity on code "0".
 */
package com.evrilin.yixin.myself;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.info.InformationActivity;
import com.evrilin.yixin.login.DepartmentList;
import com.evrilin.yixin.login.Hospital;
import com.evrilin.yixin.login.PostList;
import com.evrilin.yixin.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDataActivity extends BaseMenuActivity {

	private ImageView imgPatient;
	private TextView txtName;
	private TextView txtSex;
	private TextView txtHospital;
	private TextView txtDepartment;
	private TextView txtPosition;
	private EditText editContent; // 擅长领域
	/**
	 * The three ids are kept as strings because the server sends them that way; each stays null
	 * until the initial load or a picker sets it, and is sent as it stands.
	 */
	private String hospitalId;
	private String departmentId;
	private String positionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_mydata);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);

		((TextView) findViewById(R.id.txtTitle)).setText(R.string.myData);

		// 返回
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 保存
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		// The commit button is built in code and appended to the title bar container, so it is not
		// part of either layout file.
		TextView txtCommit = new TextView(getApplicationContext());
		txtCommit.setPadding(0, 0, 30, 0);
		txtCommit.setTextColor(
				getResources().getColor(R.color.white));
		txtCommit.setText(R.string.commit);
		txtCommit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new thread, and the runnable reads the ids and the description
				// when it runs, not when the tap happens.
				mThread = new Thread(runnable);
				mThread.start();
			}
		});
		container.addView(txtCommit);
		
		imgPatient = (ImageView) findViewById(R.id.imgPatient);
		imgPatient.setImageBitmap(AppToolKit.doctor.getHeadBitmap());

		txtName = (TextView) findViewById(R.id.txtName);
		txtName.setText(AppToolKit.doctor.getName());

		txtSex = (TextView) findViewById(R.id.txtSex);
		txtSex.setText(AppToolKit.doctor.getSex());

		txtHospital = (TextView) findViewById(R.id.txtHospital);
		txtHospital.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Hospital.class);
				startActivityForResult(intent, 1);
			}
		});

		txtDepartment = (TextView) findViewById(R.id.txtDepartment);
		txtDepartment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						DepartmentList.class);
				startActivityForResult(intent, 2);
			}
		});

		txtPosition = (TextView) findViewById(R.id.txtPosition);
		txtPosition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						PostList.class);
				startActivityForResult(intent, 3);
			}
		});

		editContent = (EditText) findViewById(R.id.editContent);
		
		// Started only after every view is bound, because the reply handler writes into
		// txtHospital, txtDepartment, txtPosition and editContent.
		mThread = new Thread(initRunnable);
		mThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning here avoids reading extras from a data intent that may be null.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {
		case 1:
			// The picker returns an int id; a missing extra gives 0, stored as "0". It is turned
			// into a string to match the ids the server supplies.
			hospitalId = String.valueOf(data.getIntExtra("HospitalId", 0));
			txtHospital.setText(data.getStringExtra("Hospital"));
			break;
		case 2:
			departmentId = String.valueOf(data.getIntExtra("DepartmentId", 0));
			txtDepartment.setText(data.getStringExtra("Department"));
			break;
		case 3:
			positionId = String.valueOf(data.getIntExtra("PostId", 0));
			txtPosition.setText(data.getStringExtra("Post"));
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the reply to the initial getDoctorWorkInfo request. It is created with the activity,
	 * so its messages run on the main thread, where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mInitHandler = new Handler() {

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
				// The reply arrives as msg.obj and is parsed from its string form; a parse failure
				// is only printed and the screen keeps its defaults.
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// Only code "0" applies the result; any other code leaves every field as it was.
				if (resultJson.get("code").toString().equals("0")) {
					JSONObject detailJson = new JSONObject(resultJson.get(
							"result").toString());
					
					// Each value is applied only if its key is present and not blank after
					// trimming, so a partial result fills only the fields it carries.
					if(detailJson.has("hospitalId")
							&&detailJson.getString("hospitalId")!=null
							&&!detailJson.getString("hospitalId").trim().equals("")){
					hospitalId = detailJson.getString("hospitalId");
					}
					
					if(detailJson.has("departmentId")
							&&detailJson.getString("departmentId")!=null
							&&!detailJson.getString("departmentId").trim().equals("")){
					departmentId = detailJson.getString("departmentId");
					}
					
					if(detailJson.has("positionId")
							&&detailJson.getString("positionId")!=null
							&&!detailJson.getString("positionId").trim().equals("")){
					positionId = detailJson.getString("positionId");
					}
					
					if(detailJson.has("hospital")
							&&detailJson.getString("hospital")!=null
							&&!detailJson.getString("hospital").trim().equals("")){
					txtHospital.setText(detailJson.getString("hospital"));
					}
					
					if(detailJson.has("department")
							&&detailJson.getString("department")!=null
							&&!detailJson.getString("department").trim().equals("")){
					txtDepartment.setText(detailJson.getString("department"));
					}
					
					if(detailJson.has("position")
							&&detailJson.getString("position")!=null
							&&!detailJson.getString("position").trim().equals("")){
					txtPosition.setText(detailJson.getString("position"));
					}
					
					if(detailJson.has("description")
							&&detailJson.getString("description")!=null
							&&!detailJson.getString("description").trim().equals("")){
					editContent.setText(detailJson.getString("description"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the reply to updateDoctorInfo, again on the main thread.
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
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The server's message is shown whatever the code, before success is checked.
				Toast.makeText(getApplicationContext(),
						resultJson.get("message").toString(), Toast.LENGTH_LONG)
						.show();
				if (resultJson.get("code").toString().equals("0")) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							InformationActivity.class);
					// CLEAR_TOP returns to an existing InformationActivity in the task, removing
					// the screens above it, this one included.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Sends the token, the doctor id, the three ids (null if never set) and the current
			// description text.
			URLServer server = new URLServer(mHandler);
			server.updateDoctorInfo(AppToolKit.token, AppToolKit.doctor.getId(),
					hospitalId, departmentId, positionId, editContent.getText()
							.toString());
		}
	};

	private Runnable initRunnable = new Runnable() {

		@Override
		public void run() {
			// Only asks for the current work info; mInitHandler does all the parsing and filling.
			URLServer server = new URLServer(mInitHandler);
			server.getDoctorWorkInfo(AppToolKit.token, AppToolKit.doctor.getId());
		}
	};
}
