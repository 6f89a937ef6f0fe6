/*
 * Shows a pending patient's profile and lets the doctor accept the link with chosen tags. onCreate
 * binds the views and starts a background thread that requests the patient details for the
 * intent's patientId and relationId. mHandler receives that reply on the main thread, fills the
 * views and adds one CheckBox per returned tag. Pressing the enter button joins the checked
 * CheckBox ids into strCaseTypeId and runs commitRunnable. Its reply goes to mCommitHandler, which
 * toasts the server message and, on success, returns to NewPatientActivity.
 */
package com.evrilin.yixin.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseMenuActivity;
import com.evrilin.yixin.service.URLServer;
import com.evrilin.yixin.utils.ImageLoader;
import com.evrilin.yixin.utils.PersonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 接受链接
 */
public class AcceptNewPatientActivity extends BaseMenuActivity{
	
	private ImageView imgHeader;
	private TextView txtUserName;
	private TextView txtUserSex;
	private TextView txtUserAge;
	private TextView txtSmoke; // 吸烟
	private TextView txtFamilyMedicalHistory; //家族病史
	private TextView txtDiseaseKind;// 疾病
	private TextView txtCheckContent;
	private LinearLayout typeSelectorContainer;
	
	/**
	 * Comma-separated ids of the checked tags, rebuilt on each submit and read by commitRunnable
	 * on its worker thread; it stays empty when nothing is checked.
	 */
	private String strCaseTypeId = "";
	
	/**
	 * Created on the main thread along with the activity, so the reply is handled there and may
	 * touch views; only what 0 is acted on, and any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @Override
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
            try {
                JSONObject msgJson = new JSONObject(msg.obj.toString());
                // A code other than "0" shows the server's message instead. A missing key or an
                // unparsable reply throws JSONException, which is only printed, and the views keep
                // whatever was filled so far.
                if (msgJson.get("code").toString().equals("0")) {
                	JSONObject resultJson = new JSONObject(msgJson.get("result").toString());
                	JSONObject jsonObject = new JSONObject(resultJson.getString("patientInfo"));
                	if (jsonObject.has("headThumb")) {
                		new ImageLoader(imgHeader, jsonObject.getString("headThumb"));
                	}
                	txtUserName.setText(jsonObject.getString("name"));
                	txtUserSex.setText(PersonUtil.getSex(jsonObject.getString("sex")));
                	txtUserAge.setText(PersonUtil.getAgeByBirthday(jsonObject.getString("birthday")));

                	// Only the exact string "0" reads as no or none; any other value, such as "1",
                	// reads as yes or have.
                	txtSmoke.setText("0".equals(jsonObject.getString("isSmoke")) ? getResources().getString(R.string.no) : getResources().getString(R.string.yes));
                	txtFamilyMedicalHistory.setText("0".equals(jsonObject.getString("familyMedicalHistory")) ? getResources().getString(R.string.notHave) : getResources().getString(R.string.have));

                	if (resultJson.has("inviteInfo"))
                		txtCheckContent.setText(resultJson.getString("inviteInfo"));
                	if (jsonObject.has("caseTypeId"))
                		txtDiseaseKind.setText(AppToolKit.diseaseKindMap.get(jsonObject.getString("caseTypeId")));
                	// Each tag becomes a CheckBox whose view id is the tag's numeric id, so the
                	// submit handler can recover the id from getId(); a tag with id 7 yields a box
                	// with id 7.
                	JSONArray jsonArray = new JSONArray(resultJson.getString("tagList"));
                	for (int i = 0; i < jsonArray.length(); i++) {
                		JSONObject tagJson = new JSONObject(jsonArray.get(i).toString());
                		final CheckBox checkBox = new CheckBox(getApplicationContext());
                		checkBox.setPadding(20, 0, 0, 0);
                		checkBox.setTextColor(getResources().getColor(R.color.sysgray));
                		checkBox.setText(tagJson.getString("name"));
                		checkBox.setTextSize(13f);
                		checkBox.setId(tagJson.getInt("id"));
                		typeSelectorContainer.addView(checkBox);
                	}
                } else {
                    Toast.makeText(getApplicationContext(), msgJson.get("message").toString(),
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    
    @SuppressLint("HandlerLeak")
	private Handler mCommitHandler = new Handler() {

        @Override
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
            try {
                JSONObject msgJson = new JSONObject(msg.obj.toString());
                // The message is shown for every reply, success or not; only code "0" also
                // navigates away.
                Toast.makeText(getApplicationContext(), msgJson.get("message").toString(),
                            Toast.LENGTH_LONG).show();
                if (msgJson.get("code").toString().equals("0")) {
            		// 跳转back
            		Intent intent = new Intent();
            		intent.setClass(getApplicationContext(), NewPatientActivity.class);
            		// If NewPatientActivity is already in the back stack, CLEAR_TOP closes the
            		// activities above it, this one included, instead of stacking a second copy.
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mHandler);
            // Runs off the main thread and sends the ids from the extras the launching screen put
            // into the intent; the result reaches mHandler.
            server.getAcceptCheckPatient(AppToolKit.token, AppToolKit.doctor.getId(), getIntent().getStringExtra("patientId"), getIntent().getStringExtra("relationId"));
        }
    };
    
    private Runnable commitRunnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mCommitHandler);
            // Sends the relationId extra with the joined tag ids, such as "3,7", or an empty
            // string when no tag is checked.
            server.acceptPatient(AppToolKit.token, AppToolKit.doctor.getId(), getIntent().getStringExtra("relationId"), strCaseTypeId);
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before super.onCreate and setContentView add content,
		// and its layout can only be set after them.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_accept);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.checkInfo);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgHeader = (ImageView) findViewById(R.id.imgMan);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtUserSex = (TextView) findViewById(R.id.txtUserSex);
        txtUserAge = (TextView) findViewById(R.id.txtUserAge);
        txtSmoke = (TextView) findViewById(R.id.txtSmoke);
        txtFamilyMedicalHistory = (TextView) findViewById(R.id.txtFamilyMedicalHistory);
        txtDiseaseKind = (TextView) findViewById(R.id.txtDiseaseKind);
        txtCheckContent = (TextView) findViewById(R.id.txtCheckContent);
		typeSelectorContainer = (LinearLayout) findViewById(R.id.typeSelectorContainer);
		
		Button btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// rebuild the selected tag ids on every submit
				strCaseTypeId = "";
				for (int i = 0; i < typeSelectorContainer.getChildCount(); i++) {
					if (!(typeSelectorContainer.getChildAt(i) instanceof CheckBox)) return;
					CheckBox checkbox = (CheckBox) typeSelectorContainer.getChildAt(i);
					if (checkbox.isChecked())
						strCaseTypeId += checkbox.getId() + ",";
				}
				// Drops the trailing comma: checking boxes 3 and 7 builds "3,7," and leaves "3,7";
				// with none checked the string stays empty.
				if (strCaseTypeId.length() > 0)
					strCaseTypeId = strCaseTypeId.substring(0, strCaseTypeId.length() - 1);
				// Each press starts a new submit thread, and mThread is reassigned to the newest
				// one.
				mThread = new Thread(commitRunnable);
		        mThread.start();
			}
		});
		
        // The details request starts when the screen opens; its reply is handled on the main
        // thread only after onCreate returns.
        mThread = new Thread(runnable);
        mThread.start();
 
	}
}
