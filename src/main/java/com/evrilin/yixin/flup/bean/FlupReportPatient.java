/*
 * The patient section of a follow-up report, covering identity, medical background and account
 * flags. All of them are strings stored exactly as set.
 */
package com.evrilin.yixin.flup.bean;

/**
 * 报告中的患者
 */
public class FlupReportPatient {
	private String id;
	/**
	 * userId is stored apart from id; this class does not relate the two.
	 */
	private String userId;
	private String name;
	private String headThumb;
	private String sex;
	/**
	 * Age and birthday are separate strings; nothing here checks that they agree.
	 */
	private String age;
	private String birthday;
	private String surgeryTime;
	private String caseTypeId;
	private String high;
	/**
	 * A String rather than a boolean, like the other flags here, so a caller must compare text
	 * instead of testing a truth value.
	 */
	private String isSmoke;
	/**
	 * Free-text history, stored unchanged; null and an empty string stay distinct.
	 */
	private String familyMedicalHistory;
	private String pastHistory;
	private String userRelation;
	private String createTime;
	private String status;
	/**
	 * isDefault, status and yn are plain strings with no allowed set of values enforced here.
	 */
	private String isDefault;
	private String yn;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadThumb() {
		return headThumb;
	}

	public void setHeadThumb(String headThumb) {
		this.headThumb = headThumb;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setSurgeryTime(String surgeryTime) {
		this.surgeryTime = surgeryTime;
	}

	public void setCaseTypeId(String caseTypeId) {
		this.caseTypeId = caseTypeId;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public void setIsSmoke(String isSmoke) {
		this.isSmoke = isSmoke;
	}

	public void setFamilyMedicalHistory(String familyMedicalHistory) {
		this.familyMedicalHistory = familyMedicalHistory;
	}

	public void setPastHistory(String pastHistory) {
		this.pastHistory = pastHistory;
	}

	public void setUserRelation(String userRelation) {
		this.userRelation = userRelation;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public void setYn(String yn) {
		this.yn = yn;
	}
}
