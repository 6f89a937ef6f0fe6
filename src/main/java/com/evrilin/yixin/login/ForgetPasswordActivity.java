/*
 * Runs two server calls, each on its own worker thread with its own handler. The code button sends
 * the phone number, and the confirm button sends number, code and new password. Both handlers read
 * a JSON reply in which code 0 means success and message carries the server's text.
 */
package com.evrilin.yixin.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：手机号、短信验证码和新密码；重置后回到登录页面。
 */
public class ForgetPasswordActivity extends BaseMenuActivity {
	private EditText txtUserName;
	private EditText txtCode;
	private EditText txtPassword;
	private EditText txtConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android only accepts window features requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		// Installs the title bar layout; this works only after the feature was requested above and
		// the content view exists.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.forgetpassword);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtCode = (EditText) findViewById(R.id.txtCode);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirm_Password);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btnForgetCode)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone number is needed for a code; trimming means a field holding only
				// spaces counts as empty.
				if (!txtUserName.getText().toString().trim().isEmpty()) {
					mThread = new Thread(getValidateRunnable);
					mThread.start();
				} else {
					Toast.makeText(getApplication(), "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
		((Button) findViewById(R.id.btnEnter)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Number and code are trimmed, but the password is checked and sent as typed, so
				// spaces inside it are kept. The confirm field only has to equal the password.
				if (txtUserName.getText().toString().trim().isEmpty()
						|| txtCode.getText().toString().trim().isEmpty()
						|| txtPassword.getText().toString().isEmpty()) {
					Toast.makeText(getApplication(), R.string.empty, Toast.LENGTH_SHORT).show();
				} else if (!txtPassword.getText().toString()
						.equals(txtConfirmPassword.getText().toString())) {
					Toast.makeText(getApplication(), R.string.hint_passwordNoMatch,
							Toast.LENGTH_SHORT).show();
				} else {
					mThread = new Thread(resetRunnable);
					mThread.start();
				}
			}
		});
	}

	private Runnable getValidateRunnable = new Runnable() {
		public void run() {
			URLServer server = new URLServer(getValidateCodeHandler);
			// The field is read on the worker thread when it runs, not at the moment the button
			// was tapped.
			server.getValidateCode(txtUserName.getText().toString().trim(), "zhmm");
		}
	};

	private Runnable resetRunnable = new Runnable() {
		public void run() {
			URLServer server = new URLServer(resetHandler);
			server.forgetPassword(txtUserName.getText().toString().trim(),
					txtCode.getText().toString().trim(), txtPassword.getText().toString());
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// On code 0 a fixed local success text is shown instead of the server's message.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.vcode_success,
							Toast.LENGTH_LONG).show();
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
	private Handler resetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The server's message is shown for both outcomes, before the code is checked.
				Toast.makeText(getApplicationContext(), resultJson.get("message").toString(),
						Toast.LENGTH_LONG).show();
				// The account keeps its phone number; sign-in then takes the new password.
				if (resultJson.get("code").toString().equals("0")) {
					// The screen closes only on code 0, so after a failure the form stays filled
					// for another try.
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
