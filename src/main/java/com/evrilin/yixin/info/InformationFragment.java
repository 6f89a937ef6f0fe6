/*
 * Fills the information tab's list. onActivityCreated binds a SimpleAdapter to infoList and starts
 * a worker thread that asks URLServer for the items. mHandler rebuilds infoList from a successful
 * reply and notifies the adapter. The adapter and the handler share that one list object, which is
 * why it is cleared and refilled rather than replaced.
 */
package com.evrilin.yixin.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.NewBean.InfoListBean;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseFragment;
import com.evrilin.yixin.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯：the current journal's information items, each with its title and source.
 */
public class InformationFragment extends BaseFragment {
	/**
	 * Each map holds ItemTitle and ItemSource, the keys the adapter binds to the two row text
	 * views.
	 */
	private List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter listItemAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mTitleView was set in BaseFragment.onViewCreated, which runs before onActivityCreated,
		// so it is ready here as long as the layout has txtTitle.
		mTitleView.setText(R.string.menuNews);
		ListView listView = (ListView) getView().findViewById(R.id.plistview);
		listItemAdapter = new SimpleAdapter(getActivity(), infoList, R.layout.item_fragmentlist_test,
				new String[] { "ItemTitle", "ItemSource" },
				new int[] { R.id.info_list_title, R.id.info_list_from });
		listView.setAdapter(listItemAdapter);
		mThread = new Thread(runnable);
		mThread.start();
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getInformationList(AppToolKit.token);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// Only code 0 counts as success; any other code shows the server's message field
				// instead.
				if (msgJson.get("code").toString().equals("0")) {
					InfoListBean bean = new Gson().fromJson(msg.obj.toString(), InfoListBean.class);
					// Cleared before refilling, so a second load replaces the items instead of
					// appending to them.
					infoList.clear();
					for (InfoListBean.Result.InformationList item : bean.result.informationList) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ItemTitle", item.title);
						map.put("ItemSource", item.source);
						infoList.add(map);
					}
					// SimpleAdapter reads infoList directly, so the new rows appear only after
					// this call.
					listItemAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
