/*
 * Drives the login screen: it checks the phone and password fields, saves or clears remembered
 * credentials in the "config" preferences, then runs URLServer.login on a worker thread whose
 * reply reaches mHandler as a message with what 0. The handler parses the JSON reply, copies the
 * token, user ID, status and doctor fields into the static AppToolKit, and picks the next screen
 * from result.status. In onCreate, saved credentials refill the fields only when IsRememberPsw is
 * true. The two checkboxes are kept in step so that auto login always implies remember password.
 */
package com.evrilin.yixin.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.NewBean.LoginBean;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.info.InformationActivity;
import com.evrilin.yixin.service.URLServer;
import com.evrilin.yixin.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * */
public class LoginActivity extends BaseMenuActivity {
	private EditText txtName;                   //用户名
	private EditText txtPassword;               //密码
	private CheckBox login_cb,psw_cb;			//记住密码和自动登录
	/**
	 * Copied from loginBean.result.status on each reply with code "0". Values 1, 2 and 4 each open
	 * a specific screen, and any other value opens CheckFaile.
	 */
	private int status;
	private LoginBean loginBean;
	/**
	 * The private "config" preferences, holding Tel, Psw, IsRememberPsw and IsLogin. They are
	 * opened in onCreate before anything reads them.
	 */
	private SharedPreferences sp;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
	        	case 0:
	        		execute(msg);
	        		break;
			}
		}

		/**
		 * 处理返回信息
		 * @param msg 返回的信息
		 */
		private void execute(Message msg) {  
			// The reply is parsed twice: first as a plain JSONObject to test code, then, only when
			// code is "0", again with Gson into LoginBean to read status. Any other code, e.g.
			// "1", only shows the server's message and stays on this screen. A JSONException from
			// a missing key or a malformed body is printed, and the screen does not change.
			try {
				JSONObject resultJson= new JSONObject(msg.obj.toString());
				if (!resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(),resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				} else {
					Gson gson = new Gson();
					loginBean = gson.fromJson(msg.obj.toString(), LoginBean.class);
					status = loginBean.result.status;
					// Status 1: doctorInfo is read only when it is present and non-null, and
					// headThumb is copied only when it is not null. InformationActivity then opens
					// with FLAG_ACTIVITY_CLEAR_TOP.
					if(status == 1){
						Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_LONG).show();
						JSONObject detailJson= new JSONObject(resultJson.get("result").toString());
						AppToolKit.token = detailJson.get("token").toString();
						AppToolKit.userID = detailJson.get("userId").toString();
						AppToolKit.userStatus = detailJson.get("status").toString();
						if(detailJson.has("doctorInfo")&&!detailJson.isNull("doctorInfo")){
							JSONObject doctorInfo = new JSONObject(	detailJson.get("doctorInfo").toString());
							AppToolKit.doctor.setId(doctorInfo.get("id").toString());
							AppToolKit.doctor.setName(doctorInfo.get("name").toString());
							AppToolKit.doctor.setSex(doctorInfo.get("sex").toString());
							if(!doctorInfo.isNull("headThumb"))
							AppToolKit.doctor.setHeadThumb(doctorInfo.get("headThumb").toString());
						}
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), InformationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else if(status == 2){
						JSONObject detailJson= new JSONObject(resultJson.get("result").toString());
						AppToolKit.token = detailJson.get("token").toString();
						AppToolKit.userID = detailJson.get("userId").toString();
						AppToolKit.userStatus = detailJson.get("status").toString();
						if(detailJson.has("doctorInfo")&&!detailJson.isNull("doctorInfo")){
							JSONObject doctorInfo = new JSONObject(detailJson.get("doctorInfo").toString());
							AppToolKit.doctor.setId(doctorInfo.get("id").toString());
							AppToolKit.doctor.setName(doctorInfo.get("name").toString());
							AppToolKit.doctor.setHeadThumb(doctorInfo.get("headThumb").toString());
							AppToolKit.doctor.setBirthday(doctorInfo.get("birthday").toString());
						}
						Intent intent = new Intent(getApplication(),
								WaitingCheckActivity.class);
						startActivity(intent);//进入待认证界面
					}else if(status ==4){
						JSONObject detailJson= new JSONObject(resultJson.get("result").toString());
						AppToolKit.token = detailJson.get("token").toString();
						AppToolKit.userID = detailJson.get("userId").toString();
						AppToolKit.userStatus = detailJson.get("status").toString();
						if(detailJson.has("doctorInfo")&&!detailJson.isNull("doctorInfo")){
							JSONObject doctorInfo = new JSONObject(detailJson.get("doctorInfo").toString());
							AppToolKit.doctor.setId(doctorInfo.get("id").toString());
							AppToolKit.doctor.setBirthday(doctorInfo.get("birthday").toString());
						}
						Intent intent = new Intent(getApplication(),
								InfoCheckActivity.class);
						startActivity(intent);//进入信息确认界面
					}else {
						JSONObject detailJson= new JSONObject(resultJson.get("result").toString());
						AppToolKit.token = detailJson.get("token").toString();
						AppToolKit.userID = detailJson.get("userId").toString();
						AppToolKit.userStatus = detailJson.get("status").toString();
						if(detailJson.has("doctorInfo") &&!detailJson.isNull("doctorInfo")){
							JSONObject doctorInfo = new JSONObject(detailJson.get("doctorInfo").toString());
							AppToolKit.doctor.setName(doctorInfo.get("name").toString());
							AppToolKit.doctor.setHeadThumb(doctorInfo.get("headThumb").toString());
							AppToolKit.doctor.setBirthday(doctorInfo.get("birthday").toString());
						}
						// Here the doctor ID comes from loginBean.result.doctorId rather than from
						// doctorInfo, and it is set even when doctorInfo is absent. Appending ""
						// turns it into a String.
						AppToolKit.doctor.setId(loginBean.result.doctorId+"");
						Intent intent = new Intent(getApplication(),
								CheckFaile.class);
						startActivity(intent);//进入认证失败界面
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws. The custom title
		// layout is installed with setFeatureInt after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp=this.getSharedPreferences("config", MODE_PRIVATE);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.component_titlebar);  
		this.setProgressBarVisibility(true);  
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.login);
		txtName = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		psw_cb = (CheckBox)findViewById(R.id.psw_cb);  
		login_cb = (CheckBox)findViewById(R.id.login_cb);
		// Stored strings default to empty, so a missing key leaves the field blank.
		if(sp.getBoolean("IsRememberPsw",false)){
			
			txtName.setText(sp.getString("Tel", ""));
			txtPassword.setText(sp.getString("Psw", ""));
			psw_cb.setChecked(true);
			
		}
		Button btnForgetPwd = (Button) findViewById(R.id.btnForgetPwd);
		Button btnFastLoin = (Button) findViewById(R.id.btnFastLoin);
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		Button btnLogin = (Button) findViewById(R.id.btnEnter);
		//设置监听
		//点击记住密码按钮
		psw_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unchecking remember password also unchecks auto login, so IsLogin is never saved
				// as true without a saved password.
				if(!psw_cb.isChecked()){
					login_cb.setChecked(false);
				}
			}
		});
		//点击自动登录按钮
		login_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking auto login forces remember password on, which is the other half of the
				// same rule.
				if(login_cb.isChecked()){
					psw_cb.setChecked(true);
				}
			}
		});
		//点击忘记密码
		btnForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
		//点击快速登录
		btnFastLoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),FastLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//点击注册
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						RegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//点击登录
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed only for this emptiness test, so whitespace-only input
				// is rejected. The values saved and sent are untrimmed; only AppToolKit.tellphone
				// gets the trimmed name.
				if (txtName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtPassword.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.hint_password, Toast.LENGTH_LONG).show();
				} else {
					//判断是否记住密码
					if(psw_cb.isChecked()){
						SharedPreferences.Editor editor=sp.edit();
						editor.putString("Tel", txtName.getText().toString());
						editor.putString("Psw", txtPassword.getText().toString());
						editor.putBoolean("IsRememberPsw",psw_cb.isChecked());
						editor.putBoolean("IsLogin", login_cb.isChecked());
						editor.commit();
					}else{
						sp.edit().remove("Psw").putBoolean("IsRememberPsw", false).putBoolean("IsLogin", false).commit();
					}
					AppToolKit.tellphone = txtName.getText().toString().trim();
					// The network call runs off the UI thread, and its reply comes back through
					// mHandler.
					mThread = new Thread(runnable);
					mThread.start();
				}
			}
		});
		// The connectivity check only shows a warning; the buttons stay usable without a network.
		if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.chkNetworkConn,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 连接后台
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.login(txtName.getText().toString(), txtPassword.getText().toString());
		}
	};

	/**
	 * 返回键弹出退出提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) calls showExitAlert and is consumed.
		// Held-key repeats and all other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitAlert(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
