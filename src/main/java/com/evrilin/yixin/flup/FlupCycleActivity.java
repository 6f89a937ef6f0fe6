/*
 * Lists the cycles of one follow-up template and opens the question screen for a tapped cycle.
 * onCreate reads templateId from the intent and starts a worker thread that calls
 * URLServer.getFlupCycle. The reply arrives in mHandler, which parses result.NoteList into
 * FlupCycle objects and installs a new FlupCycleAdapter on the list. Each row shows the cycle
 * period in days and its description, and tapping the description starts FlupQuestionActivity with
 * the cycle id.
 */
package com.evrilin.yixin.flup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.service.URLServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlupCycleActivity extends FlupBaseActivity {

    private ListView id_lv_flup_cycle;
    private String templateId;
    private FlupCycleAdapter mFlupCycleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the content set by FlupBaseActivity, while the custom title bar and its
        // looked-up views stay in place.
        setContentView(R.layout.activity_flup_cycle);
        setBackButton(true);
        setTitle("随访周期");
        Intent intent = getIntent();
        if (intent != null) {
            // templateId stays null when the extra is absent and is passed on unchanged to the
            // request.
            templateId = intent.getStringExtra("templateId");
        }
        id_lv_flup_cycle = (ListView) findViewById(R.id.id_lv_flup_cycle);
        mThread = new Thread(runnable);
        mThread.start();
    }

    /**
     * Built from a Callback; returning false lets the Handler's own handleMessage also run, which
     * does nothing by default.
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
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                // Any code other than "0" is dropped silently, as is a JSONException, so the list
                // stays as it was.
                if (resultJson.get("code").toString().equals("0")) {

                    List<FlupCycle> mDatas = new ArrayList<FlupCycle>();
                    JSONObject resultObject = resultJson.getJSONObject("result");
                    JSONArray jsonArray = resultObject.getJSONArray("NoteList");
                    // With an empty NoteList no adapter is set, so the list keeps whatever it
                    // showed before.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            FlupCycle flupCycle = new FlupCycle();
                            // Every key is optional; a missing one leaves the int fields at 0 and
                            // the strings at null.
                            if (jsonObject.has("id")) {
                                flupCycle.id = jsonObject.getInt("id");
                            }
                            if (jsonObject.has("name")) {
                                flupCycle.name = jsonObject.getString("name");
                            }
                            if (jsonObject.has("description")) {
                                flupCycle.description = jsonObject.getString("description");
                            }

                            if (jsonObject.has("sortId")) {
                                flupCycle.sortId = jsonObject.getInt("sortId");
                            }

                            if (jsonObject.has("templateId")) {
                                flupCycle.templateId = jsonObject.getInt("templateId");
                            }

                            if (jsonObject.has("description")) {
                                flupCycle.description = jsonObject.getString("description");
                            }

                            if (jsonObject.has("period")) {
                                flupCycle.period = jsonObject.getString("period");
                            }
                            if (jsonObject.has("createDate")) {
                                flupCycle.createDate = jsonObject.getString("createDate");
                            }

                            if (jsonObject.has("isSendPoint")) {
                                flupCycle.isSendPoint = jsonObject.getInt("isSendPoint");
                            }

                            if (jsonObject.has("yn")) {
                                flupCycle.yn = jsonObject.getInt("yn");
                            }
                            mDatas.add(flupCycle);
                        }

                        // A fresh adapter is built for each reply instead of updating the old one.
                        mFlupCycleAdapter = new FlupCycleAdapter(FlupCycleActivity.this, mDatas);
                        id_lv_flup_cycle.setAdapter(mFlupCycleAdapter);

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mHandler);
            server.getFlupCycle(AppToolKit.token, templateId);
        }
    };

    class FlupCycleAdapter extends BaseAdapter implements View.OnClickListener {

        private Context mContext;
        private List<FlupCycle> mData;

        public FlupCycleAdapter(Context context, List<FlupCycle> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mData != null ? mData.size() : 0;
        }

        public List<FlupCycle> getData() {
            return mData;
        }

        @Override
        public Object getItem(int arg0) {
            return mData != null ? mData.get(arg0) : null;
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the item id.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. A new view stores its ViewHolder as the tag and a recycled one
            // reads it back, so findViewById runs once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flup_cycle_result, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.id_flup_progress_time = (TextView) convertView.findViewById(R.id.id_flup_progress_time);
                holder.id_iv_flup_progress_status = (ImageView) convertView.findViewById(R.id.id_iv_flup_progress_status);
                holder.id_tv_flup_progress_des = (TextView) convertView.findViewById(R.id.id_tv_flup_progress_des);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FlupCycle flupCycle = mData.get(position);
            // The period is shown with the day suffix, so a period of "7" displays as "7天".
            holder.id_flup_progress_time.setText(flupCycle.period + "天");
            holder.id_tv_flup_progress_des.setText(flupCycle.description);
            // The row's position is stored on the description view so the shared onClick can tell
            // which cycle was tapped.
            holder.id_tv_flup_progress_des.setTag(position);
            holder.id_tv_flup_progress_des.setOnClickListener(this);
            return convertView;
        }

        class ViewHolder {
            TextView id_flup_progress_time;
            TextView id_tv_flup_progress_des;
            ImageView id_iv_flup_progress_status;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_tv_flup_progress_des:
                    try {
                        // Reads the position back from the tag; any exception here or in
                        // startActivity is swallowed and the tap does nothing.
                        int position = Integer.valueOf(v.getTag().toString());
                        FlupCycle flupCycle = mData.get(position);
                        Intent intent = new Intent();
                        // If FlupQuestionActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                        // clears the activities above it before it is shown.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(FlupCycleActivity.this, FlupQuestionActivity.class);
                        // cycleId is sent as an int extra, so it has to be read back with
                        // getIntExtra.
                        intent.putExtra("cycleId", flupCycle.id);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    /**
     * Plain holder for one parsed NoteList entry, with fields that mirror its JSON keys.
     */
    class FlupCycle {
        public int id;
        public int templateId;
        public String name;
        public String description;
        public int sortId;
        public String period;
        public String createDate;
        public int isSendPoint;
        public int yn;
    }
}
