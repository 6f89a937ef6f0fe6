/*
 * One feedback entry in a follow-up report. followupId and operationId link it to its follow-up
 * and record, and patientId and doctorId link it to the people involved.
 */
package com.evrilin.yixin.flup.bean;

/**
 * 报告中的反馈
 */
public class FlupReportFeedback {
	private String id;
	private String followupId;
	private String operationId;
	private String patientId;
	private String doctorId;
	/**
	 * Every value is a String, including createDate and isRead. Ordering by date or testing the
	 * read flag therefore needs parsing by the caller.
	 */
	private String createDate;
	private String isRead;
	private String yn;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public void setFollowupId(String followupId) {
		this.followupId = followupId;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public void setYn(String yn) {
		this.yn = yn;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
