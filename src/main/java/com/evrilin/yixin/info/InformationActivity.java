/*
 * Hosts a four-tab main screen (messages, patients, follow-up, personal centre) whose bottom bar
 * shows one fragment at a time in R.id.content, and fetches reminder counts to show as badges.
 * onCreate fills mFragmentList with any fragments the fragment manager restored under tags "0" to
 * "3", then selects tab 0. Each click runs setTabSelection, which greys every tab, hides every
 * listed fragment and either shows the existing fragment or adds a new one. Each onStart starts a
 * background thread that calls URLServer.remind with getRemindHandler. The handler's reply saves
 * the counts into the "config" preferences and updates the patient and follow-up badges on the
 * main thread.
 */
package com.evrilin.yixin.info;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.NewBean.RemindBean;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.flup.FlupFragment;
import com.evrilin.yixin.myself.MyselfFragment;
import com.evrilin.yixin.patient.PatientFragment;
import com.evrilin.yixin.service.URLServer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends BaseMenuActivity implements
		View.OnClickListener {

	private View infoLayout;

	/**
	 * 患者界面布局View
	 */
	private View patientLayout;

	/**
	 * 随访界面布局View
	 */
	private View flupLayout;

	/**
	 * 个人中心界面布局View
	 */
	private View myselfLayout;

	/**
	 * 消息界面图标ImageView
	 */
	private ImageView imgInfo;

	/**
	 * 患者界面图标ImageView
	 */
	private ImageView imgPatient;

	/**
	 * 随访界面图标ImageView
	 */
	private ImageView imgFlup;

	/**
	 * 个人中心图标ImageView
	 */
	private ImageView imgMyself;

	/**
	 * 消息界面标题TextView
	 */
	private TextView txtInfo;

	/**
	 * 患者界面标题TextView
	 */
	private TextView txtPatient;

	/**
	 * 随访界面标题TextView
	 */
	private TextView txtFlup;

	/**
	 * 个人中心标题TextView
	 */
	private TextView txtMyself;

	/**
	 * 用于对Fragment管理
	 */
	private FragmentManager fragmentManager;

	/**
	 * This instance's fragments. Slots 0-3 hold the tab fragments, tagged with their index, and are
	 * filled lazily or from the fragment manager when the activity is recreated. Entries added by
	 * addFragment follow them and are hidden on every tab switch as well.
	 */
	private ArrayList<Fragment> mFragmentList;
	
	/**
	 * Last successful reminder response parsed by the handler, replaced on every reply whose code
	 * is "0".
	 */
	private RemindBean remindBean;
	private TextView tv_patient_remind;
	private TextView tv_flup_remind;
	
	/**
	 * Private "config" preferences, opened in onCreate, where each successful reminder reply
	 * stores five counts under the Remind* keys.
	 */
	private SharedPreferences sp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after content is
		// added makes the framework throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();
		sp = this.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		initViewComponent();
		// 第一次启动时选中第0个tab
		setTabSelection(0);
	}
	
	@Override
	protected void onStart(){
		// A new thread starts on every onStart, so each return to the activity refetches
		// reminders. The request runs off the main thread and reports back through
		// getRemindHandler.
		mThread = new Thread(getRemindRunnable);
		mThread.start();
		super.onStart();
	}
	/**
	 * Ignores null and fragments already listed. Extras go after the four tab slots, so set(0..3)
	 * still targets the tabs, and hideFragments hides them on the next tab switch.
	 */
	public void addFragment(Fragment fragment){
		if(fragment!=null && !mFragmentList.contains(fragment)){
			mFragmentList.add(fragment);
			
		}
	}

	private void initViewComponent() {
		// Four placeholders let setTabSelection call set(0..3). A set on an empty list would throw
		// IndexOutOfBoundsException. Each is the tab's fragment that the fragment manager restored,
		// or null.
		mFragmentList = new ArrayList<Fragment>(); 
		mFragmentList.add(fragmentManager.findFragmentByTag("0"));
		mFragmentList.add(fragmentManager.findFragmentByTag("1"));
		mFragmentList.add(fragmentManager.findFragmentByTag("2"));
		mFragmentList.add(fragmentManager.findFragmentByTag("3"));
		infoLayout = findViewById(R.id.info_layout);
		patientLayout = findViewById(R.id.patient_layout);
		flupLayout = findViewById(R.id.flup_layout);
		myselfLayout = findViewById(R.id.myself_layout);

		imgInfo = (ImageView) findViewById(R.id.imgInfo);
		imgPatient = (ImageView) findViewById(R.id.imgPatient);
		imgFlup = (ImageView) findViewById(R.id.imgFlup);
		imgMyself = (ImageView) findViewById(R.id.imgMyself);

		txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtPatient = (TextView) findViewById(R.id.txtPatient);
		txtFlup = (TextView) findViewById(R.id.txtFlup);
		txtMyself = (TextView) findViewById(R.id.txtMyself);
        
		tv_patient_remind = (TextView) findViewById(R.id.tv_patient_remind);
		tv_flup_remind = (TextView) findViewById(R.id.tv_flup_remind);
		
		infoLayout.setOnClickListener(this);
		patientLayout.setOnClickListener(this);
		flupLayout.setOnClickListener(this);
		myselfLayout.setOnClickListener(this);
	}

	 /**
     * 按返回键时弹出退出确认框
     */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event shows the exit prompt and is consumed. Repeats from a held
		// key (repeat count above 0) and other keys go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) &&
				(event.getRepeatCount() == 0)) {
			showExitAlert(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_layout:
			setTabSelection(0);
			break;
		case R.id.patient_layout:
			// Opening the patient or follow-up tab hides its badge, which reappears only when a
			// later reminder reply has a positive count.
			tv_patient_remind.setVisibility(View.GONE);
			setTabSelection(1);
			break;
		case R.id.flup_layout:
			tv_flup_remind.setVisibility(View.GONE);
			setTabSelection(2);
			break;
		case R.id.myself_layout:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。 0:消息，1患者、2随访、3个人中心。
	 */
	private void setTabSelection(int index) {
		// Order matters: all tabs are greyed and all fragments hidden first, so only the chosen
		// tab ends up highlighted and visible.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
		// default shares case 0, so any index outside 1-3 selects the messages tab.
		default:
			imgInfo.setImageResource(R.drawable.news1);
			txtInfo.setTextColor(getResources().getColor(R.color.sysblue));
			// instanceof is false for a null placeholder, so a missing fragment is created once
			// and added with its index as tag, the tag initViewComponent looks up after
			// recreation.
			if (mFragmentList.get(0) instanceof InformationFragment) {
				transaction.show(mFragmentList.get(0));
			} else {
				mFragmentList.set(0, new InformationFragment());
				transaction.add(R.id.content, mFragmentList.get(0), "0");
			}
			break;
		case 1:
			imgPatient.setImageResource(R.drawable.patient1);
			txtPatient.setTextColor(getResources().getColor(R.color.sysblue));
			if (mFragmentList.get(1) instanceof PatientFragment) {
				transaction.show(mFragmentList.get(1));
			} else {
				mFragmentList.set(1, new PatientFragment());
				transaction.add(R.id.content, mFragmentList.get(1), "1");
			}
			break;
		case 2:
			imgFlup.setImageResource(R.drawable.flup1);
			txtFlup.setTextColor(getResources().getColor(R.color.sysblue));
			if (mFragmentList.get(2) instanceof FlupFragment) {
				transaction.show(mFragmentList.get(2));
			} else {
				mFragmentList.set(2, new FlupFragment());
				transaction.add(R.id.content, mFragmentList.get(2), "2");
			}
			break;
		case 3:
			imgMyself.setImageResource(R.drawable.me1);
			txtMyself.setTextColor(getResources().getColor(R.color.sysblue));
			if (mFragmentList.get(3) instanceof MyselfFragment) {
				transaction.show(mFragmentList.get(3));
			} else {
				mFragmentList.set(3, new MyselfFragment());
				transaction.add(R.id.content, mFragmentList.get(3), "3");
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		imgInfo.setImageResource(R.drawable.news0);
		txtInfo.setTextColor(getResources().getColor(R.color.sysgray));
		imgPatient.setImageResource(R.drawable.patient0);
		txtPatient.setTextColor(getResources().getColor(R.color.sysgray));
		imgFlup.setImageResource(R.drawable.flup0);
		txtFlup.setTextColor(getResources().getColor(R.color.sysgray));
		imgMyself.setImageResource(R.drawable.me0);
		txtMyself.setTextColor(getResources().getColor(R.color.sysgray));
	}

	/**
	 * Public so other code can hide every listed fragment, tab slots and addFragment extras alike,
	 * within its own transaction. Null slots for tabs not yet opened are skipped.
	 */
	public void hideFragments(FragmentTransaction transaction) {
		for(Fragment fragment:mFragmentList){
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
	}
	
	private Runnable getRemindRunnable = new Runnable() {
		public void run() {
			// URLServer is handed the handler to post its response to. The request uses the doctor
			// id from AppToolKit, converted to Integer, and the stored token.
			URLServer httpreq = new URLServer(getRemindHandler);
			httpreq.remind(Integer.valueOf(AppToolKit.doctor.getId()),
					AppToolKit.token);
		}
	};
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * update views. Only what == 0 is handled; other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getRemindHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(msg.obj.toString());
				Log.i("提示返回信息", jsonObject.toString());
				// A string code of "0" means success and the body is mapped to RemindBean; any
				// other code shows the server's message as a long toast.
				if (jsonObject.get("code").toString().equals("0")) {
					Gson gson = new Gson();
					remindBean = gson.fromJson(jsonObject.toString(), RemindBean.class);
	                int patient=remindBean.result.patient;
	                int flup=remindBean.result.followup;
	                int followupFeedback=remindBean.result.followupFeedback;
	                int followupWaitingStart=remindBean.result.followupWaitingStart;
	                int waitPatient=remindBean.result.waitPatient;
	                
	                // commit writes synchronously and stores all five counts, although only
	                // patient and followup drive badges here.
	                SharedPreferences.Editor editor = sp.edit();
	                editor.putInt("RemindPatient", patient);
	                editor.putInt("RemindFlup", flup);
	                editor.putInt("RemindFollowupFeedback", followupFeedback);
	                editor.putInt("RemindFollowupWaitingStart", followupWaitingStart);
	                editor.putInt("RemindWaitPatient", waitPatient);
	                editor.commit();
	                
	                // Badge text is capped: 42 shows "42" and 150 shows "99+". Zero or negative
	                // counts leave the badge as it was rather than hiding it.
	                if(patient>0 && patient<=99){
	                	tv_patient_remind.setVisibility(View.VISIBLE);
	                	tv_patient_remind.setText(patient+"");
	                }else if(patient>99){
	                	tv_patient_remind.setVisibility(View.VISIBLE);
	                	tv_patient_remind.setText("99+");
	                }
	                if(flup>0 && flup<=99){
	                	tv_flup_remind.setVisibility(View.VISIBLE);
	                	tv_flup_remind.setText(flup+"");
	                }else if(flup>99){
	                	tv_flup_remind.setVisibility(View.VISIBLE);
	                	tv_flup_remind.setText("99+");
	                }
	              
				} else {
					Toast.makeText(
							getApplicationContext(),
							jsonObject.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				// Malformed JSON or a missing "code" key is only logged, and the badges and
				// preferences are left untouched.
				e.printStackTrace();
			}

		}
	};

}
