/*
 * Shows the team screen with the order screen's layout and the "my team" title, plus a visible
 * back area that finishes the activity on tap.
 */
package com.evrilin.yixin.myself;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;

public class MyTeamActivity extends BaseMenuActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// Same layout as the order screen; only the title string differs.
		setContentView(R.layout.activity_myself_myorder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText(R.string.myTeam);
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
