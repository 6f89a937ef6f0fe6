/*
 * Fills the 我 tab from the signed-in doctor kept in AppToolKit and turns five rows into links to
 * their screens. onCreateView only inflates the layout. onActivityCreated runs once the view
 * exists, then sets the title, name and picture and wires each row through openOnClick.
 */
package com.evrilin.yixin.myself;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseFragment;
import com.evrilin.yixin.utils.ImageLoader;

/**
 * 我：the doctor's name and picture, and the entries to the account, my data, feedback, my
 * orders and my team screens.
 */
public class MyselfFragment extends BaseFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_myself, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTitleView.setText(R.string.menuMe);
		((TextView) getView().findViewById(R.id.txtDrName)).setText(AppToolKit.doctor.getName());
		// The picture loads on a worker thread. The override keeps the bitmap on the shared doctor
		// only after it has shown, so other code can reuse it without fetching again.
		new ImageLoader((ImageView) getView().findViewById(R.id.imgData), AppToolKit.doctor.getHeadThumb()) {
			@Override
			protected void loaded(Bitmap bitmap) {
				AppToolKit.doctor.setHeadBitmap(bitmap); // my data shows it
			}
		};
		openOnClick(R.id.id_myself_rl_account_number, MyAccountActivity.class);
		openOnClick(R.id.contToData, MyDataActivity.class);
		openOnClick(R.id.id_myself_rl_feedback, MyFeedbackActivity.class);
		openOnClick(R.id.id_myself_rl_myorder, MyOrderActivity.class);
		openOnClick(R.id.id_myself_rl_myteam, MyTeamActivity.class);
	}

	/**
	 * Each click starts a new instance of screen from the hosting activity. getView() is read at
	 * call time, so this may only run after the fragment's view is created.
	 */
	private void openOnClick(int entryId, final Class<?> screen) {
		getView().findViewById(entryId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), screen));
			}
		});
	}
}
