/*
 * Builds FlupQuestion objects from result.questionList. Each one takes its id, title, type, typeId
 * and relationId, and optionally a list of OptionList entries that hold options and nextQuestionId
 * values. The method returns null when result or questionList is missing or when parsing fails.
 */
package com.evrilin.yixin.flup.utils;

import com.evrilin.yixin.flup.bean.FlupQuestion;
import com.evrilin.yixin.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 问题
 */
public class FlupQuestionParser {
	/**
	 * @desc   解析问题
	 * @param  jsonStr
	 * @return ArrayList<FlupQuestion>，没有questionList或解析失败时为null
	 */
	public static ArrayList<FlupQuestion> parserFlupQuestion(String jsonStr) {
		if(Utils.isNull(jsonStr)) return null;
		ArrayList<FlupQuestion> questionList = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("result")) {
				JSONObject result = jsonObject.getJSONObject("result");
				questionList = new ArrayList<FlupQuestion>();
				if(result != null && result.has("questionList")) {
					JSONArray questionArray = result.getJSONArray("questionList");
					for(int i = 0; questionArray != null && i < questionArray.length(); i ++) {
						JSONObject question = questionArray.getJSONObject(i);
						if(question != null) {
							FlupQuestion qs = new FlupQuestion();
							if(question.has("id"))qs.setId(question.getString("id"));
							if(question.has("title"))qs.setTitle(question.getString("title"));
							if(question.has("type"))qs.setType(question.getString("type"));
							// The option list is set only when the optionList key exists. An empty
							// JSON array still sets an empty list.
							if(question.has("optionList")) {
								JSONArray optionListJsonArray = question.getJSONArray("optionList");
								ArrayList<FlupQuestion.OptionList> optionList= new ArrayList<FlupQuestion.OptionList>();
								for(int j = 0; optionListJsonArray != null && j < optionListJsonArray.length(); j ++) {
									// OptionList is an inner class, so each instance is created
									// through the owning question qs. It is made before the null
									// check, but it is added only for non-null elements.
									FlupQuestion.OptionList ol = qs.new OptionList();
									JSONObject optionListJsonObject = optionListJsonArray.getJSONObject(j);
									if(optionListJsonObject != null) {
										if(optionListJsonObject.has("nextQuestionId"))ol.setNextQuestionId(optionListJsonObject.getString("nextQuestionId"));
										if(optionListJsonObject.has("options"))ol.setOptions(optionListJsonObject.getString("options"));
										optionList.add(ol);
									}
								}
								qs.setOptionList(optionList);
							}
							if(question.has("typeId"))qs.setTypeId(question.getString("typeId"));
							if(question.has("relationId"))qs.setRelationId(question.getString("relationId"));
							questionList.add(qs);
						}
					}
					// An empty questionList returns an empty list, not null.
					return questionList;
				}
			}
		} catch (Exception e) {
		}
		// A missing key or a swallowed exception ends here, so a single malformed question
		// discards the whole list.
		return null;
	}
}
