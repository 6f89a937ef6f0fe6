/*
 * Carries one follow-up record as shown in a status list. It combines the patient's details, the
 * record's own ids and the item the record relates to.
 */
package com.evrilin.yixin.flup.bean;

/**
 * 随访：执行中/待反馈/已完成
 */
public class FlupExecutFeedFinish {
	/**
	 * The only numeric field; every other value here is a String.
	 */
	private int count;
	private String surgeryTime;
	private String sex;
	/**
	 * Age is text like the rest, so a caller must parse it before comparing or sorting.
	 */
	private String age;
	/**
	 * caseType and typeId are stored separately from type; nothing here derives one from another
	 * or checks that they agree.
	 */
	private String caseType;
	private String headThumb;
	private String id;
	private String typeId;
	private String type;
	/**
	 * Id, title and content of the related item are three independent strings, set one by one with
	 * no check that they belong together.
	 */
	private String relationId;
	private String relationTitle;
	private String relationContent;
	private String createDate;
	/**
	 * These ids tie the record to a doctor, a patient and a medicalExtendId entry; none is
	 * validated here.
	 */
	private String doctorId;
	private String patientId;
	private String patientName;
	private String promoter;
	private String medicalExtendId;
	private String yn;
	/**
	 * status and statusName are set separately, so the name can differ from the code if a caller
	 * sets only one of them.
	 */
	private String status;
	private String statusName;

	public void setCount(int count) {
		this.count = count;
	}

	public String getSurgeryTime() {
		return surgeryTime;
	}

	public void setSurgeryTime(String surgeryTime) {
		this.surgeryTime = surgeryTime;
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

	public void setCaseType(String caseType) {
		this.caseType = caseType;
	}

	public String getHeadThumb() {
		return headThumb;
	}

	public void setHeadThumb(String headThumb) {
		this.headThumb = headThumb;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getRelationTitle() {
		return relationTitle;
	}

	public void setRelationTitle(String relationTitle) {
		this.relationTitle = relationTitle;
	}

	public String getRelationContent() {
		return relationContent;
	}

	public void setRelationContent(String relationContent) {
		this.relationContent = relationContent;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setPromoter(String promoter) {
		this.promoter = promoter;
	}

	public String getMedicalExtendId() {
		return medicalExtendId;
	}

	public void setMedicalExtendId(String medicalExtendId) {
		this.medicalExtendId = medicalExtendId;
	}

	public void setYn(String yn) {
		this.yn = yn;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
