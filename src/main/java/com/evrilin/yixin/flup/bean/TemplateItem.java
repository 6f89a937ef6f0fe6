/*
 * Describes one template from the template library by id, name and description. isAdded is a
 * String rather than a boolean, so a caller checking it must compare its text.
 */
package com.evrilin.yixin.flup.bean;

/**
 * 模板库中的模板
 */
public class TemplateItem {
	private String id;
	private String templateName;
	private String description;
	private String isAdded;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsAdded() {
		return isAdded;
	}

	public void setIsAdded(String isAdded) {
		this.isAdded = isAdded;
	}
}
