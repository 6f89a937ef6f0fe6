/*
 * Models one follow-up question with its title, type and relationId. Each of its options carries a
 * nextQuestionId, so a set of these questions can link onward to one another.
 */
package com.evrilin.yixin.flup.bean;

import java.util.ArrayList;

/**
 * 随访问题
 */
public class FlupQuestion {
	private String id;
	private String title;
	private String type;
	private String typeId;
	private String relationId;
	/**选项*/
	private ArrayList<OptionList> optionList;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public ArrayList<OptionList> getOptionList() {
		return optionList;
	}

	public void setOptionList(ArrayList<OptionList> optionList) {
		this.optionList = optionList;
	}

	/**
	 * 选项
	 */
	public class OptionList {
		private String nextQuestionId;
		private String options;

		public String getNextQuestionId() {
			return nextQuestionId;
		}

		public void setNextQuestionId(String nextQuestionId) {
			this.nextQuestionId = nextQuestionId;
		}

		public String getOptions() {
			return options;
		}

		public void setOptions(String options) {
			this.options = options;
		}
	}
}
