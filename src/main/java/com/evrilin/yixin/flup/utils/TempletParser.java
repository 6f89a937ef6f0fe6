/*
 * Turns JSON response strings into lists of follow-up template beans: parserTemplet reads a
 * top-level "result" array of templates, and parserTemplateItem reads a "result" object whose
 * "templateList" array holds template items. The two static methods share no state and can be
 * called in any order. Both copy only the keys present in each element and leave absent fields
 * unset, except isAdded, which defaults to "0". They return null rather than a partial list when
 * the input is blank per Utils.isNull, lacks the expected keys or fails to parse.
 */
package com.evrilin.yixin.flup.utils;

import com.evrilin.yixin.flup.bean.FlupTemplet;
import com.evrilin.yixin.flup.bean.TemplateItem;
import com.evrilin.yixin.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TempletParser {

	/**
	 * 获取随访模板
	 */
	public static ArrayList<FlupTemplet> parserTemplet(String strJson) {

		// Stays null unless a "result" key exists, so callers must tell null (no result or an
		// error) apart from an empty list, e.g. "result": [] yields size 0.
		ArrayList<FlupTemplet> flupTempletList = null;
		if (Utils.isNull(strJson)) {
			return flupTempletList;
		}

		JSONArray flupTempletArray = null;

		try {
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.has("result")) {
				flupTempletArray = jsonObject.getJSONArray("result");

				flupTempletList = new ArrayList<FlupTemplet>();
				for (int i = 0; flupTempletArray != null
						&& i < flupTempletArray.length(); i++) {
					FlupTemplet flupTemplet = new FlupTemplet();
					JSONObject flupTempletObj = flupTempletArray
							.getJSONObject(i);
					if (flupTempletObj == null)
						continue;
					if (flupTempletObj.has("id")) {
						flupTemplet.setId(flupTempletObj.getString("id"));
					}
					if (flupTempletObj.has("templateName")) {
						flupTemplet.setTemplateName(flupTempletObj
								.getString("templateName"));
					}
					if (flupTempletObj.has("description")) {
						flupTemplet.setDescription(flupTempletObj
								.getString("description"));
					}
					if (flupTempletObj.has("createDate")) {
						flupTemplet.setCreateDate(flupTempletObj
								.getString("createDate"));
					}
					if (flupTempletObj.has("isView")) {
						flupTemplet.setIsView(flupTempletObj
								.getString("isView"));
					}
					if (flupTempletObj.has("yn")) {
						flupTemplet.setYn(flupTempletObj.getString("yn"));
					}
					// Elements are added even when no key matched, so {"result":[{}]} yields one
					// bean with every field unset.
					flupTempletList.add(flupTemplet);
				}

			}

		} catch (Exception e) {
			// Any failure, such as a "result" that is not an array, discards the entries already
			// added and returns null.
			flupTempletList = null;
		}

		return flupTempletList;

	}

	/**
	 * 获取随访模板项目
	 */
	public static ArrayList<TemplateItem> parserTemplateItem(String strJson) {

		ArrayList<TemplateItem> templateItemList = null;
		if (Utils.isNull(strJson)) {
			return templateItemList;
		}

		try {
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.has("result")) {
				JSONObject resultItemObj = jsonObject.getJSONObject("result");
				if (resultItemObj.has("templateList")) {
					// The list is created only once "templateList" is found, so a "result" object
					// without it still returns null.
					templateItemList = new ArrayList<TemplateItem>();
					JSONArray templateListJsonArray = resultItemObj
							.getJSONArray("templateList");
					for (int i = 0; templateListJsonArray != null
							&& i < templateListJsonArray.length(); i++) {
						JSONObject templateItemObj = templateListJsonArray
								.getJSONObject(i);
						if (templateItemObj == null)
							continue;
						TemplateItem templateItem = new TemplateItem();
						if (templateItemObj.has("id")) {
							templateItem.setId(templateItemObj.getString("id"));
						}
						if (templateItemObj.has("templateName")) {
							templateItem.setTemplateName(templateItemObj
									.getString("templateName"));
						}
						if (templateItemObj.has("description")) {
							templateItem.setDescription(templateItemObj
									.getString("description"));
						}
						if (templateItemObj.has("isAdded")) {
							templateItem.setIsAdded(templateItemObj
									.getString("isAdded"));
						} else {
							// A missing "isAdded" becomes "0", so every returned item has a
							// non-null isAdded.
							templateItem.setIsAdded("0");
						}
						templateItemList.add(templateItem);
					}
				}

			}

		} catch (Exception e) {
			// As in parserTemplet, a parse failure partway through drops the partial list.
			templateItemList = null;
		}

		return templateItemList;

	}

}
