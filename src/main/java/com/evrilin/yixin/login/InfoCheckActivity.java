/*
 * Builds a verification form. Sex toggles on tap, and hospital, department and post each come from
 * a picker started for a result. A returned pick fills the row's text and keeps its id in an int
 * field. Commit requires a name and all three ids, sends them on a worker thread, and on code 0
 * moves on to WaitingCheckActivity.
 */
package com.evrilin.yixin.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.NewBean.LastInfoBean;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.service.URLServer;
import com.evrilin.yixin.utils.PersonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料核实：真实姓名、性别、医院、科室和职位，提交后等待验证。The int extra isInfo=1 refills the
 * form from the profile last submitted.
 */
public class InfoCheckActivity extends BaseMenuActivity {
	private EditText txtRealName;
	private TextView txtSex;
	private TextView txtHospital;
	private TextView txtDepartment;
	private TextView txtPost;
	/**
	 * 0 means not chosen yet; commit is refused while any of the three ids is still 0.
	 */
	private int hospitalId;
	private int departmentId;
	private int postId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkinfo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setTitle(R.string.checkinfo);
		txtRealName = (EditText) findViewById(R.id.txtRealName);
		txtSex = (TextView) findViewById(R.id.txtSex);
		txtHospital = (TextView) findViewById(R.id.txtHospital);
		txtDepartment = (TextView) findViewById(R.id.txtDepartment);
		txtPost = (TextView) findViewById(R.id.txtPost);
		// The sex switches between 男 and 女 on each tap.
		txtSex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any text that is not the man string, such as an empty initial value, becomes man
				// on the first tap.
				txtSex.setText(getString(R.string.man).equals(txtSex.getText().toString())
						? R.string.woman : R.string.man);
			}
		});
		// Request codes 1, 2 and 3 tell onActivityResult which row a returned pick belongs to.
		startPickerOnClick(R.id.ll_infocheck_hospital, Hospital.class, 1);
		startPickerOnClick(R.id.ll_infocheck_deparment, DepartmentList.class, 2);
		startPickerOnClick(R.id.ll_infocheck_post, PostList.class, 3);
		findViewById(R.id.btnCommit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is checked for text; sex always has a value, because anything
				// other than the woman string is sent as 1.
				if (txtRealName.getText().toString().trim().isEmpty() || hospitalId == 0
						|| departmentId == 0 || postId == 0) {
					Toast.makeText(getApplicationContext(), R.string.inputInfo, Toast.LENGTH_SHORT).show();
					return;
				}
				mThread = new Thread(commitRunnable);
				mThread.start();
			}
		});
		// Starts after the listeners are set, so its reply can overwrite picks the user made while
		// the request was still running.
		if (getIntent().getIntExtra("isInfo", 0) == 1) {
			mThread = new Thread(lastInfoRunnable);
			mThread.start();
		}
	}

	private void startPickerOnClick(int rowId, final Class<?> picker, final int requestCode) {
		findViewById(rowId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), picker), requestCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker left with back returns RESULT_CANCELED and no Intent, so returning here keeps
		// the previous choice and keeps data from being null below.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case 1:
			// A missing id extra reads as 0, which keeps commit refused.
			hospitalId = data.getIntExtra("HospitalId", 0);
			txtHospital.setText(data.getStringExtra("Hospital"));
			break;
		case 2:
			departmentId = data.getIntExtra("DepartmentId", 0);
			txtDepartment.setText(data.getStringExtra("Department"));
			break;
		case 3:
			postId = data.getIntExtra("PostId", 0);
			txtPost.setText(data.getStringExtra("Post"));
			break;
		default:
			break;
		}
	}

	private Runnable lastInfoRunnable = new Runnable() {
		public void run() {
			URLServer server = new URLServer(lastInfoHandler);
			// AppToolKit.doctor must be set before this runs, since its id is read on the worker
			// thread.
			server.getLastInfo(AppToolKit.token, AppToolKit.doctor.getId());
		}
	};

	private Runnable commitRunnable = new Runnable() {
		public void run() {
			URLServer server = new URLServer(commitHandler);
			// Woman is sent as "0" and any other text as "1".
			String sex = getString(R.string.woman).equals(txtSex.getText().toString()) ? "0" : "1";
			server.submitInfo(AppToolKit.token, AppToolKit.doctor.getId(),
					txtRealName.getText().toString().trim(), sex, hospitalId, departmentId, postId);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler lastInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					LastInfoBean lastInfo = new Gson().fromJson(msg.obj.toString(), LastInfoBean.class);
					txtRealName.setText(lastInfo.result.name);
					txtSex.setText(PersonUtil.getSex(lastInfo.result.sex));
					// The ids are copied along with the text, so a refilled form can be committed
					// without picking again.
					hospitalId = lastInfo.result.hospitalId;
					txtHospital.setText(lastInfo.result.hospital);
					departmentId = lastInfo.result.departmentId;
					txtDepartment.setText(lastInfo.result.department);
					postId = lastInfo.result.positionId;
					txtPost.setText(lastInfo.result.position);
				} else {
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler commitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The server's message is shown first whatever the code; only code 0 goes on.
				Toast.makeText(getApplicationContext(), resultJson.get("message").toString(),
						Toast.LENGTH_LONG).show();
				if (resultJson.get("code").toString().equals("0")) {
					// Set before switching screens, so later reads of the shared
					// AppToolKit.userStatus see "2".
					AppToolKit.userStatus = "2";
					startActivity(new Intent(getApplicationContext(), WaitingCheckActivity.class));
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
