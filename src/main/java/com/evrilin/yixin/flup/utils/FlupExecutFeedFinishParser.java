/*
 * Turns a JSON response string into a list of FlupExecutFeedFinish items, one for each object in
 * result.followupList. Each item gets the shared result.count plus whatever fields its own object
 * carries. A key that is absent simply leaves its setter uncalled. A missing result or
 * followupList, or any exception, gives null instead of an empty or partial list, so callers must
 * check for null.
 */
package com.evrilin.yixin.flup.utils;

import com.evrilin.yixin.flup.bean.FlupExecutFeedFinish;
import com.evrilin.yixin.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 随访，执行/反馈/完成
 */
public class FlupExecutFeedFinishParser {
	/**
	 * @desc   解析随访，执行/反馈/完成信息
	 * @param  jsonStr
	 * @return ArrayList<FlupExecutFeedFinish>，没有followupList或解析失败时为null
	 */
	public static ArrayList<FlupExecutFeedFinish> parserFlupExecutFeedFinish(String jsonStr) {
		// Input that Utils.isNull flags is rejected before any JSON parsing is tried.
		if(Utils.isNull(jsonStr)) return null;
		// Stays 0 when result has no count key, and the same value is copied onto every item in
		// the list.
		int count = 0;
		ArrayList<FlupExecutFeedFinish> executFeedFinishList = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("result")) {
				JSONObject result = jsonObject.getJSONObject("result");
				// The list is created here but is returned only once followupList is found.
				// Without that key, control falls through to the final null, so an empty list
				// never comes back for a missing key.
				executFeedFinishList = new ArrayList<FlupExecutFeedFinish>();
				if(result != null) {
					if(result.has("count"))count = result.getInt("count");
					if(result.has("followupList")) {
						JSONArray executFeedFinishArray = result.getJSONArray("followupList");
						// An empty followupList array skips the loop and still returns an empty,
						// non-null list.
						for(int i = 0; executFeedFinishArray != null && i < executFeedFinishArray.length(); i ++) {
							JSONObject executFeedFinish = executFeedFinishArray.getJSONObject(i);
							if(executFeedFinish != null) {
								FlupExecutFeedFinish flupExecutFeedFinish = new FlupExecutFeedFinish();
								flupExecutFeedFinish.setCount(count);
								if(executFeedFinish.has("surgeryTime"))flupExecutFeedFinish.setSurgeryTime(executFeedFinish.getString("surgeryTime"));
								if(executFeedFinish.has("sex"))flupExecutFeedFinish.setSex(executFeedFinish.getString("sex"));
								// Only age is changed for display: the 岁 suffix is appended, so
								// "45" becomes "45岁". The other fields are copied unchanged as
								// strings.
								if(executFeedFinish.has("age"))flupExecutFeedFinish.setAge(executFeedFinish.getString("age")+"岁");
								if(executFeedFinish.has("caseType"))flupExecutFeedFinish.setCaseType(executFeedFinish.getString("caseType"));
								if(executFeedFinish.has("headThumb"))flupExecutFeedFinish.setHeadThumb(executFeedFinish.getString("headThumb"));
								if(executFeedFinish.has("id"))flupExecutFeedFinish.setId(executFeedFinish.getString("id"));
								if(executFeedFinish.has("typeId"))flupExecutFeedFinish.setTypeId(executFeedFinish.getString("typeId"));
								if(executFeedFinish.has("type"))flupExecutFeedFinish.setType(executFeedFinish.getString("type"));
								if(executFeedFinish.has("relationId"))flupExecutFeedFinish.setRelationId(executFeedFinish.getString("relationId"));
								if(executFeedFinish.has("relationTitle"))flupExecutFeedFinish.setRelationTitle(executFeedFinish.getString("relationTitle"));
								if(executFeedFinish.has("relationContent"))flupExecutFeedFinish.setRelationContent(executFeedFinish.getString("relationContent"));
								if(executFeedFinish.has("createDate"))flupExecutFeedFinish.setCreateDate(executFeedFinish.getString("createDate"));
								if(executFeedFinish.has("doctorId"))flupExecutFeedFinish.setDoctorId(executFeedFinish.getString("doctorId"));
								if(executFeedFinish.has("patientId"))flupExecutFeedFinish.setPatientId(executFeedFinish.getString("patientId"));
								if(executFeedFinish.has("patientName"))flupExecutFeedFinish.setPatientName(executFeedFinish.getString("patientName"));
								if(executFeedFinish.has("promoter"))flupExecutFeedFinish.setPromoter(executFeedFinish.getString("promoter"));
								if(executFeedFinish.has("medicalExtendId"))flupExecutFeedFinish.setMedicalExtendId(executFeedFinish.getString("medicalExtendId"));
								if(executFeedFinish.has("yn"))flupExecutFeedFinish.setYn(executFeedFinish.getString("yn"));
								if(executFeedFinish.has("status"))flupExecutFeedFinish.setStatus(executFeedFinish.getString("status"));
								if(executFeedFinish.has("statusName"))flupExecutFeedFinish.setStatusName(executFeedFinish.getString("statusName"));
								executFeedFinishList.add(flupExecutFeedFinish);
							}
						}
						return executFeedFinishList;
					}
				}
			}
		} catch (Exception e) {
		}
		// Reached when result or followupList is missing, or when parsing threw. The exception is
		// discarded, so one bad element, such as a non-object entry that makes getJSONObject
		// throw, also drops the items already built.
		return null;
	}
}
