/*
 * Screen that changes either the signed-in user's phone number or password, chosen by the "modify"
 * intent extra that onCreate reads to relabel the three fields and to show the code row only for
 * "phone". onClick validates the fields on the UI thread, then starts a worker thread whose
 * Runnable calls URLServer with one of three Handlers. Each Handler parses the JSON reply on the
 * main thread, shows a toast and finishes on code "0". Requesting a verification code also starts
 * a one-second Timer countdown that disables the request label, and reSetTimeTask stops it again
 * on error replies and in onDestroy.
 */
package com.evrilin.yixin.myself;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.service.URLServer;
import com.evrilin.yixin.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyModifyActivity extends BaseMenuActivity implements View.OnClickListener {
	private TextView id_tv_old,id_tv_fm_register_tel, id_tv_new, id_tv_re_new,id_tv_submit;
	private EditText id_et_old, id_et_new, id_et_re_new,id_et_code;
	/**
	 * Mode from the intent extra; any value other than "phone", null included, gives the password
	 * form.
	 */
	private String modify;
	private RelativeLayout id_rl_code;

	/**
	 * Seconds left in the resend countdown; SendTimerTask decrements it, and reSetTimeTask and
	 * reflashTime put it back to 60.
	 */
	private int input_code_time = INPUT_CODE_TIME_SET;
	private static final int INPUT_CODE_TIME_SET = 60;
	/**
	 * Both are null while no countdown runs; reSetTimeTask cancels and clears them together.
	 */
	private SendTimerTask sendTimerTask;
	private Timer mSendTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before setContentView, and setFeatureInt afterwards
		// installs the title bar layout that holds txtTitle.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_modify);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		TextView title = (TextView) findViewById(R.id.txtTitle);
		id_tv_old = (TextView) findViewById(R.id.id_tv_old);
		id_tv_fm_register_tel = (TextView) findViewById(R.id.id_tv_fm_register_tel);
		id_et_old = (EditText) findViewById(R.id.id_et_old);
		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_et_new = (EditText) findViewById(R.id.id_et_new);
		id_tv_re_new = (TextView) findViewById(R.id.id_tv_re_new);
		id_et_re_new = (EditText) findViewById(R.id.id_et_re_new);
		id_tv_submit = (TextView) findViewById(R.id.id_tv_submit);

		id_rl_code = (RelativeLayout)findViewById(R.id.id_rl_code);
		id_et_code = (EditText)findViewById(R.id.id_et_code);
		
		modify = getIntent().getStringExtra("modify");
		// Constant-first equals, so a missing extra falls through to the password branch instead
		// of throwing.
		if ("phone".equals(modify)) {
			title.setText(R.string.myself_modify_phone);
			id_tv_old.setText("原手机号:");
			id_tv_new.setText("新手机号:");
			id_tv_re_new.setText("确认手机号:");
			id_rl_code.setVisibility(View.VISIBLE);
			id_et_code.setText("");
			id_tv_fm_register_tel.setText(R.string.s_tv_fm_register_tel);
			id_et_old.setInputType(InputType.TYPE_CLASS_PHONE);
			id_et_new.setInputType(InputType.TYPE_CLASS_PHONE);
			id_et_re_new.setInputType(InputType.TYPE_CLASS_PHONE);
		}else {
			title.setText(R.string.myself_modify_password);
			id_tv_old.setText("旧密码:");
			id_tv_new.setText("新密码:");
			id_tv_re_new.setText("确认新密码:");
			id_rl_code.setVisibility(View.GONE);
			// The password variation masks the typed characters in all three fields.
			id_et_old.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			id_et_new.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			id_et_re_new.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		id_tv_submit.setOnClickListener(this);
		
		id_tv_fm_register_tel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tv_submit:
			// Checks run in order and the first failure shows a toast and returns; emptiness uses
			// Utils.isNull on the raw text, while the comparisons use trimmed text.
			if ("phone".equals(modify)) {
				if(Utils.isNull(id_et_old.getText().toString())){
					Toast.makeText(this, "请输入原手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isNull(id_et_new.getText().toString())){
					Toast.makeText(this, "请输入新手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (id_et_old.getText().toString().trim()
						.equals(id_et_new.getText().toString().trim())) {
					Toast.makeText(this, "原手机号码和新号码不能一样",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isNull(id_et_re_new.getText().toString())){
					Toast.makeText(this, "请输入确认手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!id_et_new.getText().toString().trim()
						.equals(id_et_re_new.getText().toString().trim())){
					Toast.makeText(this, "新手机号码和确认号码不一致",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(!id_et_new.getText().toString().trim()
						.equals(id_et_re_new.getText().toString().trim())){
					Toast.makeText(this, "新手机号码和确认号码不一致",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isNull(id_et_code.getText().toString())){
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				// The request runs off the UI thread, and its reply comes back through
				// phoneHandler.
				mThread = new Thread(phoneRunnable);
				mThread.start();
			}else {
				if(Utils.isNull(id_et_old.getText().toString())){
					Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isNull(id_et_new.getText().toString())){
					Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (id_et_old.getText().toString().trim()
						.equals(id_et_new.getText().toString().trim())) {
					Toast.makeText(this, "旧密码与新密码不能一样",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isNull(id_et_re_new.getText().toString())){
					Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!id_et_new.getText().toString().trim()
						.equals(id_et_re_new.getText().toString().trim())){
					Toast.makeText(this, "新密码和确认密码不一致",
							Toast.LENGTH_SHORT).show();
					return;
				}
				mThread = new Thread(passwordRunnable);
				mThread.start();
			}
			break;
		case R.id.id_tv_fm_register_tel:
			// Acts only while the label shows the send-code text, so taps during a countdown, when
			// the label shows the resend text, do nothing.
			if (id_tv_fm_register_tel.getText().equals(getString(R.string.s_tv_fm_register_tel))) {
				if(Utils.isNull(id_et_old.getText().toString())){
					Toast.makeText(this, "请输入原手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isNull(id_et_new.getText().toString())){
					Toast.makeText(this, "请输入新手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isNull(id_et_re_new.getText().toString())){
					Toast.makeText(this, "请输入确认手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!id_et_new.getText().toString().trim()
						.equals(id_et_re_new.getText().toString().trim())){
					Toast.makeText(this, "新手机号码和确认号码不一致",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The countdown starts at once, before any reply; an error reply to
				// getValidateCodeHandler cancels it so a new code can be requested.
				mThread = new Thread(getValidateRunnable);
				mThread.start();
				reflashTime();
			}
			break;
		case R.id.backContainer:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the fields when the thread runs, so the values sent are whatever is on screen at that
	 * moment.
	 */
	private Runnable passwordRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer urlServer = new URLServer(passwordHandler);
			urlServer.modifyPassword(AppToolKit.userID, AppToolKit.token,
					id_et_old.getText().toString().trim(), id_et_new.getText()
							.toString().trim());
		}
	};
	private Runnable phoneRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer urlServer = new URLServer(phoneHandler);
			urlServer.modifyMobile(AppToolKit.userID, AppToolKit.token,
					id_et_old.getText().toString().trim(), id_et_new.getText()
							.toString().trim(),id_et_code.getText()
							.toString().trim());
		}
	};


	private Runnable getValidateRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer urlServer = new URLServer(getValidateCodeHandler);
			// The code is requested for the new number, with a fixed tag as the second argument.
			urlServer.getValidateCode(id_et_new.getText()
					.toString().trim(),"xgsj");
		}
	};
	/**
	 * Expects what == 0 with msg.obj holding JSON text; a "code" of "0" means success, otherwise
	 * "message" is shown and the countdown is reset. A parse failure or a missing key ends in the
	 * empty catch, so no toast appears.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {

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
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(),
							R.string.vcode_success, Toast.LENGTH_LONG).show();
				} else {
					reSetTimeTask();
					Toast.makeText(getApplicationContext(),
							jsonObject.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler phoneHandler = new Handler() {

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
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), "手机号码修改成功",
							Toast.LENGTH_LONG).show();
					// After the submit checks, the confirmation field equals the new number when
					// trimmed; it is stored as the app-wide phone value before the screen closes.
					AppToolKit.tellphone = id_et_re_new.getText().toString().trim();
					finish();
				} else {
					reSetTimeTask();
					Toast.makeText(getApplicationContext(),
							jsonObject.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler passwordHandler = new Handler() {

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
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), "密码修改成功",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					reSetTimeTask();
					Toast.makeText(getApplicationContext(),
							jsonObject.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Runs on the Timer's own thread, so the view changes are posted with runOnUiThread. From 60
	 * the first tick shows 60 and leaves 59, the 60th shows 1 and leaves 0, and the 61st tick,
	 * about 60 s after the start, resets the label.
	 */
	private class SendTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (input_code_time > 0) {
						id_tv_fm_register_tel.setEnabled(false);
						id_tv_fm_register_tel
								.setText(String.format(getString(R.string.s_tv_fm_register_resend),input_code_time));
						input_code_time--;
					} else {
						reSetTimeTask();
						id_tv_fm_register_tel.setEnabled(true);
						id_tv_fm_register_tel
								.setText(R.string.s_tv_fm_register_tel);
					}
				}
			});
		}
	}
	
	/**
	 * Works with or without a running countdown, since the null checks skip anything already
	 * cleared; it always re-enables the label, restores its text and sets the count back to 60.
	 */
	private void reSetTimeTask() {
		if (mSendTimer != null) {
			mSendTimer.cancel();
			mSendTimer.purge();
			mSendTimer = null;
		}
		if (sendTimerTask != null) {
			sendTimerTask.cancel();
			sendTimerTask = null;
		}
		id_tv_fm_register_tel.setEnabled(true);
		id_tv_fm_register_tel.setText(R.string.s_tv_fm_register_tel);
		input_code_time = INPUT_CODE_TIME_SET;
	}
	/**
	 * The countdown's Timer thread ends with the screen, however it is left.
	 */
	@Override
	protected void onDestroy() {
		reSetTimeTask();
		super.onDestroy();
	}
	private void reflashTime() {
		// Cancels any earlier timer first, so a repeated start does not leave a second Timer
		// ticking.
		reSetTimeTask();
		mSendTimer = new Timer();
		sendTimerTask = new SendTimerTask();
		input_code_time = INPUT_CODE_TIME_SET;
		// First tick after 10 ms, then one every 1000 ms.
		mSendTimer.schedule(sendTimerTask, 10, 1000);
	}	
}
