/*
 * Holds a reply whose result describes one journal issue: its id, date and thumbnail, an update
 * flag, a string of ids and a list of articles, each carrying its own list of reviews.
 */
package com.evrilin.yixin.NewBean;

import java.util.List;

public class InfoListBean {
	
	public String code;
	public String message;
	public Result result;
	public class Result{
		public int journalId;
		public String journalDate;
		public String journalThumbnail;
		public String delInformationIds;
		public boolean updateStatus;
		public List<InformationList> informationList;
		public class InformationList{
			public int columnId;
			public String column;
			public int informationId;
			public String title;
			public String thumbnail;
			public String content;
			public String source;
			public String author;
			public int visitCount;
			/**
			 * likeCount and shareCount are strings here, unlike the int counts in InfoDetails.
			 */
			public String likeCount;
			public String shareCount;
			public String shareUrl;
			public String shareThumbnail;
			public String shareTitle;
			public List<ReviewList> reviewList;
		}
		/**
		 * ReviewList sits beside InformationList inside Result, and each article's reviewList
		 * field refers to it.
		 */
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
			public int status;
			public String content;
			public String createTime;
		}
	}

}
