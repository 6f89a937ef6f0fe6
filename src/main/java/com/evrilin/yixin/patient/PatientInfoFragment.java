/*
 * Shows one patient's record, which is fetched when setPatientId stores the id and starts a thread
 * that asks URLServer for the patient's info; the reply arrives at mHandler. The handler relies on
 * onActivityCreated having run first, because that method looks up the text views and computes
 * itemPerRowCount. On success the handler fills in the text fields and loads the portrait. For
 * each non-empty radiographyList, diagnosisList or medicineList it adds a titled section to
 * infoDetailContainer and fills it with rows of thumbnails. Any other reply code shows the reply's
 * message.
 */
package com.evrilin.yixin.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.base.BaseFragment;
import com.evrilin.yixin.service.URLServer;
import com.evrilin.yixin.utils.ImageLoader;
import com.evrilin.yixin.utils.LayoutUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientInfoFragment extends BaseFragment {

	private TextView txtUserName, txtUserAge, txtUserSex, txtIsSmoke,
			txtFamilyHistory, txtDiseaseKind, txtOperateDate, txtOperateDr,
			txtMainDr;
	private ImageView imgPatient;
	private LinearLayout radiographyContainer, diagnosisContainer,
			medicineContainer;
	/**
	 * Screen width as returned by px2dip, set in onActivityCreated.
	 */
	private int imageContainerWidth = 0;
	/**
	 * How many thumbnails fit across one row; the handler starts a new row once a row holds this
	 * many.
	 */
	private int itemPerRowCount = 0;
	/**
	 * Thumbnail side length, passed through dip2px to size each image.
	 */
	private static final int WIDTH_IMAGE_ITEM = 80;
	/**
	 * Set by setPatientId and read by the request thread.
	 */
	private String patientId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_patient_infodetails,
				container, false);

		return layout;
	}

	/**
	 * The deprecated getDefaultDisplay and FILL_PARENT calls are why the warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imgPatient = (ImageView) getView().findViewById(R.id.imgPatient);
		txtUserName = (TextView) getView().findViewById(R.id.labUserName);
		txtUserAge = (TextView) getView().findViewById(R.id.labUserAge);
		txtUserSex = (TextView) getView().findViewById(R.id.labUserSex);
		txtIsSmoke = (TextView) getView().findViewById(R.id.labIsSmoke);
		txtFamilyHistory = (TextView) getView().findViewById(
				R.id.labFamilyHistory);
		txtDiseaseKind = (TextView) getView().findViewById(R.id.labDiseaseKind);
		txtOperateDate = (TextView) getView().findViewById(R.id.txtOperateDate);
		txtOperateDr = (TextView) getView().findViewById(R.id.txtOperateDr);
		txtMainDr = (TextView) getView().findViewById(R.id.txtMainDr);
		WindowManager winManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		winManager.getDefaultDisplay().getMetrics(displayMetrics);
		imageContainerWidth = LayoutUtil.px2dip(getActivity(), displayMetrics.widthPixels);
		// Each slot is WIDTH_IMAGE_ITEM plus 10, that is 90, and the 10f makes the division float:
		// a width of 360 gives 4.0 and so 4 per row, while 350 gives about 3.89, floored to 3.
		itemPerRowCount = (int) Math
				.floor(imageContainerWidth / (WIDTH_IMAGE_ITEM + 10f));
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
		// Each call starts a new request, and the handler adds sections to infoDetailContainer
		// without removing any, so a second call appends a second set of sections.
		mThread = new Thread(runnable);
		mThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			// A reply that comes after the fragment has left its activity has no views to fill.
			if (!isAdded()) {
				return;
			}
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// 调用成功
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result")
							.toString());
					txtUserName.setText(resultJson.getString("name"));
					txtUserSex.setText(resultJson.getString("sex"));
					txtUserAge.setText(resultJson.getString("age") + "岁");
					// An isSmoke of "0" shows no; any other value shows yes.
					if (resultJson.getString("isSmoke").equals("0")) {
						txtIsSmoke.setText(R.string.no);
					} else {
						txtIsSmoke.setText(R.string.yes);
					}
					// "0" shows notHave; any other value shows have.
					if (resultJson.getString("familyMedicalHistory").equals("0")) {
						txtFamilyHistory.setText(R.string.notHave);
					} else {
						txtFamilyHistory.setText(R.string.have);
					}
					// 设置病种
					txtDiseaseKind.setText(AppToolKit.diseaseKindMap
							.get(resultJson.getString("caseTypeId")));
					// surgeryTime, operationerName and doctorName may each be absent, and any
					// missing one shows the notset string instead.
					if (resultJson.has("surgeryTime")) {
						txtOperateDate.setText(resultJson.getString("surgeryTime"));
					} else {
						txtOperateDate.setText(getResources().getString(
								R.string.notset));
					}

					if (resultJson.has("operationerName")) {
						txtOperateDr.setText(resultJson
								.getString("operationerName"));
					} else {
						txtOperateDr.setText(getResources().getString(
								R.string.notset));
					}

					if (resultJson.has("doctorName")) {
						txtMainDr.setText(resultJson.getString("doctorName"));
					} else {
						txtMainDr.setText(getResources().getString(
								R.string.notset));
					}
					// Only the view and headThumb are handed over; the loader instance is not
					// kept.
					new ImageLoader(imgPatient, resultJson
							.getString("headThumb"));
					// One square params object, the thumbnail size converted to pixels, is shared
					// by every thumbnail in all three sections.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutUtil.dip2px(getActivity(), WIDTH_IMAGE_ITEM), LayoutUtil.dip2px(getActivity(), WIDTH_IMAGE_ITEM));
					// 添加造影图列表
					if (resultJson.getString("radiographyList") != null
							&& resultJson.getString("radiographyList").length() > 2) {
						LinearLayout infoDetailContainer = (LinearLayout) getActivity()
								.findViewById(R.id.infoDetailContainer);
						// Adds the title bar and returns the content block that the rows go into.
						radiographyContainer = putPatientBaiscLayout(
								getActivity(), infoDetailContainer, "造影");
						LinearLayout currentRowLaylout = null;
						JSONArray jsonArray = new JSONArray(resultJson.getString(
								"radiographyList"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = new JSONObject(jsonArray
									.get(i).toString());
							ImageView imageView = new ImageView(getActivity());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							// 如果本行无Linerlayout则创建新Linerlayout
							imageView.setPadding(0, 0, 10, 0);
							// Starts a new horizontal row when none exists yet or the current row
							// already holds itemPerRowCount images; with 4 per row, 6 images make
							// rows of 4 and 2, and with 0 per row every image gets its own row.
							if (currentRowLaylout == null
									|| currentRowLaylout.getChildCount() >= itemPerRowCount) {
								currentRowLaylout = new LinearLayout(
										getActivity());
								currentRowLaylout.setPadding(0, 0, 0, 10);
								currentRowLaylout.setOrientation(LinearLayout.HORIZONTAL);
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								radiographyContainer.addView(
										currentRowLaylout, rowParams);
							}
							currentRowLaylout.addView(imageView, params);
							// Each thumbnail is given its own loader with the entry's path, after
							// the view is already in the row.
							new ImageLoader(imageView, jsonObject
									.getString("path"));
						}
					}

					// 添加诊断图列表
					if (resultJson.getString("diagnosisList") != null
							&& resultJson.getString("diagnosisList").length() > 2) {
						// Builds the diagnosisList section with the same row-filling steps as the
						// radiography section.
						LinearLayout infoDetailContainer = (LinearLayout) getActivity()
								.findViewById(R.id.infoDetailContainer);
						diagnosisContainer = putPatientBaiscLayout(
								getActivity(), infoDetailContainer, "诊断");
						LinearLayout currentRowLaylout = null;
						JSONArray jsonArray = new JSONArray(resultJson.getString(
								"diagnosisList"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = new JSONObject(jsonArray
									.get(i).toString());
							ImageView imageView = new ImageView(getActivity());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							// 如果本行无Linerlayout则创建新Linerlayout
							imageView.setPadding(0, 0, 10, 0);
							if (currentRowLaylout == null
									|| currentRowLaylout.getChildCount() >= itemPerRowCount) {
								currentRowLaylout = new LinearLayout(
										getActivity());
								currentRowLaylout.setPadding(0, 0, 0, 10);
								currentRowLaylout
										.setOrientation(LinearLayout.HORIZONTAL);
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								diagnosisContainer.addView(currentRowLaylout,
										rowParams);
							}
							currentRowLaylout.addView(imageView, params);
							new ImageLoader(imageView, jsonObject
									.getString("path"));
						}
					}

					// 添加出院报告图列表
					if (resultJson.getString("medicineList") != null
							&& resultJson.getString("medicineList").length() > 2) {
						// Builds the medicineList section with the same row-filling steps, under
						// its own title.
						LinearLayout infoDetailContainer = (LinearLayout) getActivity()
								.findViewById(R.id.infoDetailContainer);
						medicineContainer = putPatientBaiscLayout(
								getActivity(), infoDetailContainer, "出院报告");
						LinearLayout currentRowLaylout = null;
						JSONArray jsonArray = new JSONArray(resultJson.getString(
								"medicineList"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = new JSONObject(jsonArray
									.get(i).toString());
							ImageView imageView = new ImageView(getActivity());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							// 如果本行无Linerlayout则创建新Linerlayout
							imageView.setPadding(0, 0, 10, 0);
							if (currentRowLaylout == null
									|| currentRowLaylout.getChildCount() >= itemPerRowCount) {
								currentRowLaylout = new LinearLayout(
										getActivity());
								currentRowLaylout.setPadding(0, 0, 0, 10);
								currentRowLaylout
										.setOrientation(LinearLayout.HORIZONTAL);
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								medicineContainer.addView(currentRowLaylout,
										rowParams);
							}
							currentRowLaylout.addView(imageView, params);
							new ImageLoader(imageView, jsonObject
									.getString("path"));
						}
					}
				} else {
					Toast.makeText(getActivity(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				// A JSON error stops filling partway, and the fields and sections set before it
				// stay on screen.
				e.printStackTrace();
			}
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			// Reads patientId on this worker thread; setPatientId sets it before starting the
			// thread.
			server.getPatientInfo(AppToolKit.token, AppToolKit.doctor.getId(),
					patientId);
		}
	};

	/**
	 * 加载患者病例基本布局
	 * 
	 * @param parent
	 * @param title
	 */
	private LinearLayout putPatientBaiscLayout(Context context,
			LinearLayout parent, String title) {
		// title
		LinearLayout layout = new LinearLayout(context);
		// Adds two children to parent in order, a gray title bar and then the content block, and
		// returns only the content block.
		layout.setBackgroundColor(context.getResources().getColor(R.color.gray));
		TextView titleView = new TextView(context);
		titleView.setHeight(LayoutUtil.dip2px(context, 28));
		titleView.setPadding(20, 0, 0, 0);
		titleView.setText(title);
		titleView.setTextColor(context.getResources().getColor(R.color.sysblue));
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView);

		// The title bar keeps parent's default params, and only the content block below gets
		// explicit full-width params.
		parent.addView(layout);

		// new line
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Vertical orientation stacks each horizontal thumbnail row under the previous one.
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		contentLayout.setPadding(20, 10, 20, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(contentLayout, params);
		return contentLayout;
	}

	/**
	 * 加载患者病例basic信息模块
	 * 
	 * @param parent
	 * @param title
	 */
	private LinearLayout putPatientBaiscItemLayout(Context context,
			LinearLayout parent, String title) {
		// title
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(context.getResources()
				.getColor(R.color.sysgray));
		TextView titleView = new TextView(context);
		titleView.setHeight(LayoutUtil.dip2px(context, 20));
		titleView.setPadding(30, 0, 0, 0);
		titleView.setText(title);
		titleView.setTextColor(context.getResources().getColor(R.color.black));
		titleView.setTextSize(12);
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView);

		parent.addView(layout);

		// new line
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		contentLayout.setPadding(20, 10, 20, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LayoutUtil.dip2px(context, 80));
		parent.addView(contentLayout, params);
		return contentLayout;
	}

	/**
	 * 加载患者病例basic信息模块标题栏
	 * 
	 * @param parent
	 * @param title
	 */
	@SuppressWarnings("unused")
	private LinearLayout putPatientBaiscTitleLayout(Context context,
			LinearLayout parent, String title) {
		// title
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(context.getResources().getColor(R.color.gray));
		TextView titleView = new TextView(context);
		titleView.setHeight(LayoutUtil.dip2px(context, 28));
		titleView.setPadding(20, 0, 0, 0);
		titleView.setText(title);
		titleView.setTextColor(context.getResources().getColor(R.color.sysblue));
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView);

		parent.addView(layout);

		return layout;

	}
}
