/*
 * Logs in with a phone number and an SMS code. The get-code button, when the number is not blank,
 * starts a worker thread that calls getValidateCode. On code "0", getValidateCodeHandler starts a
 * thread that counts from 60 down to 0, sending one message per second to handler. handler
 * disables the button during the countdown and re-enables it at 0. The login button checks both
 * fields and then calls fastLogin off the main thread. On success, fastLoginHandler stores the
 * session and doctor details in AppToolKit statics and opens InformationActivity.
 */
package com.evrilin.yixin.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.info.InformationActivity;
import com.evrilin.yixin.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录接口
 * 
 * 
 */
public class FastLoginActivity extends BaseMenuActivity {

	private EditText txtUserName;
	private EditText txtValidateCode;
	private Button btnValidateCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, so it comes first here.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastlogin);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar); // 设置titlebar的样式
		setProgressBarVisibility(true); // 获取进度条显示
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.fastlogin); // 设置title的名字
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtValidateCode = (EditText) findViewById(R.id.txtValidateCode);
		btnValidateCode = (Button) findViewById(R.id.btnValidateCode);
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		Button btnLogin = (Button) findViewById(R.id.btnEnter);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnValidateCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes a number of only spaces count as empty.
				if (!txtUserName.getText().toString().trim().isEmpty()) {
					mThread = new Thread(getValidateRunnable);
					mThread.start();
				} else {
					Toast.makeText(getApplication(), "请输入手机号",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RegisterActivity.class);
				// With CLEAR_TOP, if RegisterActivity is already in the task, the activities above
				// it are removed instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});

		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (txtUserName.getText() == null
						|| txtUserName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.hint_username, Toast.LENGTH_LONG).show();
					return;
				}
				if (txtValidateCode.getText() == null
						|| txtValidateCode.getText().toString().trim()
								.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.hint_validateCode, Toast.LENGTH_LONG)
							.show();
					return;
				}
				// The login request runs off the main thread; the reply comes to fastLoginHandler.
				mThread = new Thread(fastLoginRunnable);
				mThread.start();
			}

		});

	}

	private Runnable getValidateRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getValidateCodeHandler);
			// The number is sent as typed, without trimming, with the fixed type string "ksdl".
			server.getValidateCode(txtUserName.getText().toString(), "ksdl");
		}
	};

	// 验证码按钮倒计时，msg.obj 为剩余秒数
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String s = msg.obj + "";
			// msg.obj is the boxed Integer the countdown sent. Example: the first tick, 60, shows
			// "60s后重新获取" and greys the button, and tick 0 restores it.
			if ((Integer) msg.obj == 0) {
				btnValidateCode.setClickable(true);
				btnValidateCode.setText("获取验证码");
				btnValidateCode.setTextColor(Color.parseColor("#0394a6"));
			} else {
				btnValidateCode.setClickable(false);
				btnValidateCode.setTextColor(Color.parseColor("#898989"));
				btnValidateCode.setText(s + "s后重新获取");
			}

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(android.os.Message msg) {
			JSONObject resultJson;
			try {
				resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(),
							R.string.vcode_success, Toast.LENGTH_LONG).show();
					new Thread() {

						public void run() {
							// Sends 61 ticks, from 60 down to 0, sleeping one second after each,
							// so the button stays disabled for about a minute.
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

						}
					}.start();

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

	private Runnable fastLoginRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(fastLoginHandler);
			server.fastLogin(txtUserName.getText().toString(), txtValidateCode
					.getText().toString());
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler fastLoginHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(android.os.Message msg) {
			JSONObject resultJson;

			try {
				resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {

					Toast.makeText(getApplicationContext(),
							R.string.login_success, Toast.LENGTH_LONG).show();
					// The session is kept as LoginActivity keeps it.
					JSONObject resultObject = resultJson.getJSONObject("result");
					// get throws JSONException for a missing key, so a reply lacking any of these
					// keys stops here. Fields set before that point keep their new values.
					AppToolKit.token = resultObject.get("token").toString();
					AppToolKit.userID = resultObject.get("userId").toString();
					AppToolKit.userStatus = resultObject.get("status").toString();
					JSONObject doctorInfo = resultObject.getJSONObject("doctorInfo");
					AppToolKit.doctor.setId(doctorInfo.get("id").toString());
					AppToolKit.doctor.setName(doctorInfo.get("name").toString());
					AppToolKit.doctor.setSex(doctorInfo.get("sex").toString());
					// headThumb is set only when present and not null; otherwise the doctor keeps
					// any earlier value.
					if (!doctorInfo.isNull("headThumb")) {
						AppToolKit.doctor.setHeadThumb(doctorInfo.get("headThumb").toString());
					}
					// The phone number is stored trimmed.
					AppToolKit.tellphone = txtUserName.getText().toString().trim();

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							InformationActivity.class);
					// CLEAR_TOP removes any activities above an existing InformationActivity in
					// the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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

	/**
	 * Delegates unchanged, so keys, including back, keep their default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
