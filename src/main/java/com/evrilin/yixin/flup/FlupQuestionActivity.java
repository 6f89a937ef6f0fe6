/*
 * Shows the questions of one follow-up cycle. onCreate installs an empty adapter, then starts a
 * worker thread that asks URLServer for the questions of cycleId. mHandler parses the reply and
 * hands the resulting list to the adapter. cycleId must be read before the thread starts, because
 * the runnable reads it.
 */
package com.evrilin.yixin.flup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.adapter.FlupQuestionAdapter;
import com.evrilin.yixin.flup.bean.FlupQuestion;
import com.evrilin.yixin.flup.utils.FlupQuestionParser;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshListView;
import com.evrilin.yixin.service.URLServer;

import java.util.ArrayList;

/**
 * 随访问卷：the questions and options of the cycle given by the int extra "cycleId".
 */
public class FlupQuestionActivity extends FlupBaseActivity {
	private FlupQuestionAdapter mFlupQuestionAdapter;
	private int cycleId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flup_question);
		setBackButton(true);
		setTitle("随访问卷");
		// A missing extra yields 0, and that 0 is sent to the server as it is.
		cycleId = getIntent().getIntExtra("cycleId", 0);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mFlupQuestionAdapter = new FlupQuestionAdapter(this);
		listView.getRefreshableView().setAdapter(mFlupQuestionAdapter);
		mThread = new Thread(runnable);
		mThread.start();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The server is given mHandler, and the reply text comes back to it as msg.obj.
			URLServer server = new URLServer(mHandler);
			server.getQuestionList(AppToolKit.token, cycleId);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is not checked, so every message is parsed as question JSON.
			ArrayList<FlupQuestion> questions = FlupQuestionParser.parserFlupQuestion((String) msg.obj);
			// If parsing returns null, the adapter keeps whatever it showed before.
			if (questions != null) {
				mFlupQuestionAdapter.setData(questions);
			}
		}
	};
}
