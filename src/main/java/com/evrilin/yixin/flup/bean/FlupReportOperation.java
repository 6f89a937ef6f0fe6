/*
 * One follow-up record inside a report. It holds the record's type, the related item's id, title
 * and content, and its creation and update times. It also holds the doctor, patient, promoter and
 * medicalExtendId it is tied to.
 */
package com.evrilin.yixin.flup.bean;

/**
 * 报告中的随访记录
 */
public class FlupReportOperation {
	private String id;
	/**
	 * The only int field. FlupReportQuestion keeps its type as a String, so type values from the
	 * two classes cannot be compared without conversion.
	 */
	private int type;
	private String relationId;
	private String relationTitle;
	/**
	 * The title and content of the related item, stored as given; nothing checks that they match
	 * relationId.
	 */
	private String relationContent;
	private String createDate;
	/**
	 * Kept apart from createDate; neither time is parsed or ordered here.
	 */
	private String updateTime;
	private String doctorId;
	private String patientId;
	private String promoter;
	private String medicalExtendId;
	private String yn;
	private String status;

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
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
}
