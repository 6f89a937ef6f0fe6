package com.evrilin.yixin.NewBean;

/**
 * Holds a reply whose result is one article: title, thumbnail, body and source, int counts for
 * visits, likes and shares, share details and a tags string.
 */
public class InfoDetails {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public String title;
		public String thumbnail;
		public int informationId;
		public String content;
		public String source;
		public String author;
		public int visitCount;
		public int likeCount;
		public int shareCount;
		public String shareUrl;
		public String shareThumbnail;
		public String shareTiltle;
		public String tags;
	}
}
