/*
 * Shows one follow-up report and hands its data on to the feedback and progress screens.
 * refreshData stores three ids, and a worker thread requests the report through URLServer.
 * mHandler parses the string reply on the main thread and keeps the operation fields in activity
 * fields. reflash then fills the patient header and the feedback block, and the question list is
 * refilled in the list the adapter already holds. The feedback and progress clicks send the stored
 * ids and operation fields as extras, so they carry real values only after a reply has been
 * handled.
 */
package com.evrilin.yixin.flup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.adapter.FlupReportQuestionAdapter;
import com.evrilin.yixin.flup.bean.FlupReport;
import com.evrilin.yixin.flup.bean.FlupReportFeedback;
import com.evrilin.yixin.flup.bean.FlupReportOperation;
import com.evrilin.yixin.flup.bean.FlupReportPatient;
import com.evrilin.yixin.flup.bean.FlupReportQuestion;
import com.evrilin.yixin.flup.event.FeedBackEvent;
import com.evrilin.yixin.flup.utils.FlupReportParser;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshBase;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshListView;
import com.evrilin.yixin.service.URLServer;
import com.evrilin.yixin.utils.ImageLoader;
import com.evrilin.yixin.utils.Utils;

import java.util.ArrayList;

/**
 * @ClassName: FlupReportActivity
 * @Description: 随访报告主页面
 */
public class FlupReportActivity extends FlupBaseActivity implements View.OnClickListener{
	
	private PullToRefreshListView mPullRefreshListView;
	private FlupReportQuestionAdapter mFlupReportQuestionAdapter;
	/**
	 * Created once in onCreate and handed to the adapter. Later replies change its contents, never
	 * the reference, so the adapter keeps reading the same list.
	 */
	private ArrayList<FlupReportQuestion> mFlupReportQuestions;
	private ImageView id_flup_initiating_pic;//患者头像					
	private TextView id_flup_initiating_title;//患者姓名 						
	private TextView id_flup_initiating_age;//患者年龄	
	private TextView id_flup_initiating_sex;// 性别
	private TextView id_flup_initiating_description; //问诊描述
	private TextView id_flup_initiating_time; //发起时间
	
	private LinearLayout id_flup_report_ll_feedback;
	private TextView id_flup_report_feedback_title;
	private TextView id_flup_report_feedback_content;
	
	private TextView id_flup_report_feedback;//反馈
	private TextView id_flup_report_progress;//随访进度
	private LinearLayout id_flup_report_op;
	
	/**
	 * Filled from the report's operation part in mHandler. Until a reply arrives they stay null
	 * and operationLogType stays 0, and those are the values a feedback click then sends.
	 */
	private String doctorId;			
	private String patientId;
	private String operationId;			
	private String relationId;			
	private String medicalExtendId;	
	private String relationTitle;		
	private String relationContent;		
	private int operationLogType;
	/**
	 * Holds the formatted operation update time, which the time label shows. reflash replaces it
	 * with the feedback's creation date when feedback exists.
	 */
	private String updateTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flup_report);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		id_flup_report_feedback=(TextView) findViewById(R.id.id_flup_report_feedback);
		id_flup_report_progress=(TextView) findViewById(R.id.id_flup_report_progress);
		id_flup_report_op=(LinearLayout) findViewById(R.id.id_flup_report_op);
		id_flup_report_feedback.setOnClickListener(this);
		id_flup_report_progress.setOnClickListener(this);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mFlupReportQuestionAdapter=new FlupReportQuestionAdapter(this);
		actualListView.setAdapter(mFlupReportQuestionAdapter);
		mFlupReportQuestions=new ArrayList<FlupReportQuestion>();
		mFlupReportQuestionAdapter.setData(mFlupReportQuestions);
		// Both pull directions are left empty, so pulling never reloads. New data comes only
		// through refreshData.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		setBackButton(true);
		setTitle("随访报告");

		id_flup_initiating_pic = (ImageView) findViewById(R.id.id_flup_initiating_pic);
		id_flup_initiating_pic.setOnClickListener(this);
		id_flup_initiating_title = (TextView) findViewById(R.id.id_flup_initiating_title);
		id_flup_initiating_age = (TextView) findViewById(R.id.id_flup_initiating_age);
		id_flup_initiating_sex = (TextView) findViewById(R.id.id_flup_initiating_sex);
		id_flup_initiating_description = (TextView) findViewById(R.id.id_flup_initiating_description);
		id_flup_initiating_time = (TextView) findViewById(R.id.id_flup_initiating_time);
		id_flup_report_ll_feedback=(LinearLayout) findViewById(R.id.id_flup_report_ll_feedback);
		id_flup_report_feedback_title=(TextView) findViewById(R.id.id_flup_report_feedback_title);
		id_flup_report_feedback_content=(TextView) findViewById(R.id.id_flup_report_feedback_content);
		// The three ids come from the caller and are sent to the server as they are. Any of them
		// is null if the caller did not set that extra.
		Intent intent=getIntent();
		if(intent!=null){
			String operationId=intent.getStringExtra("operationId");
			String patientId=intent.getStringExtra("patientId");
			String relationId=intent.getStringExtra("relationId");
			refreshData(operationId,patientId,relationId);
		}
	}
	/**
	 * The ids go into fields before the thread starts because the runnable reads them from there
	 * and takes no arguments. Each call starts a new request thread.
	 */
	private void refreshData(String operationId,String patientId,String relationId){
		this.operationId=operationId;
		this.patientId=patientId;
		this.relationId=relationId;
		mThread = new Thread(runnable);
		mThread.start();
	}
	/**
	 * Runs off the main thread and gives the request mHandler, whose case 0 expects the reply
	 * string in msg.obj.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.flupReport(AppToolKit.token,operationId,patientId,relationId);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled; any other code is dropped without touching the screen.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}
		private void execute(Message msg){
			// A null message, a null payload, or a reply the parser turns into null all leave the
			// screen as it was.
			if(msg==null||msg.obj==null){
				return;
			}          
			FlupReport flupReport=FlupReportParser.parserFlupReport((String)msg.obj);
			if(flupReport==null){
				return;
			}
			FlupReportPatient patient=flupReport.getFlupReportPatient();
			FlupReportFeedback reportFeedback=flupReport.getFlupReportFeedback();
			FlupReportOperation reportOperation = flupReport.getFlupReportOperation();
			// The operation fields are copied before reflash runs, because reflash reads
			// relationTitle and updateTime from these fields.
			if(reportOperation!=null){
				doctorId = reportOperation.getDoctorId();				
				
				relationTitle = reportOperation.getRelationTitle();		
				relationContent = reportOperation.getRelationContent();	
				medicalExtendId = reportOperation.getMedicalExtendId();
				operationLogType = reportOperation.getType();
				updateTime=reportOperation.getUpdateTime();
				updateTime=Utils.dateformat(updateTime);
			}
			reflash(patient,reportFeedback);
			ArrayList<FlupReportQuestion> questions=flupReport.getFlupReportQuestions();
			// A reply with no question list keeps the questions already shown.
			if(questions!=null){
				// The list the adapter holds gets this reply's questions in place of those shown,
				// and the adapter sees them after notifyDataSetChanged.
				mFlupReportQuestions.clear();
				mFlupReportQuestions.addAll(questions);
				mFlupReportQuestionAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Fills the header from the patient and toggles the feedback block. Example: with both a
	 * patient and a feedback, the time label first gets the operation's formatted updateTime and
	 * is then overwritten with the feedback's create date, and the feedback button is disabled.
	 * Without feedback, the block is hidden and the button is enabled again.
	 */
	private void reflash(FlupReportPatient patient,FlupReportFeedback reportFeedback){
		// With no patient, the name, age, sex, description and time labels keep their earlier
		// text.
		if(patient!=null){
			new ImageLoader(id_flup_initiating_pic, patient.getHeadThumb());
			id_flup_initiating_title.setText(patient.getName());
			id_flup_initiating_age.setText(patient.getAge());
			id_flup_initiating_sex.setText(patient.getSex());
			id_flup_initiating_description.setText(relationTitle);
			id_flup_initiating_time.setText(updateTime);
		}
		if(reportFeedback!=null){
			id_flup_report_feedback.setEnabled(false);
			id_flup_report_ll_feedback.setVisibility(View.VISIBLE);
			id_flup_report_feedback_title.setText("反馈内容");
			id_flup_report_feedback_content.setText(reportFeedback.getContent());
			updateTime=reportFeedback.getCreateDate();
			id_flup_initiating_time.setText(updateTime);
		}else{
			id_flup_report_feedback.setEnabled(true);
			id_flup_report_ll_feedback.setVisibility(View.GONE);
		}
		// The operation bar is shown after every parsed reply, whether or not a patient or a
		// feedback is present.
		id_flup_report_op.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_flup_initiating_pic:
			Toast.makeText(FlupReportActivity.this, "点击患者头像,进入患者详情", Toast.LENGTH_SHORT).show();
			break;
		// Passes the stored ids and operation fields on to FlupFeedbackActivity. CLEAR_TOP reuses
		// an instance already in the task and closes the activities above it.
		case R.id.id_flup_report_feedback:
			Intent intentFeedback=new Intent();
			intentFeedback.setClass(FlupReportActivity.this, FlupFeedbackActivity.class);	
			intentFeedback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentFeedback.putExtra("operationId",operationId);
			intentFeedback.putExtra("patientId",patientId);
			intentFeedback.putExtra("relationId",relationId);
			intentFeedback.putExtra("doctorId",doctorId);
			intentFeedback.putExtra("relationTitle",relationTitle);
			intentFeedback.putExtra("relationContent",relationContent);
			intentFeedback.putExtra("medicalExtendId",medicalExtendId);
			intentFeedback.putExtra("operationLogType",operationLogType);
			FlupReportActivity.this.startActivity(intentFeedback);
			break;
		case R.id.id_flup_report_progress:
			Intent intentProgress=new Intent();
			// relationId and patientId are parsed with Integer.valueOf, so both must be decimal
			// integer strings; for example, "37" becomes 37. A null or non-numeric id throws here.
			// operationId goes on as a string.
			intentProgress.putExtra("followupId",Integer.valueOf(relationId));//关系ID
			intentProgress.putExtra("patientId",Integer.valueOf(patientId));
			intentProgress.putExtra("operationId",operationId);
			intentProgress.setClass(FlupReportActivity.this, FlupProgressActivity.class);	
			intentProgress.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			FlupReportActivity.this.startActivity(intentProgress);
			break;
		default:
			break;
		}
	}
	/**
	 * Reloads the report for the ids carried by a FeedBackEvent and replaces the stored ids with
	 * them. A null event does nothing.
	 */
	public void onEventMainThread(FeedBackEvent baseEvent) {
		if(baseEvent!=null){
			refreshData(baseEvent.operationId, baseEvent.patientId, baseEvent.relationId);
		}
	}
	
	
}
