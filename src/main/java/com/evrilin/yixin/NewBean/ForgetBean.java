/*
 * Holds a reply whose result carries a token, user id, doctor id and status.
 */
package com.evrilin.yixin.NewBean;

public class ForgetBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public String token;
		public int useId;
		public int doctorId;
		public int status;
	}
}
