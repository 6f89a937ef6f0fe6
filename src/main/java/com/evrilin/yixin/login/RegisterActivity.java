/*
 * Drives a registration screen: the code button asks the server for a verification code, and the
 * submit button sends phone, code, password and invite code. Each request runs on a new worker
 * thread through URLServer, which is given a handler. The handlers treat what 0 as a reply whose
 * obj is JSON text. A successful code reply starts a 60-second countdown that locks the code
 * button. A successful registration stores the token, user id and doctor profile in AppToolKit
 * statics, then opens DoctorCheck when an invite code was typed and InfoCheckActivity otherwise.
 * The agreement checkbox turns the submit button on and off.
 */
package com.evrilin.yixin.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.NewBean.DoctorInfoBean;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseMenuActivity {
	private EditText txtUserName;
	private EditText txtValidateCode;
	private EditText txtInviteCode;
	private EditText txtPassword;
	private EditText txtComfirmPassword;

	private TextView tv_yixin;
	private Button btnValidateCode;
	private Button btnEnter;
	/**
	 * Set only by a successful registration reply, parsed from the whole response by Gson.
	 */
	private DoctorInfoBean doctorInfoBean;
	/** 计时器，60s */
	private Handler handler = new Handler() {
		// obj is the seconds left, as an Integer. At 0 the button becomes clickable and turns blue
		// again; any other value greys it out and shows, for example, "42s后重新获取" for 42.
		public void handleMessage(android.os.Message msg) {
			String s = "" + (msg.obj);
			int i = (Integer) (msg.obj);
			if (i == 0) {
				btnValidateCode.setClickable(true);
				btnValidateCode.setText("获取验证码");
				btnValidateCode.setTextColor(Color.parseColor("#0394a6"));
			} else {
				btnValidateCode.setClickable(false);
				btnValidateCode.setTextColor(Color.parseColor("#898989"));
				btnValidateCode.setText(
						s + "s" + "后重新获取");
			}
		}

		;
	};

	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {
		// Only what 0 is acted on; any other what value is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				execute(msg);
				break;
			}
			default:
				break;
			}
		};

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The code is compared as text, so both a JSON number 0 and the string "0" count
				// as success.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.vcode_success, Toast.LENGTH_LONG).show();
					// Sends 61 messages, from 60 down to 0, one second apart. The button is locked
					// only when the first message arrives and unlocked by the last, about 60
					// seconds later.
					new Thread() {
						public void run() {
							for (int i = 60; i >= 0; i--) {
								Message msg = new Message();
								msg.obj = i;
								handler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
					}.start();
				} else {
					// Shows the server's own message. If the reply has no "message" key, get
					// throws JSONException and nothing is shown.
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or that lacks "code", is only printed.
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler registerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				execute(msg);
				break;
			}
			default:
				break;
			}
		};

		// Runs on the main thread, so the UI work, the AppToolKit writes and the activity starts
		// below happen there.
		private void execute(Message msg) {
			try {
				Log.i("邀请码的返回参数", "得到输入邀请码的返回值:" + msg.obj.toString());
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// Only code "0" stores the session. token, doctorId and the doctor's name, sex and
				// picture come from the Gson bean, userId from the raw "result" object.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_LONG).show();
					Gson gson = new Gson();
					doctorInfoBean = gson.fromJson(resultJson.toString(), DoctorInfoBean.class);
					Log.i("邀请码的返回参数。", "返回参数:" + resultJson.toString());
					// "result" is parsed again as a raw object, because userId is read from it and
					// not from the bean.
					JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
					AppToolKit.token = doctorInfoBean.result.token;
					AppToolKit.userID = detailJson.get("userId").toString();
					AppToolKit.doctor.setId(doctorInfoBean.result.doctorId+"");
					AppToolKit.doctor.setName(doctorInfoBean.result.doctorInfo.name);
					AppToolKit.doctor.setSex(doctorInfoBean.result.doctorInfo.sex);
					AppToolKit.doctor.setHeadThumb(doctorInfoBean.result.doctorInfo.headThumb);
					Log.i("邀请码的返回参数", "邀请码的值:：" + txtInviteCode.getText().toString());
					Log.i("邀请码的返回参数", "doctorId+" + AppToolKit.doctor.getId());
					// The invite field is read when the reply arrives, not when the request was
					// sent. Whitespace alone counts as empty and leads to InfoCheckActivity.
					if (!txtInviteCode.getText().toString().trim().isEmpty()) {
						int hospitalId = doctorInfoBean.result.doctorInfo.hospitalId;
						String hospital = doctorInfoBean.result.doctorInfo.hospital;
						int departmentId = doctorInfoBean.result.doctorInfo.departmentId;
						String department = doctorInfoBean.result.doctorInfo.department;
						// Read from the bean's positoinId field and sent as PostId.
						int postId = doctorInfoBean.result.doctorInfo.positoinId;
						String post = doctorInfoBean.result.doctorInfo.position;
						String name = doctorInfoBean.result.doctorInfo.name;
						String sex = doctorInfoBean.result.doctorInfo.sex;
						String headURL = doctorInfoBean.result.doctorInfo.headThumb;
						String description = doctorInfoBean.result.doctorInfo.description;
						// Hands the full doctor profile on as ten extras, three of them int ids
						// and the rest strings.
						Intent intent = new Intent(RegisterActivity.this, DoctorCheck.class);
						intent.putExtra("HospitalId", hospitalId);
						intent.putExtra("Hospital", hospital);
						intent.putExtra("DepartmentId", departmentId);
						intent.putExtra("Department", department);
						intent.putExtra("PostId", postId);
						intent.putExtra("Post", post);
						intent.putExtra("Name", name);
						intent.putExtra("Sex", sex);
						intent.putExtra("HeadURL", headURL);
						intent.putExtra("Description", description);
						startActivity(intent);
					} else {
						Intent intent = new Intent();// 创建对象
						intent.setClass(getApplicationContext(), InfoCheckActivity.class);
						// If InfoCheckActivity is already in the task, the activities above it are
						// closed and it is brought forward.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);// 跳转到InfoCheckActivity
					}
				} else {
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable registerRunnable = new Runnable() {
		// Runs on a worker thread and reads the four fields when it runs. The confirm field is
		// checked beforehand but is never sent.
		public void run() {
			URLServer server = new URLServer(registerHandler);
			server.register(txtUserName.getText().toString(), txtValidateCode.getText().toString(),
					txtPassword.getText().toString(), txtInviteCode.getText().toString());
		}
	};

	private Runnable getValidateRunnable = new Runnable() {
		public void run() {
			URLServer server = new URLServer(getValidateCodeHandler);
			// The phone number is sent as typed, untrimmed, with the fixed "yhzc" argument.
			server.getValidateCode(txtUserName.getText().toString(), "yhzc");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The custom title layout can only be installed once the content view is set, which is why
		// this follows setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setProgressBarVisibility(true);

		// mBackContainer is inherited from BaseMenuActivity. Here it is shown and closes the
		// screen when tapped.
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.register);

		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtValidateCode = (EditText) findViewById(R.id.txtValidateCode);
		txtInviteCode = (EditText) findViewById(R.id.txtInviteCode);
		txtPassword = (EditText) findViewById(R.id.txtPassword);

		txtComfirmPassword = (EditText) findViewById(R.id.txtComfirmPassword);

		tv_yixin = (TextView) findViewById(R.id.tv_yixin);
		String html =
				"同意<u>《医心服务协议》</u>";
		// Html.fromHtml turns the u tag into an underline. Tapping the text opens Meeting.
		tv_yixin.setText(Html.fromHtml(html));
		tv_yixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, Meeting.class);
				startActivity(intent);
			}
		});
		btnValidateCode = (Button) findViewById(R.id.btnValidateCode);
		btnEnter = (Button) findViewById(R.id.btnEnter);
		// Submit starts out enabled whatever the checkbox shows. Only a later check change updates
		// it.
		btnEnter.setEnabled(true);

		CheckBox agreeCheckbox = (CheckBox) findViewById(R.id.chkAgreeProtocol);
		agreeCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				btnEnter.setEnabled(isChecked);
			}
		});
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 获取验证码 */
		btnValidateCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only check is for a non-empty trimmed phone number, with no format test.
				// Each tap starts a new thread and replaces the mThread reference inherited from
				// the base class.
				if (!txtUserName.getText().toString().trim().isEmpty()) {
					mThread = new Thread(getValidateRunnable);
					mThread.start();
				} else {
					Toast.makeText(getApplication(), "请输入手机号。", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failing field shows its hint. Passwords
				// are compared as typed, the text that is sent.
				if (txtUserName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtValidateCode.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG).show();
				} else if (txtPassword.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_password, Toast.LENGTH_LONG).show();
				} else if (txtComfirmPassword.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_confirmPassword, Toast.LENGTH_LONG).show();
				} else if (!txtPassword.getText().toString().equals(txtComfirmPassword.getText().toString())) {
					Toast.makeText(getApplicationContext(), R.string.hint_passwordNoMatch, Toast.LENGTH_LONG).show();
				} else {
					Log.i("邀请码的返回参数", "开始执行提交注册信息的线程。");
					// The request thread reads the fields itself. Text edited after this tap but
					// before the thread runs is what gets sent.
					mThread = new Thread(registerRunnable);
					mThread.start();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
