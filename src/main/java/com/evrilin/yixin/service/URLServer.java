/*
 * Turns each backend call into a form POST. The public methods name the call and pair each field
 * name with its value, and call builds the body, sends it and hands the reply text to the handler
 * given at construction. Every call posts exactly one message, even on failure, so a caller always
 * gets an answer. getBitmap works apart from this, reading a picture by GET and posting a map
 * keyed by patient id. The base address is read again on each request, so changing the property
 * takes effect on the next call.
 */
package com.evrilin.yixin.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The backend's calls. Each call makes one blocking HTTP request, so it runs on a worker thread,
 * and then posts a Message what=0 whose obj is the reply text to the handler; getBitmap posts a
 * Map of the patient id to the picture.
 */
public class URLServer {
	/**
	 * The setting that points the app at the backend: the system property yixin.server, else
	 * this machine.
	 */
	public static final String SERVER_SETTING = "yixin.server";
	/**
	 * This is used only when SERVER_SETTING is unset.
	 */
	public static final String DEFAULT_SERVER = "http://localhost:8360/";

	/**
	 * All replies are sent here from whichever thread made the call. The handler's looper decides
	 * which thread handles them.
	 */
	private Handler handler;

	public URLServer(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The property is read on every call rather than once, so a test can point calls elsewhere
	 * before any request. A missing trailing slash is added, so appending "login" gives base/login
	 * and not baselogin.
	 */
	public static String baseUrl() {
		String base = System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
		return base.endsWith("/") ? base : base + "/";
	}

	/**
	 * POSTs the name and value pairs as a form to the base address plus the call's name and posts
	 * the reply; a failed connection posts a reply with code "-1".
	 */
	private void call(String name, Object... params) {
		String reply;
		try {
			StringBuilder form = new StringBuilder();
			// params alternate name and value, and the bound i + 1 < length drops an odd trailing
			// name. For example, ("phone", "138", "code", null) gives just phone=138.
			for (int i = 0; i + 1 < params.length; i += 2) {
				// A null value drops the whole field, so the server sees it as absent rather than
				// as the text null. For example, register with no invite code sends no inviteCode
				// field.
				if (params[i + 1] == null) {
					continue;
				}
				// The ampersand goes before every field except the first one written, so skipped
				// fields leave no stray separator.
				if (form.length() > 0) {
					form.append('&');
				}
				// Only values are URL-encoded, and names go in raw, so names must be plain
				// form-safe words. Numbers pass through String.valueOf, so hospitalId 3 is sent as
				// 3.
				form.append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + name).openConnection();
			// These bound how long the worker thread can block: 10 s to connect and 30 s per read.
			// A timeout throws and ends in the failure reply.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Without doOutput the connection cannot send a request body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// For codes of 400 and up the body is in the error stream, and getInputStream would
			// throw. Reading the error stream keeps the server's own error text as the reply
			// instead of the generic failure.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			// The whole body is decoded as UTF-8, the same charset the request declares.
			reply = new String(readAll(in), "UTF-8");
			conn.disconnect();
		} catch (Exception e) {
			// Any exception becomes this JSON with code "-1", whether from a bad address, a
			// timeout or an I/O error. That lets handlers parse every reply the same way.
			reply = "{\"code\":\"-1\",\"message\":\"网络连接失败\"}";
		}
		// This is reached on both paths, and obj here is always a String. getBitmap sends a Map
		// with the same what of 0, so a handler serving both must check the type.
		handler.sendMessage(handler.obtainMessage(0, reply));
	}

	/**
	 * Copies the stream in 4 KB chunks until read returns -1 at the end, then closes it.
	 */
	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * Fetches the picture at url and posts a Map of patientId to the Bitmap, null when it can't be
	 * had.
	 */
	public void getBitmap(String patientId, String url) {
		// This stays null when either the fetch or the decode fails, because decodeStream returns
		// null for data it cannot read.
		Bitmap bitmap = null;
		try {
			// The bytes are read in full first and decoded from memory.
			bitmap = BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(readAll(new URL(url).openStream())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, Bitmap> map = new HashMap<String, Bitmap>();
		map.put(patientId, bitmap);
		// This is posted even with a null bitmap, so the receiver learns which patient's picture
		// failed.
		handler.sendMessage(handler.obtainMessage(0, map));
	}

	public void login(String phone, String password) {
		call("login", "phone", phone, "password", password);
	}

	public void fastLogin(String phone, String code) {
		call("fastLogin", "phone", phone, "code", code);
	}

	/** type: "yhzc" register, "ksdl" sign in by code, "xgsj" change phone, "zhmm" reset password. */
	public void getValidateCode(String phone, String type) {
		call("getValidateCode", "phone", phone, "type", type);
	}

	public void register(String phone, String code, String password, String inviteCode) {
		// inviteCode may be null, and the field is then left out of the form.
		call("register", "phone", phone, "code", code, "password", password, "inviteCode", inviteCode);
	}

	public void forgetPassword(String phone, String code, String password) {
		call("forgetPassword", "phone", phone, "code", code, "password", password);
	}

	public void getHospitalList(String token) {
		call("getHospitalList", "token", token);
	}

	public void getDepartmentList(String token) {
		call("getDepartmentList", "token", token);
	}

	public void getPostList(String token) {
		call("getPostList", "token", token);
	}

	public void getDoctorList(String token, String hospitalId, String name) {
		call("getDoctorList", "token", token, "hospitalId", hospitalId, "name", name);
	}

	public void checkInfo(String token, String doctorId, String headURL, int hospitalId,
			int departmentId, int postId) {
		// headURL travels as headThumb and postId as positionId, and the int ids go out as decimal
		// text.
		call("checkInfo", "token", token, "doctorId", doctorId, "headThumb", headURL,
				"hospitalId", hospitalId, "departmentId", departmentId, "positionId", postId);
	}

	public void submitInfo(String token, String doctorId, String name, String sex, int hospitalId,
			int departmentId, int positionId) {
		call("submitInfo", "token", token, "doctorId", doctorId, "name", name, "sex", sex,
				"hospitalId", hospitalId, "departmentId", departmentId, "positionId", positionId);
	}

	public void getLastInfo(String token, String doctorId) {
		call("getLastInfo", "token", token, "doctorId", doctorId);
	}

	public void remind(int doctorId, String token) {
		// Unlike most calls, this one takes the doctor id as an int.
		call("remind", "token", token, "doctorId", doctorId);
	}

	public void getInformationList(String token) {
		call("getInformationList", "token", token);
	}

	public void getPatientList(String token, String doctorId, String name) {
		// A null name leaves the name field out of the form.
		call("getPatientList", "token", token, "doctorId", doctorId, "name", name);
	}

	public void getPatientInfo(String token, String doctorId, String patientId) {
		call("getPatientInfo", "token", token, "doctorId", doctorId, "patientId", patientId);
	}

	public void getInvitePatientList(String token, String doctorId) {
		call("getInvitePatientList", "token", token, "doctorId", doctorId);
	}

	public void getDoctorBarCode(String token, String doctorId) {
		call("getDoctorBarCode", "token", token, "doctorId", doctorId);
	}

	public void invitePatientByPhone(String token, String doctorId, String phone) {
		call("invitePatientByPhone", "token", token, "doctorId", doctorId, "phone", phone);
	}

	public void getAcceptCheckPatient(String token, String doctorId, String patientId, String relationId) {
		call("getAcceptCheckPatient", "token", token, "doctorId", doctorId, "patientId", patientId,
				"relationId", relationId);
	}

	public void acceptPatient(String token, String doctorId, String relationId, String tagIds) {
		call("acceptPatient", "token", token, "doctorId", doctorId, "relationId", relationId, "tagIds", tagIds);
	}

	public void getInitiatingFlupList(String token, String doctorId) {
		call("getInitiatingFlupList", "token", token, "doctorId", doctorId);
	}

	/** status: "0" executing, "1" awaiting feedback, "2" finished. */
	public void getFlupList(String token, String doctorId, String status) {
		call("getFlupList", "token", token, "doctorId", doctorId, "status", status);
	}

	public void getMyTemplate(String token, String doctorId) {
		call("getMyTemplate", "token", token, "doctorId", doctorId);
	}

	public void deleteTemplate(String token, String doctorId, String templateId) {
		call("deleteTemplate", "token", token, "doctorId", doctorId, "templateId", templateId);
	}

	public void getTemplateLib(String token, String doctorId) {
		call("getTemplateLib", "token", token, "doctorId", doctorId);
	}

	public void addTemplate(String token, String doctorId, String templateId) {
		call("addTemplate", "token", token, "doctorId", doctorId, "templateId", templateId);
	}

	public void getFlupCycle(String token, String templateId) {
		call("getFlupCycle", "token", token, "templateId", templateId);
	}

	public void getQuestionList(String token, int cycleId) {
		call("getQuestionList", "token", token, "cycleId", cycleId);
	}

	public void sendFlupFollow(String token, String doctorId, String templateId, String patientId,
			String medicalExtendId) {
		call("sendFlupFollow", "token", token, "doctorId", doctorId, "templateId", templateId,
				"patientId", patientId, "medicalExtendId", medicalExtendId);
	}

	public void getFlupProgress(String token, int followUpId, int patientId) {
		// followUpId is sent under the field name followupId, with a lower-case u.
		call("getFlupProgress", "token", token, "followupId", followUpId, "patientId", patientId);
	}

	public void sendFlupProgress(String token, String doctorId, String progressId, String patientId,
			String medicalExtendId, String name, String description) {
		call("sendFlupProgress", "token", token, "doctorId", doctorId, "progressId", progressId,
				"patientId", patientId, "medicalExtendId", medicalExtendId, "name", name,
				"description", description);
	}

	public void flupReport(String token, String operationId, String patientId, String relationId) {
		call("flupReport", "token", token, "operationId", operationId, "patientId", patientId,
				"relationId", relationId);
	}

	public void getFlupFastFeedBack(String token, String doctorId) {
		call("getFlupFastFeedBack", "token", token, "doctorId", doctorId);
	}

	/** Feedback to the team. */
	public void sendFeedBack(String token, String userId, String content) {
		// This overload posts to sendTeamFeedBack, not sendFeedBack. Java picks between the two
		// overloads by argument count alone.
		call("sendTeamFeedBack", "token", token, "userId", userId, "content", content);
	}

	/** A doctor's feedback on a follow-up's answers. */
	public void sendFeedBack(String token, String operationId, String content, String visitsDate,
			String deadline, String affix, String patientId, String doctorId, String relationTitle,
			String relationContent, int operationLogType, String relationId, String medicalExtendId) {
		// operationLogType is an int and goes out as decimal text; any null string here drops its
		// field.
		call("sendFeedBack", "token", token, "operationId", operationId, "content", content,
				"visitsDate", visitsDate, "deadline", deadline, "affix", affix, "patientId", patientId,
				"doctorId", doctorId, "relationTitle", relationTitle, "relationContent", relationContent,
				"operationLogType", operationLogType, "relationId", relationId,
				"medicalExtendId", medicalExtendId);
	}

	public void updateDoctorInfo(String token, String doctorId, String hospitalId, String departmentId,
			String positionId, String description) {
		call("updateDoctorInfo", "token", token, "doctorId", doctorId, "hospitalId", hospitalId,
				"departmentId", departmentId, "positionId", positionId, "description", description);
	}

	public void getDoctorWorkInfo(String token, String doctorId) {
		call("getDoctorWorkInfo", "token", token, "doctorId", doctorId);
	}

	public void modifyPassword(String userId, String token, String oldPassword, String newPassword) {
		// The account is identified by userId, not doctorId, both here and in modifyMobile.
		call("modifyPassword", "token", token, "userId", userId, "oldPassword", oldPassword,
				"newPassword", newPassword);
	}

	public void modifyMobile(String userId, String token, String oldPhone, String newPhone, String code) {
		call("modifyMobile", "token", token, "userId", userId, "oldPhone", oldPhone, "newPhone", newPhone,
				"code", code);
	}
}
