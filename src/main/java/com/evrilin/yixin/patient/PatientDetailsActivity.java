/*
 * Opens one patient's record. onCreate puts the patient's name in the custom title bar and makes
 * its back area finish the screen. onPostCreate then hands the patient id to the
 * PatientInfoFragment declared in the layout.
 */
package com.evrilin.yixin.patient;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;

/**
 * 患者详情：the record of the patient given by the extras patientId and patientName, shown by
 * PatientInfoFragment.
 */
public class PatientDetailsActivity extends BaseMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FEATURE_CUSTOM_TITLE must be requested before the content is set, and setFeatureInt may
		// only follow it, so these calls must keep their order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_patient_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setTitle(getIntent().getStringExtra("patientName"));
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The fragment's views exist once onCreate has returned, so the record is fetched here.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		PatientInfoFragment infoFragment = (PatientInfoFragment) getFragmentManager()
				.findFragmentById(R.id.infoFragment);
		// If the layout has no fragment under infoFragment, the lookup yields null and this line
		// throws. A missing patientId extra is passed on as null.
		infoFragment.setPatientId(getIntent().getStringExtra("patientId"));
	}
}
