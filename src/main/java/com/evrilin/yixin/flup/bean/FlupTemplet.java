/*
 * Describes one follow-up template by id, name, description and creation date. isView and yn are
 * text flags kept exactly as given. Getters return id and name unchanged.
 */
package com.evrilin.yixin.flup.bean;

/**
 * 随访模板
 */
public class FlupTemplet {
	private String id;
	private String templateName;
	private String description;
	private String createDate;
	private String isView;
	private String yn;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setIsView(String isView) {
		this.isView = isView;
	}

	public void setYn(String yn) {
		this.yn = yn;
	}
}
