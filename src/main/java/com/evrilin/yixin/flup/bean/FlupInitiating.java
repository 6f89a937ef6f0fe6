/*
 * Describes one patient waiting for a follow-up to be started. It holds ids, name, sex, birthday,
 * age, head image, the surgery and its time, and a case type. All values except count are strings,
 * stored and returned exactly as set.
 */
package com.evrilin.yixin.flup.bean;

/**
 * 待发起随访的患者
 */
public class FlupInitiating {
	private int count;
	private String patientId;
	private String medicalExtendId;
	private String headThumb;
	private String name;
	private String sex;
	/**
	 * Birthday and age are kept as separate strings; nothing here derives one from the other, so
	 * they can disagree.
	 */
	private String birthday;
	private String age;
	private String surgeryTime;
	/**
	 * surgery and surgeryTime are plain text, with no parsing of the time.
	 */
	private String surgery;
	private String caseType;

	public void setCount(int count) {
		this.count = count;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getMedicalExtendId() {
		return medicalExtendId;
	}

	public void setMedicalExtendId(String medicalExtendId) {
		this.medicalExtendId = medicalExtendId;
	}

	public String getHeadThumb() {
		return headThumb;
	}

	public void setHeadThumb(String headThumb) {
		this.headThumb = headThumb;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSurgeryTime() {
		return surgeryTime;
	}

	public void setSurgeryTime(String surgeryTime) {
		this.surgeryTime = surgeryTime;
	}

	public String getSurgery() {
		return surgery;
	}

	public void setSurgery(String surgery) {
		this.surgery = surgery;
	}

	public void setCaseType(String caseType) {
		this.caseType = caseType;
	}
}
