/*
 * Shows the user's phone number in masked form and opens the shared MyModifyActivity for either a
 * phone or a password change. onCreate must request the custom title feature before super.onCreate
 * and setContentView, and only then installs the title bar layout. onResume re-reads the static
 * AppToolKit.tellphone each time the screen comes to the front. The back container and both rows
 * share one onClick, which dispatches by view id.
 */
package com.evrilin.yixin.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.utils.Utils;

public class MyAccountActivity extends BaseMenuActivity implements OnClickListener{
	private TextView id_myself_tv_phone;
	private RelativeLayout id_myself_rl_modify_phone;
	private RelativeLayout id_myself_rl_modify_password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, or Android throws, so this
		// stays above setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_myaccount);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		
		((TextView)findViewById(R.id.txtTitle)).setText(R.string.account_number);
		
		id_myself_tv_phone=(TextView)findViewById(R.id.id_myself_tv_phone);
		id_myself_rl_modify_phone=(RelativeLayout)findViewById(R.id.id_myself_rl_modify_phone);
		id_myself_rl_modify_password=(RelativeLayout)findViewById(R.id.id_myself_rl_modify_password);
		
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		
		id_myself_rl_modify_phone.setOnClickListener(this);
		id_myself_rl_modify_password.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!Utils.isNull(AppToolKit.tellphone)){//断言电话不为空
			try {
				// Keeps the first three characters and characters 7 to 10, so "12345678901" shows
				// as "123****8901"; a shorter string throws and is caught, leaving the view's
				// previous text.
				id_myself_tv_phone.setText(AppToolKit.tellphone.substring(0, 3)+"****"+
						AppToolKit.tellphone.substring(7, 11));
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backContainer:
			finish();
			break;
		case R.id.id_myself_rl_modify_phone:
			Intent intentPhone=new Intent();
			intentPhone.setClass(MyAccountActivity.this, MyModifyActivity.class);
			// The "modify" extra, "phone" here and "password" below, is the only difference
			// between the two launches.
			intentPhone.putExtra("modify", "phone");
			// With CLEAR_TOP, if MyModifyActivity is already in the task, the activities above it
			// are removed instead of a second copy being stacked.
			intentPhone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentPhone);
			break;
		case R.id.id_myself_rl_modify_password:
			Intent intentPassword=new Intent();
			intentPassword.putExtra("modify", "password");
			intentPassword.setClass(MyAccountActivity.this, MyModifyActivity.class);
			intentPassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentPassword);
			break;
		}
	}

}
