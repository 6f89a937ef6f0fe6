/*
 * One question in a follow-up report, with its title, content and type, linked to its owner by
 * relationId. Every field is a String kept exactly as set.
 */
package com.evrilin.yixin.flup.bean;

/**
 * 报告中的问题与回答
 */
public class FlupReportQuestion {
	private String id;
	private String title;
	private String content;
	/**
	 * A String here, while FlupReportOperation keeps its type as an int.
	 */
	private String type;
	private String relationId;
	private String createDate;
	private String yn;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setYn(String yn) {
		this.yn = yn;
	}
}
