/*
 * Shows the waiting-for-review layout with no title bar; it makes no calls and reads no extras.
 */
package com.evrilin.yixin.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.evrilin.yixin.R;

/**
 * 等待审核：医生的资料已提交，等待验证。
 */
public class WaitingCheckActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android refuses window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.waitcheck);
	}
}
