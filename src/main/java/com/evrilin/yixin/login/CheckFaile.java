/*
 * Tells a doctor that the submitted details must be corrected. The "correct" word is shown red and
 * underlined. Tapping the text opens InfoCheckActivity with the extra isInfo set to 1 and closes
 * this screen.
 */
package com.evrilin.yixin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.evrilin.yixin.R;

public class CheckFaile extends Activity {

	private Thread mThread;
	private TextView tv_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_check_faile);

		tv_change = (TextView) findViewById(R.id.tv_check_change);
		String s="医生您好，您的提交的资料存在一下问题，请<font color='red'><u>更正</u></font>后提交，或者联系我们的客服。";
		// Html.fromHtml turns the font and u tags into styled spans, so the markup itself is never
		// shown.
		tv_change.setText(Html.fromHtml(s));
		tv_change.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckFaile.this, InfoCheckActivity.class);
				intent.putExtra("isInfo", 1);
				startActivity(intent);
				// Finishing here means the back key from InfoCheckActivity does not return to this
				// notice.
				finish();
			}
		});
	
	}

}
