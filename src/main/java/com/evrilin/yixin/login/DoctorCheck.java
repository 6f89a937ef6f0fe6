/*
 * Shows the doctor's name, sex, hospital, department, post, photo and description as received in
 * the intent. Hospital, department and post can be changed through pickers. Each of those rows
 * starts its picker for a result. onActivityResult puts the chosen name in the text view and the
 * chosen id in the matching newXxxId field. On confirm, if all three texts still equal the
 * originals, it opens InformationActivity directly. Otherwise a worker thread sends checkInfo,
 * using the original id for any field left unchanged. mCommitHandler shows the server's message
 * and, on code "0", opens InformationActivity.
 */
package com.evrilin.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.info.InformationActivity;
import com.evrilin.yixin.service.URLServer;
import com.lidroid.xutils.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorCheck extends BaseMenuActivity {

	private LinearLayout ll_infocheck_deparment;
	private LinearLayout ll_infocheck_post;
	private LinearLayout ll_infocheck_hospital;
	private Button btnEnter;
	private TextView txtRealName;
	private TextView txtSex;
	private TextView txtHospital;
	private TextView txtDepartment;
	private TextView txtPost;
	private EditText txtSummary;
	private ImageView iv_picture;
	/**
	 * Original values from the intent. The confirm button compares the current texts against
	 * hospital, department and post to decide whether anything changed.
	 */
	private String hospital;
	private String department;
	private String post;
	private String name;
	private String sex;
	private String headURL;
	private String description;
	/**
	 * Texts read from the views when confirm is pressed; commitRunnable reads them on the worker
	 * thread.
	 */
	private String newHospital;
	private String newDepartment;
	private String newPost;
	private int hospitalId;
	private int departmentId;
	/**
	 * Ids picked by the pickers. They stay 0 until a picker returns or commitRunnable copies the
	 * original id for an unchanged field.
	 */
	private int newHospitalId;
	private int newDepartmentId;
	private int postId;
	private int newPostId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题
		setContentView(R.layout.activity_doctor_check);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar); // 设置titlebar的样式
		setProgressBarVisibility(true); // 获取进度条显示

		// mBackContainer is inherited from BaseMenuActivity; here it is only looked up and made
		// visible.
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.txtTitle)).setText("信息审核");
		txtRealName = (TextView) findViewById(R.id.txtRealName);
		txtSex = (TextView) findViewById(R.id.txtSex);
		txtHospital = (TextView) findViewById(R.id.txtHospital);
		txtDepartment = (TextView) findViewById(R.id.txtDepartment);
		txtPost = (TextView) findViewById(R.id.txtPost);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		btnEnter = (Button) findViewById(R.id.btnEnter);
		txtSummary = (EditText) findViewById(R.id.txtSummary);

		// A missing int extra reads as 0.
		hospitalId = getIntent().getIntExtra("HospitalId", 0);
		departmentId = getIntent().getIntExtra("DepartmentId", 0);
		postId = getIntent().getIntExtra("PostId", 0);
		hospital = getIntent().getStringExtra("Hospital");
		department = getIntent().getStringExtra("Department");
		post = getIntent().getStringExtra("Post");
		name = getIntent().getStringExtra("Name");
		sex = getIntent().getStringExtra("Sex");
		headURL = getIntent().getStringExtra("HeadURL");
		description = getIntent().getStringExtra("Description");

		txtRealName.setText(name);
		txtSex.setText(sex);
		txtHospital.setText(hospital);
		txtDepartment.setText(department);
		txtPost.setText(post);

		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// The photo is loaded asynchronously from headURL into iv_picture.
		bitmapUtils.display(iv_picture, headURL);

		txtSummary.setText(description);

		ll_infocheck_hospital = (LinearLayout) findViewById(R.id.ll_infocheck_hospital);
		ll_infocheck_deparment = (LinearLayout) findViewById(R.id.ll_infocheck_deparment);
		ll_infocheck_post = (LinearLayout) findViewById(R.id.ll_infocheck_post);
		// Each row starts its picker for a result, with the request codes onActivityResult reads.
		OnClickListener pickerListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these three rows get this listener, so any view other than the hospital and
				// department rows is the post row.
				if (v == ll_infocheck_hospital) {
					startActivityForResult(new Intent(getApplicationContext(), Hospital.class), 1);
				} else if (v == ll_infocheck_deparment) {
					startActivityForResult(new Intent(getApplicationContext(), DepartmentList.class), 2);
				} else {
					startActivityForResult(new Intent(getApplicationContext(), PostList.class), 3);
				}
			}
		};
		ll_infocheck_hospital.setOnClickListener(pickerListener);
		ll_infocheck_deparment.setOnClickListener(pickerListener);
		ll_infocheck_post.setOnClickListener(pickerListener);

		btnEnter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newHospital = txtHospital.getText().toString();
				newDepartment = txtDepartment.getText().toString();
				newPost = txtPost.getText().toString();
				// newHospital is never null because it comes from toString. If the original extra
				// was null, equals returns false and the change is submitted. Example: original
				// hospital "A" and picked "B" means the submit branch is taken.
				if (newHospital.equals(hospital) && newDepartment.equals(department)
						&& newPost.equals(post)) {
					// 直接进入新闻界面
					Log.i("信息核实界面", "执行直接新闻界面");
					Intent intent = new Intent(DoctorCheck.this,
							InformationActivity.class);
					startActivity(intent);
				} else {
					// 需要提交修改的信息
					Log.i("信息核实界面", "提交修改信息的界面。");
					// The submission runs off the main thread; the reply arrives through
					// mCommitHandler.
					mThread = new Thread(commitRunnable);
					mThread.start();
				}
			}
		});
	}

	private Runnable commitRunnable = new Runnable() {

		@Override
		public void run() {
			URLServer server = new URLServer(mCommitHandler);
			// Example: if only the department was changed, hospital and post send their original
			// ids and the department sends the id the picker returned.
			if (newHospital.equals(hospital)) {
				newHospitalId = hospitalId;
			}
			if (newDepartment.equals(department)) {
				newDepartmentId = departmentId;
			}
			if (newPost.equals(post)) {
				newPostId = postId;
			}
			server.checkInfo(AppToolKit.token, AppToolKit.doctor.getId(),
					headURL, newHospitalId, newDepartmentId, newPostId);
		
		}
	};

	/**
	 * Bound to the main thread's looper, so toasts and startActivity in execute run on the UI
	 * thread.
	 */
	private Handler mCommitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				execute(msg);
				break;
			}

		}

		private void execute(Message msg) {
			Log.i("信息核实界面", "handler处理消息。");
			JSONObject resultJson;
			try {
				resultJson = new JSONObject(msg.obj.toString());
				Log.i("信息核实界面", "得到消息的返回值：" + resultJson.toString());
				// Both outcomes show the server's "message"; only code "0" moves on to
				// InformationActivity.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(),
							resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(DoctorCheck.this,
							InformationActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),
							resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes match the ones in pickerListener. resultCode is not checked; a null
		// data, as after pressing back in a picker, leaves the fields unchanged.
		switch (requestCode) {
		case 1:
			if (data != null) {
				String h = data.getStringExtra("Hospital");
				newHospitalId = data.getIntExtra("HospitalId", 0);
				txtHospital.setText(h);
				Log.i("测试数据", hospitalId+"");
			}
			break;
		case 2:
			if (data != null) {
				String p = data.getStringExtra("Department");
				newDepartmentId = data.getIntExtra("DepartmentId", 0);
				txtDepartment.setText(p);
			}
			break;
		case 3:
			if (data != null) {
				// This local post shadows the field, so the original post kept for comparison is
				// not overwritten.
				String post = data.getStringExtra("Post");
				newPostId = data.getIntExtra("PostId", 0);
				txtPost.setText(post);
			}
			break;
		}
	}
}
