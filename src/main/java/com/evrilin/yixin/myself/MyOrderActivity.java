/*
 * Shows the order screen: it installs the custom title bar, sets the "my order" title and makes
 * the back area visible, where a tap finishes the activity.
 */
package com.evrilin.yixin.myself;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;

public class MyOrderActivity extends BaseMenuActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as the window feature API requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_myorder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText(R.string.myOrder);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
