/*
 * Holds one follow-up report as four parts: feedback, operation record, patient and question list,
 * each filled through the setters by FlupReportParser. Every part starts null and stays null when
 * the parser finds no matching section in the response.
 */
package com.evrilin.yixin.flup.bean;

import java.util.ArrayList;

/**
 * 报告信息
 */
public class FlupReport {
	/**反馈信息*/
	private FlupReportFeedback flupReportFeedback;
	/**手术记录*/
	private FlupReportOperation flupReportOperation;
	/**患者*/
	private FlupReportPatient flupReportPatient;
	/**问题*/
	private ArrayList<FlupReportQuestion> flupReportQuestions;
	/**反馈信息*/
	public FlupReportFeedback getFlupReportFeedback() {
		return flupReportFeedback;
	}
	/**反馈信息*/
	public void setFlupReportFeedback(FlupReportFeedback flupReportFeedback) {
		this.flupReportFeedback = flupReportFeedback;
	}
	/**手术记录*/
	public FlupReportOperation getFlupReportOperation() {
		return flupReportOperation;
	}
	/**手术记录*/
	public void setFlupReportOperation(FlupReportOperation flupReportOperation) {
		this.flupReportOperation = flupReportOperation;
	}
	/**患者*/
	public FlupReportPatient getFlupReportPatient() {
		return flupReportPatient;
	}
	/**患者*/
	public void setFlupReportPatient(FlupReportPatient flupReportPatient) {
		this.flupReportPatient = flupReportPatient;
	}
	/**问题*/
	public ArrayList<FlupReportQuestion> getFlupReportQuestions() {
		// Hands back the stored list itself, not a copy, so a caller's edits to it change this
		// report's questions.
		return flupReportQuestions;
	}
	/**问题*/
	public void setFlupReportQuestions(
			ArrayList<FlupReportQuestion> flupReportQuestions) {
		this.flupReportQuestions = flupReportQuestions;
	}
}
