/*
 * Base screen for the app's activities. Each instance subscribes to the default EventBus from
 * onCreate until onDestroy. It writes titles into a title bar view with id txtTitle, shows or
 * hides the back arrow and label, and offers an exit confirmation dialog. Subclasses must call
 * super.onCreate and super.onDestroy so that registering and unregistering stay paired. They must
 * also install a layout or custom title holding these views before the setters run.
 */
package com.evrilin.yixin.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.MainActivity;
import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.event.BaseEvent;

import de.greenrobot.event.EventBus;

public abstract class BaseMenuActivity extends Activity {
	/**
	 * Worker thread that subclasses create and start to fetch data off the main thread.
	 */
	protected Thread mThread;
	protected LinearLayout mBackContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Gives every subclass at least one event method, which EventBus 2 needs before it accepts
	 * register; subclasses add overloads for their own event types.
	 */
	public void onEventMainThread(BaseEvent baseEvent) {

	}

	protected void setTitle(String title) {
		TextView txtView = (TextView) findViewById(R.id.txtTitle);
		txtView.setText(title);
	}

	@Override
	public void setTitle(int resId) {
		TextView txtView = (TextView) findViewById(R.id.txtTitle);
		txtView.setText(resId);
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of the hidden views, and either view may be
	 * absent from the layout.
	 */
	protected void setBackVisible(boolean isVisible) {
		ImageView imgBackView = (ImageView) findViewById(R.id.imgBack);
		TextView txtBackView = (TextView) findViewById(R.id.txtBack);
		if (isVisible) {
			if (imgBackView != null)
				imgBackView.setVisibility(View.VISIBLE);
			if (txtBackView != null)
				txtBackView.setVisibility(View.VISIBLE);
		} else {
			if (imgBackView != null)
				imgBackView.setVisibility(View.INVISIBLE);
			if (txtBackView != null)
				txtBackView.setVisibility(View.INVISIBLE);
		}
	}

	public void showExitAlert(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.exit_ask);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setPositiveButton(R.string.enter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					    // Sets the shared exit flag before showing MainActivity;
					    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an
					    // existing MainActivity in the task.
					    AppToolKit.isExit = true;
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.show();
	}
}
