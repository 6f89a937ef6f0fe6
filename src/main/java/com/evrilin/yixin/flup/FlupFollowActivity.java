/*
 * Shows the doctor's follow-up templates for one patient and sends the chosen one. onCreate reads
 * the patient ids from the intent and starts a worker thread. That thread asks URLServer for the
 * templates, and mHandler builds FollowUpAdapter from the JSON reply. The button stores the
 * selected FollowUp in mFollowUp and starts a send thread. mSendHandler handles the reply; on
 * success its dialog closes the screen and posts an InitatExectEvent of type 1 so the initiating
 * list reloads.
 */
package com.evrilin.yixin.flup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.flup.event.InitatExectEvent;
import com.evrilin.yixin.service.URLServer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起随访
 * FlupFollowActivity.java
 */
public class FlupFollowActivity extends BaseMenuActivity implements View.OnClickListener{

	/**
	 * Read from the intent in onCreate, as is medicalExtendId. Both are passed unchanged to the
	 * template library screen and to the send request, and both are null if the extra is absent.
	 */
	private String patientID;//患者ID
	private String medicalExtendId;
	private ListView id_lv_follow_up_data;
	private LinearLayout id_ll_follow_up_data;
	private TextView id_tv_follow_up_no_data;
	private Button id_btn_follow_up;
	/**
	 * Stays null until a reply with a non-empty template list arrives, and onClick ignores the
	 * button while it is null.
	 */
	private FollowUpAdapter mFollowUpAdapter;
	private TextView txtTempLib;//模板库入口
	@Override
	public void onCreate(Bundle savedInstanceState){
		// A custom title must be requested before content is added; its layout can only be set
		// after setContentView, as done below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flup_follow_up);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.flupfollowup);
		Intent intent = getIntent();
		if(intent != null){
			patientID = intent.getStringExtra("patientID");
			medicalExtendId = intent.getStringExtra("medicalExtendId");
		}
		mBackContainer = (LinearLayout) this.findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlupFollowActivity.this.finish();
			}
		});

		LinearLayout container = (LinearLayout) this.findViewById(R.id.container);
		txtTempLib = new TextView(this);
		txtTempLib.setPadding(0, 0, 30, 0);
		txtTempLib.setTextColor(getResources().getColor(R.color.white));
		txtTempLib.setText(R.string.templetLib);
		txtTempLib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The library screen gets the same patient and record ids plus a comeFrom marker.
				// CLEAR_TOP reuses an instance of it already in the task instead of stacking
				// another.
				Intent intent = new Intent();
				intent.setClass(FlupFollowActivity.this, TempletLibActivity.class);
				intent.putExtra("comeFrom", "FlupFollowActivity");
				intent.putExtra("patientID", patientID);
				intent.putExtra("medicalExtendId", medicalExtendId);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		container.addView(txtTempLib);
		
		id_tv_follow_up_no_data = (TextView) findViewById(R.id.id_tv_follow_up_no_data);
		id_ll_follow_up_data = (LinearLayout) findViewById(R.id.id_ll_follow_up_data);
		id_lv_follow_up_data = (ListView) findViewById(R.id.id_lv_follow_up_data);
		id_btn_follow_up = (Button) findViewById(R.id.id_btn_follow_up);
		id_btn_follow_up.setOnClickListener(this);

		//模板列表
		mThread = new Thread(runnable);
		// Loads templates off the main thread; until the reply reaches mHandler the list views
		// keep their layout defaults.
		mThread.start();
	}
	/**
	 * Runs on the main thread, so execute can touch views directly; only what 0 is handled.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
			return false;
		}

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(
						msg.obj.toString());
				// Comparing the string form accepts code as the number 0 or the text "0"; any
				// other code leaves the screen unchanged.
				if (resultJson.get("code").toString().equals("0")) {
					List<FollowUp> mDatas = new ArrayList<FollowUp>();
					// Example: a result of [{"id":"7","templateName":"A"}] gives one unselected
					// FollowUp with id 7 and name A. A missing key throws JSONException, which is
					// printed, and no new adapter is set.
					JSONArray jsonArray = new JSONArray(resultJson.getString("result"));
					if (jsonArray.length() > 0) {
						id_tv_follow_up_no_data.setVisibility(View.GONE);
						id_ll_follow_up_data.setVisibility(View.VISIBLE);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
							FollowUp followUp = new FollowUp();
							followUp.id = jsonObject.getString("id");
							followUp.name = jsonObject.getString("templateName");
							followUp.isSelect = false;
							mDatas.add(followUp);
						}

						// Each load builds a new list and adapter, so any earlier selection is
						// dropped.
						mFollowUpAdapter = new FollowUpAdapter(FlupFollowActivity.this, mDatas);
						id_lv_follow_up_data.setAdapter(mFollowUpAdapter);
					}
					else {
						id_tv_follow_up_no_data.setVisibility(View.VISIBLE);
						id_ll_follow_up_data.setVisibility(View.GONE);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});

	// 查询（获取）医生模板
	private Runnable runnable = new Runnable() {
		public void run() {
			// Runs on the worker thread; the reply is expected on mHandler as what 0 with the JSON
			// text in obj.
			URLServer s = new URLServer(mHandler);
			s.getMyTemplate(AppToolKit.token, AppToolKit.doctor.getId());
		}
	};

	/**
	 * True while a send is in flight; onClick ignores the button until mSendHandler clears it.
	 */
	private boolean isSending= false;
	private Handler mSendHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
			return false;
		}

		private void execute(Message msg) {
			try {
				// Cleared before parsing, so even a reply that is not valid JSON re-enables the
				// button.
				isSending = false;
				JSONObject resultJson = new JSONObject(
						msg.obj.toString());
				// The server's message is shown for failure and success alike.
				Toast.makeText(getApplicationContext(),
						resultJson.get("message").toString(),
						Toast.LENGTH_LONG).show();
				if (resultJson.get("code").toString().equals("0")) {
					// mFollowUp is the template chosen in onClick, and its name goes into the
					// dialog text. A screen already left shows no dialog and reloads the list at
					// once.
					if (!isFinishing()) {
						showAlertDialog(mFollowUp);
					} else {
						InitatExectEvent event = new InitatExectEvent();
						event.type = 1;
						EventBus.getDefault().post(event);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
	
    /**
     * A null template gives only a failure toast; otherwise the dialog's button finishes the
     * screen.
     */
    private void showAlertDialog(FollowUp followUp) {
		if(followUp != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(followUp.name+"发起成功");
	        builder.setTitle("温馨提示");
	        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            	// Type 1 is what FlupInitiatingFragment reloads on, and what FlupFragment
	            	// posts for its first tab.
	            	FlupFollowActivity.this.finish();
	            	InitatExectEvent event = new InitatExectEvent();
	            	event.type = 1;
	            	EventBus.getDefault().post(event);
	            }
	        });
	
	        builder.create().show();
		}else{
			Toast.makeText(getApplicationContext(),
					"请求失败", Toast.LENGTH_LONG).show();
		}
    }

	private Runnable sendRunnable = new Runnable() {
		public void run() {
			// Reads mFollowUp, which onClick sets on the main thread before starting this thread;
			// the reply goes to mSendHandler.
			if(mFollowUp!=null){
				URLServer s = new URLServer(mSendHandler);
				s.sendFlupFollow(AppToolKit.token, AppToolKit.doctor.getId(),
						mFollowUp.id, patientID, medicalExtendId);
			}
		}
	};
	private FollowUp mFollowUp;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_btn_follow_up://发起随访
			// Example: with templates A, B and C and only B selected, the loop stops at B, stores
			// it and starts one send. With none selected, a toast asks for a template. The adapter
			// keeps at most one item selected, so stopping at the first match skips nothing.
			if (mFollowUpAdapter != null) {
				if (!isSending) {
					boolean isShow=false;
					List<FollowUp> list = mFollowUpAdapter.getData();
					for (int i = 0; i < list.size(); i++) {
						FollowUp f = list.get(i);
						if(f.isSelect){//选中状态
							isShow= true;
							//选中哪个模版执行相关操作
							mFollowUp = f;
							Thread thread = new Thread(sendRunnable);
							thread.start();
							// Set in the same main-thread call that starts the thread, so it is
							// already true before mSendHandler can handle the reply.
							isSending = true;
							break;
						}
					}
					if(!isShow){
						Toast.makeText(this, "请选择使用的随访模版", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * getData returns the same list the rows edit, so the isSelect flags set by taps are the ones
	 * onClick reads.
	 */
	class FollowUpAdapter extends BaseAdapter {
		private Context mContext;
		private List<FollowUp> mData;

		public FollowUpAdapter(Context context, List<FollowUp> data) {
			mContext = context;
			mData = data;
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		public List<FollowUp> getData() {
			return mData;
		}
		
		@Override
		public Object getItem(int position) {
			return mData != null ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their holder in the view tag, but the two views are still looked
			// up on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flup_follow_up_result_list, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.id_tv_name = (TextView) convertView.findViewById(R.id.id_tv_name);
			holder.id_cb_status = (ImageView) convertView.findViewById(R.id.id_cb_status);
			FollowUp t = mData.get(position);
			if(mData.get(position).isSelect){
				holder.id_tv_name.setTextColor(getResources().getColor(R.color.sysblue));
				holder.id_cb_status.setImageResource(R.drawable.dot_solid_blue);
			}else{
				holder.id_tv_name.setTextColor(getResources().getColor(R.color.darkgray));
				holder.id_cb_status.setImageResource(R.drawable.dot_gray_stoke);
			}
			holder.id_tv_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every flag is cleared first, so the check below always sees false and the
					// tapped item becomes selected. Tapping the selected item keeps it selected;
					// with B selected, tapping A leaves only A selected. notifyDataSetChanged then
					// redraws the colours and dots of all rows.
					for (int i = 0; mData!=null&&i< mData.size(); i++) {
						FollowUp item = mData.get(i);
						item.isSelect = false;
					}
					if(!mData.get(position).isSelect){
						mData.get(position).isSelect = true;
					}else{
						mData.get(position).isSelect = false;
					}
					notifyDataSetChanged();
				}
			});
			holder.id_tv_name.setText(t.name);
			return convertView;
		}
		class ViewHolder {
			TextView id_tv_name;
			ImageView id_cb_status;
		}
	}

	class FollowUp{
		public String id;
		public String name;
		public boolean isSelect = false;
	}
}
