package com.evrilin.yixin.NewBean;

/**
 * Holds a reply whose result is eight int fields named after areas such as patients, appointments,
 * team and follow-ups.
 */
public class RemindBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public int patient;
		public int myAppointment;
		public int myTeam;
		public int followup;
		public int followupWaitingStart;
		public int waitPatient;
		public int followupFeedback;
		public int my;
		
	}
}
