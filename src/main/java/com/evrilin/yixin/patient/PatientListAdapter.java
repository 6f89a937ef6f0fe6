/*
 * Binds a list of maps to invitation rows. SimpleAdapter copies ItemImage, ItemName and ItemSexAge
 * into the row, and the view binder lets a Bitmap value fill the avatar. getView adds the accept
 * click, so each map must also carry ItemId and ItemRelationId, which are sent on as extras.
 */
package com.evrilin.yixin.patient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.evrilin.yixin.R;

import java.util.List;
import java.util.Map;

/**
 * 新患者邀请列表：each row shows the invited patient's avatar, name, sex and age, and its accept
 * button opens AcceptNewPatientActivity for that patient.
 */
public class PatientListAdapter extends SimpleAdapter {
	private Context mContext;
	/**
	 * This is the same list the parent adapter shows, kept so getView can read a row's id keys at
	 * the same position.
	 */
	private List<Map<String, Object>> mData;

	public PatientListAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.component_patient_invite, new String[] {
				"ItemImage", "ItemName", "ItemSexAge" }, new int[] { R.id.imgIcon,
				R.id.txtPatientName, R.id.txtPatientSexAge });
		mContext = context;
		mData = data;
		setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// The default binding handles only resource ids and text for an ImageView, so a
				// Bitmap is set here. Returning false hands every other value back to the default
				// binding.
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The map is looked up on each call rather than stored with the view, because a recycled
		// convertView may have shown another row.
		final Map<String, Object> item = mData.get(position);
		// A new listener replaces the one a recycled row still carried, so a click always acts on
		// the row now shown.
		view.findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AcceptNewPatientActivity.class);
				// toString throws if the map lacks the key, so rows without ItemId or
				// ItemRelationId cannot be accepted.
				intent.putExtra("patientId", item.get("ItemId").toString());
				intent.putExtra("relationId", item.get("ItemRelationId").toString());
				mContext.startActivity(intent);
			}
		});
		return view;
	}
}
