/*
 * Shows a loading screen for 3.1 seconds. If no saved login flag is set, it then opens
 * LoginActivity; otherwise it logs in again on a background thread with the saved phone and
 * password. The reply arrives on mHandler, whose execute method parses the JSON and copies token,
 * user id, status and doctor details into AppToolKit's static fields. It then opens a screen
 * chosen by the returned status, while a non-zero code only shows the server's message.
 */
package com.evrilin.yixin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrilin.yixin.NewBean.LoginBean;
import com.evrilin.yixin.info.InformationActivity;
import com.evrilin.yixin.login.CheckFaile;
import com.evrilin.yixin.login.InfoCheckActivity;
import com.evrilin.yixin.login.LoginActivity;
import com.evrilin.yixin.login.WaitingCheckActivity;
import com.evrilin.yixin.service.URLServer;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private SharedPreferences sp;
	private Thread mThread;
	private int status;
	private LoginBean loginBean;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;

			}
		};

		// The text in msg.obj is parsed twice: as a JSONObject for code, message and the raw
		// result fields, and by Gson into loginBean for status and doctorId.
		private void execute(android.os.Message msg) {
			try {
				JSONObject jObject = new JSONObject(msg.obj.toString());
				// Code is compared as text, so both "0" and a numeric 0 count as success. For
				// example, {"code":1,"message":"x"} shows x as a toast and opens no screen.
				if (!jObject.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(),
							jObject.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				} else {
					Gson gson = new Gson();
					loginBean = gson.fromJson(msg.obj.toString(),
							LoginBean.class);
					// The status picks the next screen: 1 opens InformationActivity, 2
					// WaitingCheckActivity, 4 InfoCheckActivity, and anything else, including 3,
					// CheckFaile.
					status = loginBean.result.status;
					Log.i("测试登录的返回信息", String.valueOf(status));
					if (status == 1) {
						Toast.makeText(getApplicationContext(),
								R.string.login_success, Toast.LENGTH_LONG).show();
						// 如果是直接登录的 这个时候啊，doctorInfo里面是数据
						JSONObject resultObject = new JSONObject(jObject.get(
								"result").toString());
						AppToolKit.token = resultObject.get("token").toString();
						AppToolKit.userID = resultObject.get("userId")
								.toString();
						AppToolKit.userStatus = resultObject.get("status")
								.toString();
						// Checking has and isNull together skips both an absent key and a JSON
						// null.
						if (resultObject.has("doctorInfo")
								&& !resultObject.isNull("doctorInfo")) {
							JSONObject doctorInfo = new JSONObject(resultObject
									.get("doctorInfo").toString());
							AppToolKit.doctor.setId(doctorInfo.get("id")
									.toString());
							AppToolKit.doctor.setName(doctorInfo.get("name")
									.toString());
							AppToolKit.doctor.setSex(doctorInfo.get("sex")
									.toString());
							// In this branch only headThumb may be null; the other keys are read
							// with get, which throws JSONException when a key is missing.
							if (!doctorInfo.isNull("headThumb")) {
								AppToolKit.doctor.setHeadThumb(doctorInfo.get(
										"headThumb").toString());
							}
						}

						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								InformationActivity.class);
						// Only the status 1 branch sets CLEAR_TOP.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (status == 2) {// 进入等待验证界面
						JSONObject resultObject = new JSONObject(jObject.get(
								"result").toString());
						AppToolKit.token = resultObject.get("token").toString();
						AppToolKit.userID = resultObject.get("userId")
								.toString();
						AppToolKit.userStatus = resultObject.get("status")
								.toString();
						if (resultObject.has("doctorInfo")
								&& !resultObject.isNull("doctorInfo")) {
							JSONObject doctorInfo = new JSONObject(resultObject
									.get("doctorInfo").toString());
							AppToolKit.doctor.setId(doctorInfo.get("id")
									.toString());
							AppToolKit.doctor.setName(doctorInfo.get("name")
									.toString());
							// Unlike status 1, headThumb is read here without a null check.
							AppToolKit.doctor.setHeadThumb(doctorInfo.get(
									"headThumb").toString());
							AppToolKit.doctor.setBirthday(doctorInfo.get(
									"birthday").toString());
						}

						Intent intent = new Intent(getApplication(),
								WaitingCheckActivity.class);
						startActivity(intent);
					} else if (status == 4) {// 信息待补全
						JSONObject resultObject = new JSONObject(jObject.get(
								"result").toString());
						AppToolKit.token = resultObject.get("token").toString();
						AppToolKit.userID = resultObject.get("userId")
								.toString();
						AppToolKit.userStatus = resultObject.get("status")
								.toString();
						if (resultObject.has("doctorInfo")
								&& !resultObject.isNull("doctorInfo")) {
							JSONObject doctorInfo = new JSONObject(resultObject
									.get("doctorInfo").toString());
							AppToolKit.doctor.setId(doctorInfo.get("id")
									.toString());
							AppToolKit.doctor.setBirthday(doctorInfo.get(
									"birthday").toString());
						}
						Intent intent = new Intent(getApplication(),
								InfoCheckActivity.class);
						startActivity(intent);
					} else {
						// 申请失败
						JSONObject resultObject = new JSONObject(jObject.get(
								"result").toString());
						AppToolKit.token = resultObject.get("token").toString();
						AppToolKit.userID = resultObject.get("userId")
								.toString();
						AppToolKit.userStatus = resultObject.get("status")
								.toString();
						if (resultObject.has("doctorInfo")
								&& !resultObject.isNull("doctorInfo")) {
							JSONObject doctorInfo = new JSONObject(resultObject
									.get("doctorInfo").toString());
							AppToolKit.doctor.setName(doctorInfo.get("name")
									.toString());
							AppToolKit.doctor.setHeadThumb(doctorInfo.get(
									"headThumb").toString());
							AppToolKit.doctor.setBirthday(doctorInfo.get(
									"birthday").toString());
						}
						// The doctor id comes from the Gson-parsed doctorId. For example, 57 gives
						// "57", and a reply without doctorId leaves the int at 0, giving "0".
						AppToolKit.doctor.setId(""
								+ loginBean.result.doctorId);
						Intent intent = new Intent(getApplication(),
								CheckFaile.class);
						startActivity(intent);
					}

				}
			} catch (JSONException e) {
				// Any JSONException, such as one from a missing key, is only logged here, so no
				// toast or new screen follows and the loading screen stays.
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The runnable and loginRunnable read IsLogin, Tel and Psw from this store.
		sp = getSharedPreferences("config", MODE_PRIVATE);

		// Checked before the layout is set, so an exit request ends the process at launch.
		if (AppToolKit.isExit) {
			finish();
			System.exit(0);
		}
		setContentView(R.layout.activity_loading);
		UmengUpdateAgent.update(this);
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// This runnable runs on the main thread through handler, after a wait of 3.1 s that
				// leaves the main thread free.

				if (sp.getBoolean("IsLogin", false)) {// 已经登录
					// A new thread is made each time, which keeps the login call off the main
					// thread.
					mThread = new Thread(loginRunnable);
					mThread.start();
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		};
		// The 3100 ms delay is how long the loading layout stays shown.
		handler.postDelayed(r, 3100);

	}

	private Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			URLServer urlServer = new URLServer(mHandler);
			// Empty strings are sent when Tel or Psw were never saved.
			urlServer.login(sp.getString("Tel", ""), sp.getString("Psw", ""));
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
