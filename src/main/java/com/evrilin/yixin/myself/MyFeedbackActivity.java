/*
 * Collects free-text feedback and sends it to the server. A tap on submit checks the text with
 * Utils.isNull and either starts a thread whose runnable calls URLServer.sendFeedBack with the
 * token, the user id and the text, or shows a short toast. The reply reaches mHandler, which
 * closes the screen and toasts on code "0", and toasts a different message otherwise.
 */
package com.evrilin.yixin.myself;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.service.URLServer;
import com.evrilin.yixin.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackActivity extends BaseMenuActivity implements OnClickListener {

	private EditText id_tv_feedback;
	private TextView id_tv_submit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		
		((TextView)findViewById(R.id.txtTitle)).setText(R.string.myself_feedback);
		
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		
		id_tv_feedback=(EditText)findViewById(R.id.id_tv_feedback);
		id_tv_submit=(TextView)findViewById(R.id.id_tv_submit);
		id_tv_submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backContainer:
			finish();
			break;
		case R.id.id_tv_submit:
			String comment=id_tv_feedback.getText().toString();
			// Empty input never reaches the server; the user gets a short toast instead.
			if(!Utils.isNull(comment)){
				mThread = new Thread(runnable);
				mThread.start();
			}else{
				Toast.makeText(MyFeedbackActivity.this, "\u8bf7\u8f93\u5165\u53cd\u9988\u5185\u5bb9", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * The callback returns false, so after it runs the Handler's own handleMessage is still
	 * called.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
			// Returning false marks the message as not fully handled, which is what passes it on
			// to the Handler's own handleMessage.
			return false;
		}
		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// Code "0" is success and closes the screen; any other code keeps it open so the
				// text can be resent.
				if(resultJson.get("code").toString().equals("0")){
					finish();
					Toast.makeText(MyFeedbackActivity.this, "\u53cd\u9988\u610f\u89c1\u63d0\u4ea4\u6210\u529f", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MyFeedbackActivity.this, "\u53cd\u9988\u610f\u89c1\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			// The text is read again when the thread runs, not taken from the value checked at the
			// tap.
			server.sendFeedBack(AppToolKit.token, AppToolKit.userID,id_tv_feedback.getText().toString());
		}
	};

}
