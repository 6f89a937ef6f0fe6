/*
 * Base for follow-up screens that installs the flup_initiating_titlebar custom title. It gives
 * subclasses control over the title bar's back area, right-hand text button and title text.
 * onCreate must run first so the three views are looked up, and each setter does nothing when its
 * view is missing.
 */
package com.evrilin.yixin.flup;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;

public class FlupBaseActivity extends BaseMenuActivity {
    private LinearLayout left_button;
    private TextView right_button;
    private TextView txt_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flup_mytemplate);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.flup_initiating_titlebar);
        left_button = (LinearLayout) findViewById(R.id.left_button);
        right_button = (TextView) findViewById(R.id.right_button);
        txt_title = (TextView) findViewById(R.id.txt_title);
    }

    /**
     * Showing the area also makes a tap finish the activity, while hiding it leaves any earlier
     * listener in place.
     */
    public void setBackButton(boolean visible) {
        if (left_button != null) {
            left_button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (visible) {
                left_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    public void setRightButton(String rightButton) {
        if (right_button != null) {
            right_button.setText(rightButton);
        }
    }

    /**
     * A null listener keeps whatever click handler the button already had.
     */
    public void setRightButton(String rightButton, View.OnClickListener clickListener) {
        if (right_button != null) {
            right_button.setText(rightButton);
            if (clickListener != null) {
                right_button.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public void setTitle(String title) {
        if (txt_title != null) {
            txt_title.setText(title);
        }
    }

    public TextView rightButton() {
        return right_button;
    }

}
