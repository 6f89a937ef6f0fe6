/*
 * Shows the progress items of one follow-up plan for a patient and lets the user act on each item.
 * onCreate reads ids from the intent and starts a thread that asks URLServer for the list; the
 * reply comes back as a message to mHandler, which parses the JSON into FlupProgress objects and
 * installs a new adapter. Each row's button depends on statusId: -1 sends the item in the
 * background with the reply going to mSendHandler, 0 opens the question screen, and 1 and 2 open
 * the report screen. After a successful send the list is fetched again, a confirmation dialog
 * appears, and two InitatExectEvent posts go out on the default EventBus.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.event.InitatExectEvent;
import com.evrilin.yixin.service.URLServer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlupProgressActivity extends FlupBaseActivity{

	private ListView id_lv_flup_progress;
	private FlupProgressAdapter mFlupProgressAdapter;
	private int followUpId;
	private int patientId;
	private String doctorId;
	private String medicalExtendId;
	private String followupTitle;
	private String followupContent;
	private String operationId;
	/**
	 * Created while the activity is constructed on the main thread, so replies posted here run on
	 * the UI thread and can touch the list view.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Only what 0 is handled; msg.obj holds the reply's JSON text. Any other what value is
			// ignored.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
			return false;
		}
		
		// Expects {"code", "result": {"progressList": [...]}} and acts only on code "0". Each
		// field is copied only if its key is present, so missing keys keep the defaults: 0 for
		// ints, null for strings, -1 for statusId. An empty list leaves the current adapter, if
		// any, in place. A JSONException is printed and the list stays unchanged.
		private void execute(Message msg) {
			try {
				final JSONObject resultJson = new JSONObject(msg.obj.toString());
				// get(...).toString() makes a numeric 0 and a string "0" both pass the check.
				String code = resultJson.get("code").toString();
				if (code.equals("0")) {
					
					List<FlupProgress> mDatas = new ArrayList<FlupProgress>();
					JSONObject result_json = resultJson.getJSONObject("result");
					JSONArray mJsonArray = result_json.getJSONArray("progressList");
					
					if(mJsonArray.length() > 0)
					{
						for (int i = 0; i < mJsonArray.length(); i ++) {
							JSONObject msgjson = new JSONObject(mJsonArray.get(i).toString());
							FlupProgress followUp = new FlupProgress();
							
							if (msgjson.has("id")) {
								followUp.id = msgjson.getInt("id");
							}
							if (msgjson.has("name")) {
								followUp.name = msgjson.getString("name");
							}
							if (msgjson.has("description")) {
								followUp.description = msgjson.getString("description");
							}
							if (msgjson.has("sortId")) {
								followUp.sortId = msgjson.getInt("sortId");
							}
							if (msgjson.has("templateId")) {
								followUp.templateId = msgjson.getInt("templateId");
							}
							if (msgjson.has("description")) {
								followUp.description = msgjson.getString("description");
							}
							if (msgjson.has("period")) {
								followUp.period = msgjson.getString("period");
							}
							if (msgjson.has("createDate")) {
								followUp.createDate = msgjson.getString("createDate");
							}
							if (msgjson.has("isSendPoint")) {
								followUp.isSendPoint = msgjson.getInt("isSendPoint");
							}
							if (msgjson.has("yn")) {
								followUp.yn = msgjson.getInt("yn");
							}
							if (msgjson.has("oid")) {
								followUp.oid = msgjson.getInt("oid");
							}
							if (msgjson.has("relationId")) {
								followUp.relationId = msgjson.getInt("relationId");
							}
							if (msgjson.has("patientId")) {
								followUp.patientId = msgjson.getInt("patientId");
							}
							if (msgjson.has("statusId")) {
								followUp.statusId = msgjson.getInt("statusId");
							}
							if (msgjson.has("status")) {
								followUp.status = msgjson.getString("status");
							}
							if (msgjson.has("updateTime")) {
								followUp.updateTime = msgjson.getString("updateTime");
							}
							mDatas.add(followUp);
						}
						// A new adapter replaces the old one on every fetch, so a refresh after a
						// send swaps the whole list.
						mFlupProgressAdapter = new FlupProgressAdapter(FlupProgressActivity.this, mDatas);
						id_lv_flup_progress.setAdapter(mFlupProgressAdapter);
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	});
	/**
	 * Holds the most recently started fetch thread; it is reassigned on each fetch.
	 */
	private Thread mThread;
	/**
	 * Runs off the main thread; URLServer receives mHandler and delivers the reply there. It reads
	 * followUpId and patientId, so it must start only after onCreate has set them.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			URLServer mUrlServer = new URLServer(mHandler);
			mUrlServer.getFlupProgress(AppToolKit.token, followUpId, patientId);
		}
	};
	/**
	 * Receives replies to send requests started from the row buttons.
	 */
	private Handler mSendHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
			return false;
		}
		
		// On code "0" it starts a fresh list fetch, shows the dialog only if the activity is not
		// finishing, then posts a type 2 event followed by a type 4 event. Any other code does
		// nothing.
		private void execute(Message msg) {
			try {
				final JSONObject resultJson = new JSONObject(msg.obj.toString());
				String code = resultJson.get("code").toString();
				if (code.equals("0")) {
					mThread = new Thread(runnable);
					mThread.start();
					if (!isFinishing()) {
						showAlertDialog();
					}
					InitatExectEvent executingEvent = new InitatExectEvent();
					executingEvent.type = 2;
					EventBus.getDefault().post(executingEvent);
					InitatExectEvent finishedEvent = new InitatExectEvent();
					finishedEvent.type = 4;
					EventBus.getDefault().post(finishedEvent);
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flup_progress);
		// The int extras default to 0; the String extras are null when absent.
		followUpId = getIntent().getIntExtra("followupId", 0);
		patientId = getIntent().getIntExtra("patientId", 0);
		doctorId = getIntent().getStringExtra("doctorId");
		medicalExtendId = getIntent().getStringExtra("medicalExtendId");
		followupTitle = getIntent().getStringExtra("followupTitle");
		followupContent = getIntent().getStringExtra("followupContent");
		operationId = getIntent().getStringExtra("operationId");
		setBackButton(true);
		setTitle("随访进度");
		id_lv_flup_progress = (ListView) findViewById(R.id.id_lv_flup_progress);
		// First fetch; the list stays empty until mHandler gets the reply.
		mThread = new Thread(runnable);
		mThread.start();
	}

	/**
	 * Also serves as the click listener for every row's status button; the row position travels in
	 * the button's tag.
	 */
	class FlupProgressAdapter extends BaseAdapter implements View.OnClickListener{
		
		private List<FlupProgress> mData;
		private Context mContext;

		public FlupProgressAdapter(Context context, List<FlupProgress> data) {
			mContext = context;
			mData = data;
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		public List<FlupProgress> getData() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its listener registered once. A recycled row reuses the
			// ViewHolder stored in its tag.
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flup_progress_result, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				
				holder.id_flup_progress_time = (TextView) convertView.findViewById(R.id.id_flup_progress_time);
				holder.id_iv_flup_progress_status = (ImageView) convertView.findViewById(R.id.id_iv_flup_progress_status);
				holder.id_tv_flup_progress_des = (TextView) convertView.findViewById(R.id.id_tv_flup_progress_des);
				holder.id_btn_flus_progress_status = (Button) convertView.findViewById(R.id.id_btn_flus_progress_status);
				holder.id_btn_flus_progress_status.setOnClickListener(this);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FlupProgress followProgress = mData.get(position);
			holder.id_tv_flup_progress_des.setText(followProgress.name);
			// Rewritten on each bind because a recycled button may last have shown another
			// position; onClick reads it back.
			holder.id_btn_flus_progress_status.setTag(position);
			// statusId picks the label and icon: -1 "send now", 0 "not answered", 1 "awaiting
			// feedback" (all in blue), and 2 "completed" with a gray outline dot and gray text.
			if(followProgress.statusId == -1){
				holder.id_btn_flus_progress_status.setText("立即发送");
				holder.id_iv_flup_progress_status.setImageResource(R.drawable.dot_solid_blue);
				holder.id_btn_flus_progress_status.setTextColor(getResources().getColor(R.color.sysblue));
			}else if(followProgress.statusId == 0){
				holder.id_iv_flup_progress_status.setImageResource(R.drawable.dot_solid_blue);
				holder.id_btn_flus_progress_status.setTextColor(getResources().getColor(R.color.sysblue));
				holder.id_btn_flus_progress_status.setText("未作答");
			} else if(followProgress.statusId == 1) {
				holder.id_iv_flup_progress_status.setImageResource(R.drawable.dot_solid_blue);
				holder.id_btn_flus_progress_status.setTextColor(getResources().getColor(R.color.sysblue));
				holder.id_btn_flus_progress_status.setText("待反馈");
			} else if(followProgress.statusId == 2) {
				holder.id_iv_flup_progress_status.setImageResource(R.drawable.dot_gray_stoke);
				holder.id_btn_flus_progress_status.setTextColor(0xff808080);
				holder.id_btn_flus_progress_status.setText("已完成");
			}
			// period is shown with a day suffix, so "7" becomes "7天"; an item without one shows none.
			holder.id_flup_progress_time.setText(followProgress.period == null ? "" : followProgress.period + "天");
			return convertView;
		}
		
		class ViewHolder {
			TextView id_flup_progress_time;
			ImageView id_iv_flup_progress_status;
			TextView id_tv_flup_progress_des;
			Button id_btn_flus_progress_status;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.id_btn_flus_progress_status:
				// The tag is the row position set in getView and is unboxed from Integer here.
				final FlupProgress followProgress = mData.get((Integer) v.getTag());
				intent = new Intent();
				// With CLEAR_TOP, if the target screen is already in the task, the screens above
				// it are closed instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// This branch breaks out before startActivity, so sending opens no screen.
				if(followProgress.statusId == -1){
					// not sent yet: send it in the background instead of opening a screen
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							URLServer mSendServer = new URLServer(mSendHandler);
							// Sends the doctor, the item id, the patient, medicalExtendId, and the
							// item's name and description; the reply goes to mSendHandler.
							mSendServer.sendFlupProgress(AppToolKit.token, doctorId, String.valueOf(followProgress.id), String.valueOf(patientId), medicalExtendId, followProgress.name,  followProgress.description);
						}
					});
					thread.start();
					break;
				}else if(followProgress.statusId == 0){
					// The question screen receives the item's own cycle id.
					intent.setClass(FlupProgressActivity.this, FlupQuestionActivity.class);
					intent.putExtra("cycleId", followProgress.id);
					
				} else if(followProgress.statusId == 1) {
					intent.setClass(FlupProgressActivity.this, FlupReportActivity.class);
					// Statuses 1 and 2 both open the report screen with the same three string
					// extras: the item's oid as operationId, the activity's patientId, and the
					// item's relationId.
					intent.putExtra("operationId", String.valueOf(followProgress.oid));
					intent.putExtra("patientId", String.valueOf(patientId));
					intent.putExtra("relationId", String.valueOf(followProgress.relationId));
				} else if(followProgress.statusId == 2) {
					intent.setClass(FlupProgressActivity.this, FlupReportActivity.class);
					intent.putExtra("operationId", String.valueOf(followProgress.oid));
					intent.putExtra("patientId", String.valueOf(patientId));
					intent.putExtra("relationId", String.valueOf(followProgress.relationId));
				}
				startActivity(intent);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * A one-button dialog confirming the send; the button only dismisses it.
	 */
	private void showAlertDialog(){
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FlupProgressActivity.this);
		builder.setMessage("发送成功");
		builder.setTitle("温馨提示");
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	    
	}
	
	/**
	 * One progress item from the server, with fields named after the JSON keys. statusId starts at
	 * -1, so an item without a "statusId" key is shown and handled as not yet sent.
	 */
	class FlupProgress {
		public int id;
		public String name;
		public String description;
		public int sortId;
		public int templateId;
		public String period;
		public String createDate;
		public int isSendPoint;
		public int yn;
		public int oid;
		public int relationId;
		public int patientId;
		public int statusId = -1;
		public String status;
		public String updateTime;
	}
}
