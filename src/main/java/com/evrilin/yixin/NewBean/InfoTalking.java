package com.evrilin.yixin.NewBean;

import java.util.List;

/**
 * Holds a reply whose result has a count, kept as a string, and a list of reviews. Each review
 * names the patient and the replying doctor with ids and thumbnails, plus a status, content and
 * creation time.
 */
public class InfoTalking {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public String count;
		public List<ReviewList> reviewList;
		public class ReviewList{
			public int reviewId;
			public String patient;
			public int patientId;
			public String patientThumb;
			public String doctor;
			public int doctorId;
			public String doctorPosition;
			public String doctorHospital;
			public String doctorThumb;
			public int status;//	Int	1表示自己回复.2为别人回复
			public String content;
			public String createTime;
		}
	}
}
