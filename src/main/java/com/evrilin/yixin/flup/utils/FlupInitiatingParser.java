/*
 * Parses a JSON response into FlupInitiating entries, one for each object in result.patientList,
 * and stamps each entry with result.count. It returns null when result or patientList is missing
 * and on any parse error. Callers must therefore check for null rather than for an empty list.
 */
package com.evrilin.yixin.flup.utils;

import com.evrilin.yixin.flup.bean.FlupInitiating;
import com.evrilin.yixin.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 待发起随访
 */
public class FlupInitiatingParser {
	/**
	 * @desc   解析待发起信息随访
	 * @param  jsonStr
	 * @return ArrayList<FlupInitiating>，没有patientList或解析失败时为null
	 */
	public static ArrayList<FlupInitiating> parserFlupInitiating(String jsonStr) {
		if(Utils.isNull(jsonStr)) return null;
		int count = 0;
		ArrayList<FlupInitiating> patientList = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("result")) {
				JSONObject result = jsonObject.getJSONObject("result");
				patientList = new ArrayList<FlupInitiating>();
				if(result != null) {
					// count falls back to 0 when the key is absent and is shared by every entry.
					if(result.has("count"))count = result.getInt("count");
					if(result.has("patientList")) {
						JSONArray flupInitiatingArray = result.getJSONArray("patientList");
						for(int i = 0; flupInitiatingArray != null && i < flupInitiatingArray.length(); i ++) {
							JSONObject flupInitiating = flupInitiatingArray.getJSONObject(i);
							if(flupInitiating != null) {
								FlupInitiating pl = new FlupInitiating();
								pl.setCount(count);
								if(flupInitiating.has("patientId"))pl.setPatientId(flupInitiating.getString("patientId"));
								if(flupInitiating.has("medicalExtendId"))pl.setMedicalExtendId(flupInitiating.getString("medicalExtendId"));
								if(flupInitiating.has("headThumb"))pl.setHeadThumb(flupInitiating.getString("headThumb"));
								if(flupInitiating.has("name"))pl.setName(flupInitiating.getString("name"));
								if(flupInitiating.has("sex"))pl.setSex(flupInitiating.getString("sex"));
								if(flupInitiating.has("birthday"))pl.setBirthday(flupInitiating.getString("birthday"));
								// Two fields are decorated for display: age gains the 岁 suffix
								// ("60" becomes "60岁"), and surgery gets the prefix 手术医生：.
								if(flupInitiating.has("age"))pl.setAge(flupInitiating.getString("age") + "岁");
								if(flupInitiating.has("surgeryTime"))pl.setSurgeryTime(flupInitiating.getString("surgeryTime"));
								if(flupInitiating.has("surgery"))pl.setSurgery("手术医生：" + flupInitiating.getString("surgery"));
								if(flupInitiating.has("caseType"))pl.setCaseType(flupInitiating.getString("caseType"));
								patientList.add(pl);
							}
						}
						// An empty patientList array returns an empty list, not null.
						return patientList;
					}
				}
			}
		} catch (Exception e) {
		}
		// Any exception ends here with null and is swallowed without a trace, which also drops the
		// entries already parsed.
		return null;
	}
}
