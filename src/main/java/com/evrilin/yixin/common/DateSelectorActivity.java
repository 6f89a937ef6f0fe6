/*
 * Lets the user pick a date on a DatePicker and returns it to the caller as a RESULT_OK result
 * with a "date" extra in year-month-day form.
 */
package com.evrilin.yixin.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;

public class DateSelectorActivity extends BaseMenuActivity {

	private DatePicker datePicker;
	private Button btnEnter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before any content is set, and setFeatureInt after
		// setContentView installs the title bar that holds txtTitle.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_common_datepicker);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.datePicker);
		
		datePicker = (DatePicker) findViewById(R.id.datePicker);		
		btnEnter = (Button)findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
				 // getMonth is zero-based, hence the +1, and nothing is zero-padded, so month
				 // index 0 with day 5 gives year-1-5.
				 intent.putExtra("date", datePicker.getYear() + "-"+ (datePicker.getMonth()+1) +"-" + datePicker.getDayOfMonth());
	             setResult(RESULT_OK, intent);            
	             finish();
			}			
		});

	}	 

}
