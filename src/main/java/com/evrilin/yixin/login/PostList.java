/*
 * Loads the list of positions from the server and lets the user pick one. onCreate starts a worker
 * thread that calls URLServer.getPostList with AppToolKit.token. The reply reaches getPostHandler
 * on the UI thread, which fills postBean through Gson and attaches a PostAdapter. Tapping a row
 * returns that position's name and id as "Post" and "PostId" with result code 3, then closes the
 * screen.
 */
package com.evrilin.yixin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.NewBean.PostBean;
import com.evrilin.yixin.R;
import com.evrilin.yixin.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位选择界面
 */
public class PostList extends Activity {
	private Thread mThread;
	private ListView lv;
	private PostBean postBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_list);
		lv = (ListView) findViewById(R.id.post_lv);
		mThread = new Thread(getPost);
		mThread.start();
		// Rows exist only after the adapter is attached, and that happens after postBean is set,
		// so a click always finds postBean populated.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("Post", postBean.result.positionList.get(position).name);
				intent.putExtra("PostId", postBean.result.positionList.get(position).id);
				// The caller receives result code 3 in onActivityResult together with both extras.
				PostList.this.setResult(3, intent);
				PostList.this.finish();
			}
		});
	}

	// 连接后台
	private Runnable getPost = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getPostHandler);
			server.getPostList(AppToolKit.token);
		}
	};

	// 连接后台的回调函数
	private Handler getPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// Only code "0" fills the list. Any other code shows a short failure toast and
				// leaves the list empty, and a JSONException is only printed.
				if (msgJson.get("code").toString().equals("0")) {
					Gson gson = new Gson();
					postBean = gson.fromJson(msgJson.toString(),
							PostBean.class);
					lv.setAdapter(new PostAdapter());
				} else {
					Toast.makeText(getApplication(), "获得信息失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads postBean.result.positionList directly, so it must be created only after postBean is
	 * assigned. Each item's ID is simply its position.
	 */
	private class PostAdapter extends BaseAdapter {

		public int getCount() {
			return postBean.result.positionList.size();
		}

		public Object getItem(int position) {
			return postBean.result.positionList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// A recycled row view is reused when one is passed in; otherwise item_text is
			// inflated. Each row shows only the position's name.
			if (convertView == null) {
				view = View.inflate(getApplication(), R.layout.item_text,
						null);
			} else {
				view = convertView;
			}

			TextView tv = (TextView) view.findViewById(R.id.tv_data_hospital);
			tv.setText(postBean.result.positionList.get(position).name);
			return view;
		}
	}

}
