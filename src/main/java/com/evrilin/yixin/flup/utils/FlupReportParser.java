/*
 * Parses a follow-up report response into one FlupReport, reading the feedback, operation, patient
 * and questions sections of result independently of each other. Each section is built only when
 * its key is present, so a report can come back with some or all of its parts null. A missing
 * result gives null. Any exception is printed and also gives null, which discards the sections
 * already filled.
 */
package com.evrilin.yixin.flup.utils;

import com.evrilin.yixin.flup.bean.FlupReport;
import com.evrilin.yixin.flup.bean.FlupReportFeedback;
import com.evrilin.yixin.flup.bean.FlupReportOperation;
import com.evrilin.yixin.flup.bean.FlupReportPatient;
import com.evrilin.yixin.flup.bean.FlupReportQuestion;
import com.evrilin.yixin.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 报告
 */
public class FlupReportParser {
	/**
	 * @desc   解析随访报告
	 * @param  jsonStr
	 * @return FlupReport
	 */
	public static FlupReport parserFlupReport(String jsonStr) {
		if(Utils.isNull(jsonStr)) return null;
		FlupReport flupReport = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("result")) {
				JSONObject result = jsonObject.getJSONObject("result");
				if(result != null) {
					// The report exists as soon as result does, even if none of the four sections
					// follows.
					flupReport = new FlupReport();
					//反馈信息
					if(result.has("feedback") && !Utils.isNull(result.getString("feedback"))) {
						JSONObject feedback = result.getJSONObject("feedback");
						if(feedback != null) {
							FlupReportFeedback reportFeedback = new FlupReportFeedback();
							if(feedback.has("id"))reportFeedback.setId(feedback.getString("id"));
							if(feedback.has("followupId"))reportFeedback.setFollowupId(feedback.getString("followupId"));
							if(feedback.has("operationId"))reportFeedback.setOperationId(feedback.getString("operationId"));
							if(feedback.has("patientId"))reportFeedback.setPatientId(feedback.getString("patientId"));
							if(feedback.has("doctorId"))reportFeedback.setDoctorId(feedback.getString("doctorId"));
							if(feedback.has("createDate"))reportFeedback.setCreateDate(feedback.getString("createDate"));
							if(feedback.has("isRead"))reportFeedback.setIsRead(feedback.getString("isRead"));
							if(feedback.has("yn"))reportFeedback.setYn(feedback.getString("yn"));
							if(feedback.has("content"))reportFeedback.setContent(feedback.getString("content"));
							flupReport.setFlupReportFeedback(reportFeedback);
						}
					}
					//手术记录
					if(result.has("operation")) {
						JSONObject operation = result.getJSONObject("operation");
						if(operation != null) {
							FlupReportOperation reportOperation = new FlupReportOperation();
							if(operation.has("id"))reportOperation.setId(operation.getString("id"));
							// type is read with getInt, unlike the string fields around it. A
							// value that org.json cannot turn into an int throws and discards the
							// whole report.
							if(operation.has("type"))reportOperation.setType(operation.getInt("type"));
							if(operation.has("relationId"))reportOperation.setRelationId(operation.getString("relationId"));
							if(operation.has("relationTitle"))reportOperation.setRelationTitle(operation.getString("relationTitle"));
							if(operation.has("relationContent"))reportOperation.setRelationContent(operation.getString("relationContent"));
							if(operation.has("createDate"))reportOperation.setCreateDate(operation.getString("createDate"));
							if(operation.has("updateTime"))reportOperation.setUpdateTime(operation.getString("updateTime"));
							if(operation.has("doctorId"))reportOperation.setDoctorId(operation.getString("doctorId"));
							if(operation.has("patientId"))reportOperation.setPatientId(operation.getString("patientId"));
							if(operation.has("promoter"))reportOperation.setPromoter(operation.getString("promoter"));
							if(operation.has("medicalExtendId"))reportOperation.setMedicalExtendId(operation.getString("medicalExtendId"));
							if(operation.has("yn"))reportOperation.setYn(operation.getString("yn"));
							if(operation.has("status"))reportOperation.setStatus(operation.getString("status"));
							flupReport.setFlupReportOperation(reportOperation);
						}
					}
					//患者
					if(result.has("patient")) {
						JSONObject patient = result.getJSONObject("patient");
						if(patient != null) {
							FlupReportPatient reportPatient = new FlupReportPatient();
							if(patient.has("id"))reportPatient.setId(patient.getString("id"));
							if(patient.has("userId"))reportPatient.setUserId(patient.getString("userId"));
							if(patient.has("name"))reportPatient.setName(patient.getString("name"));
							if(patient.has("headThumb"))reportPatient.setHeadThumb(patient.getString("headThumb"));
							// sex is mapped to text: exactly "1" becomes 男, and any other present
							// value, such as "2" or "0", becomes 女. When the key is absent, the
							// setter is not called.
							if(patient.has("sex"))reportPatient.setSex("1".equals(patient.getString("sex"))?"男":"女");
							// Age gets the 岁 suffix, so "30" becomes "30岁".
							if(patient.has("age"))reportPatient.setAge(patient.getString("age")+"岁");
							if(patient.has("birthday"))reportPatient.setBirthday(patient.getString("birthday"));
							if(patient.has("surgeryTime"))reportPatient.setSurgeryTime(patient.getString("surgeryTime"));
							if(patient.has("caseTypeId"))reportPatient.setCaseTypeId(patient.getString("caseTypeId"));
							if(patient.has("high"))reportPatient.setHigh(patient.getString("high"));
							if(patient.has("isSmoke"))reportPatient.setIsSmoke(patient.getString("isSmoke"));
							if(patient.has("familyMedicalHistory"))reportPatient.setFamilyMedicalHistory(patient.getString("familyMedicalHistory"));
							if(patient.has("pastHistory"))reportPatient.setPastHistory(patient.getString("pastHistory"));
							if(patient.has("userRelation"))reportPatient.setUserRelation(patient.getString("userRelation"));
							if(patient.has("createTime"))reportPatient.setCreateTime(patient.getString("createTime"));
							if(patient.has("status"))reportPatient.setStatus(patient.getString("status"));
							if(patient.has("isDefault"))reportPatient.setIsDefault(patient.getString("isDefault"));
							if(patient.has("yn"))reportPatient.setYn(patient.getString("yn"));
							flupReport.setFlupReportPatient(reportPatient);
						}
					}
					//问题
					if(result.has("questions")) {
						JSONArray questionsArray = result.getJSONArray("questions");
						// The question list is set whenever the key exists, so an empty array
						// gives an empty list rather than null.
						ArrayList<FlupReportQuestion> flupReportQuestions = new ArrayList<FlupReportQuestion>();
						for(int i = 0; questionsArray != null && i < questionsArray.length(); i ++) {
							JSONObject questions = questionsArray.getJSONObject(i);
							if(questions != null) {
								FlupReportQuestion frq = new FlupReportQuestion();
								if(questions.has("id"))frq.setId(questions.getString("id"));
								if(questions.has("title"))frq.setTitle(questions.getString("title"));
								if(questions.has("content"))frq.setContent(questions.getString("content"));
								if(questions.has("type"))frq.setType(questions.getString("type"));
								if(questions.has("relationId"))frq.setRelationId(questions.getString("relationId"));
								if(questions.has("createDate"))frq.setCreateDate(questions.getString("createDate"));
								if(questions.has("yn"))frq.setYn(questions.getString("yn"));
								flupReportQuestions.add(frq);
							}
						}
						flupReport.setFlupReportQuestions(flupReportQuestions);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the report here means an exception never leaves callers holding a
			// half-filled report: they get null instead.
			flupReport = null;
		}
		// Null here means either result was absent or an exception occurred. Flagged input has
		// already returned null earlier.
		return flupReport;
	}
}
