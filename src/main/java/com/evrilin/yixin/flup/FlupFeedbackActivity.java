/*
 * Lets a doctor write follow-up feedback and send it to the server, or build the text by tapping
 * entries from a quick-feedback list fetched for the current doctor. onCreate reads the follow-up
 * task fields from the launching Intent. It ties the send button's enabled state to whether the
 * input box holds text, then starts a background thread that asks URLServer for the quick-feedback
 * list. That reply reaches mHandler, which parses the JSON into FastFeedBackResult items and
 * installs a new adapter. Tapping send runs sendRunnable on another thread; mSendHandler receives
 * the reply, and on code "0" closes the screen and posts a FeedBackEvent and an InitatExectEvent
 * of type 3 on the default EventBus.
 */
package com.evrilin.yixin.flup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.event.FeedBackEvent;
import com.evrilin.yixin.flup.event.InitatExectEvent;
import com.evrilin.yixin.service.URLServer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随访反馈界面：可输入反馈内容，或点选快捷反馈追加到输入框
 */
public class FlupFeedbackActivity extends FlupBaseActivity implements View.OnClickListener{

    /**
     * Send button; the TextWatcher set in onCreate keeps it enabled only while the input box is
     * non-empty.
     */
    public Button id_btn_flup_feedback;
    /**
     * Feedback text box; sendRunnable reads it again on its own thread, so what is sent is
     * whatever it holds when that thread runs.
     */
    private EditText id_et_flup_feedback_input;
    /**
     * Replaced by a new instance each time a non-empty quick-feedback list is parsed, never
     * updated in place.
     */
    private FastFeedBackResultAdapter mFastFeedBackResultAdapter;
    private ListView id_lv_flup_fast_feedback;

    //下面是传递过来的随访任务相关参数
    private String operationId;
    /**
     * These ids come from the Intent, are sent with the feedback, and are copied into the
     * FeedBackEvent posted after a successful send.
     */
    private String patientId;
    private String relationId;

    /**
     * The empty-string defaults are overwritten in onCreate by getStringExtra, which returns null
     * for an absent extra, so these can reach sendFeedBack as null.
     */
    private String doctorId = "";
    private String relationTitle = "";
    private String relationContent = ""; 
    private String medicalExtendId = "";
    /**
     * Falls back to 0 when the Intent has no operationLogType extra.
     */
    private int operationLogType;    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flup_feedback);
        setBackButton(true);
        setTitle("随访反馈");
        Intent intent = getIntent();
        // Without an Intent, the ids stay null, the strings stay empty and operationLogType stays
        // 0.
        if (intent != null) {
        	
        	operationId = intent.getStringExtra("operationId");
            patientId = intent.getStringExtra("patientId");
            relationId = intent.getStringExtra("relationId");  
            
            doctorId  = intent.getStringExtra("doctorId");
            relationTitle  = intent.getStringExtra("relationTitle");
            relationContent  = intent.getStringExtra("relationContent");
            operationLogType  = intent.getIntExtra("operationLogType", 0);
            medicalExtendId  = intent.getStringExtra("medicalExtendId");
            
            
        }
        id_lv_flup_fast_feedback = (ListView) findViewById(R.id.id_lv_flup_fast_feedback);
        //输入框有内容时才允许发送
        id_et_flup_feedback_input = (EditText) findViewById(R.id.id_et_flup_feedback_input) ;
        // The watcher can refer to the button assigned below because afterTextChanged only fires
        // on later edits, after onCreate has set it.
        id_et_flup_feedback_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing one character gives length 1 and enables send; deleting it gives
                // 0 and disables send again.
                if(s.length()>0){
                    id_btn_flup_feedback.setEnabled(true);
                }else{
                    id_btn_flup_feedback.setEnabled(false);
                }
            }
        });

        //发送反馈的按钮
        id_btn_flup_feedback = (Button) findViewById(R.id.id_btn_flup_feedback);
        id_btn_flup_feedback.setOnClickListener(this);
        // Starts disabled because the box is empty at creation and the watcher only reacts to
        // changes.
        id_btn_flup_feedback.setEnabled(false);

        // mThread is inherited; the quick-feedback request runs off the main thread and its reply
        // arrives at mHandler.
        mThread = new Thread(runnable);
        mThread.start();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.id_btn_flup_feedback:
                String content = id_et_flup_feedback_input.getText().toString();
                // Only the empty string is rejected here; a lone space passes and is sent.
                if(content!=null&&!content.equalsIgnoreCase("")){
                    // Sending runs off the main thread, and the server reply is delivered through
                    // mSendHandler.
                    Thread thread = new Thread(sendRunnable);
                    thread.start();

                }
                else{
                    Toast.makeText(this,"请输入反馈内容",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    //快捷反馈条目
    class FastFeedBackResult{
        /**
         * A field stays null when its key is missing from the server item; only content is shown
         * in the list.
         */
        public String content;
        public String doctorId;
        public String createTime;
        public String id;
    }


    //快捷反馈列表的适配器
    class FastFeedBackResultAdapter extends BaseAdapter {
        private Context mContext;
        private List<FastFeedBackResult> mData;

        public FastFeedBackResultAdapter(Context context, List<FastFeedBackResult> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return mData != null ? mData.size() : 0;
        }

        public List<FastFeedBackResult> getData() {
            return mData;
        }

        @Override
        public Object getItem(int position) {
            return mData != null ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id; the server's id field is not used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a view and ViewHolder are created only when convertView is null,
            // otherwise the holder kept in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flup_fast_feedback, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.id_tv_name = (TextView) convertView.findViewById(R.id.id_tv_name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Unlike getItem this does not check mData for null, but getCount is 0 in that case,
            // so no rows are bound.
            final FastFeedBackResult fastFeedBackResult = mData.get(position);
           
            // The label shown and the text appended to the input are the same numbered string,
            // e.g. position 0 gets the prefix "1. ".
            final String content =  (position+1)+ ". "+ fastFeedBackResult.content;
            holder.id_tv_name.setText(content);
            // A new listener is set on every bind so a recycled row appends the text of its
            // current position, not of the position it first showed.
            holder.id_tv_name.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//判断之前的内容是否包括该反馈
					String lastText = id_et_flup_feedback_input.getText().toString();
					// The duplicate test is a plain substring check on the numbered text, so an
					// entry can be appended again once the user edits its text out of the box.
					if(lastText.contains(content)){
						
						Toast.makeText(FlupFeedbackActivity.this, "已添加该反馈", Toast.LENGTH_SHORT).show();
						
						
					}else{
						
						// No separator is added: appending "1. A" and then "2. B" gives "1. A2.
						// B".
						String currentText = id_et_flup_feedback_input.getText().toString()+content;
						// setText fires the TextWatcher, which enables the send button.
						id_et_flup_feedback_input.setText(currentText);
						// Moves the cursor to the end so further typing follows the appended text.
						id_et_flup_feedback_input.setSelection(currentText.length());
					}
					
					
				}
            	
            });

            return convertView;
        }

        class ViewHolder {
            TextView id_tv_name;

        }
    }

    //处理快捷反馈列表结果的handler
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Built during construction on the main thread, so replies run there and may touch views;
        // only what 0 is handled.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // by default.
            return false;
        }
        //解析返回的快捷反馈列表
        private void execute(Message msg) {
            try {
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                // The server's message text is shown for every reply, success or not.
                Toast.makeText(getApplicationContext(),resultJson.get("message").toString(),Toast.LENGTH_LONG).show();
                // Only code "0" counts as success; comparing via toString matches both a numeric 0
                // and a string "0".
                if(resultJson.get("code").toString().equals("0")){//有了数据
                	
                	List<FastFeedBackResult> mDatas = new ArrayList<FastFeedBackResult>();
                	
                    JSONObject resultObject = resultJson.getJSONObject("result");
                    JSONArray feedbackArray=resultObject.getJSONArray("expressFeedbackList");
                    // An empty list leaves the ListView with whatever adapter it already had, or
                    // none.
                    if(feedbackArray.length()>0){
                        for(int j=0;j<feedbackArray.length();j++){
                            // Each element is re-parsed from its string form; an element that is
                            // not an object throws JSONException and abandons the whole list.
                            JSONObject feedbackJson=new JSONObject(feedbackArray.get(j).toString());
                            FastFeedBackResult fastfeedback = new FastFeedBackResult();
                            if(feedbackJson.has("id")){
                            	fastfeedback.id = feedbackJson.getString("id");
                            }
                            if(feedbackJson.has("content")){
                            	fastfeedback.content = feedbackJson.getString("content");
                            }
                            if(feedbackJson.has("doctorId")){
                            	fastfeedback.doctorId = feedbackJson.getString("doctorId");
                            }
                            if(feedbackJson.has("createTime")){
                            	fastfeedback.createTime = feedbackJson.getString("createTime");
                            }
                            
                            mDatas.add(fastfeedback);
                        }
                        
                        mFastFeedBackResultAdapter = new FastFeedBackResultAdapter(FlupFeedbackActivity.this, mDatas);
                        id_lv_flup_fast_feedback.setAdapter(mFastFeedBackResultAdapter);
                        
                    }
                }
            } catch (JSONException e) {
                // Parse failures are only logged, so the list stays as it was.
                e.printStackTrace();
            }
        }
    });


    //获取当前医生的快捷反馈列表
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mHandler);
            // Uses the shared token and the logged-in doctor's id from AppToolKit.
            server.getFlupFastFeedBack(AppToolKit.token, AppToolKit.doctor.getId());
        }
    };

    //处理发送反馈结果的handler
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
        //成功后关闭页面并通知刷新
        private void execute(Message msg) {
            try {
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                // Any other code leaves the screen open and shows nothing.
                if(resultJson.get("code").toString().equals("0")){
                    try{ 
                        // finish only schedules the close, so the events below are still posted;
                        // anything thrown while building or posting them is swallowed.
                        FlupFeedbackActivity.this.finish();
                        FeedBackEvent feedBackEvent = new FeedBackEvent();
                        feedBackEvent.operationId = operationId;
                        feedBackEvent.patientId = patientId;
                        feedBackEvent.relationId = relationId;
                        // Carries the same task ids this screen received in its Intent.
                        EventBus.getDefault().post(feedBackEvent); 
                        
                        InitatExectEvent initatExectEvent = new InitatExectEvent();
                        // Type 3 is the value FlupFeedingFragment answers by reloading its list.
                        initatExectEvent.type = 3;
                        EventBus.getDefault().post(initatExectEvent);
                    }catch(Exception e){
                    	
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    });


    //发送随访反馈
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mSendHandler);
	         //token: 用户签名
	         final String token = AppToolKit.token;
	         // content: 反馈内容
	         final String content = id_et_flup_feedback_input.getText().toString();
	         // visitsDate: 门诊时间
	         final String visitsDate = "";
	         // deadline: 截至时间
	         final String deadline = "";
	         // visitsDate, deadline and affix are always sent as empty strings from this screen.
	         final String affix = "";
        
            // The arguments are positional and must keep URLServer.sendFeedBack's order; the reply
            // arrives at mSendHandler.
            server.sendFeedBack(token, operationId, content, visitsDate, deadline, affix, patientId, doctorId, relationTitle, relationContent, operationLogType, relationId, medicalExtendId);
            
         
        }
    };

}
