package com.evrilin.yixin.NewBean;

import java.util.List;

/**
 * Holds a reply whose result is a list of entries, each pairing a journal id and date with a
 * calendar value.
 */
public class Calendar {
	public int code;
	public String message;
	public Result result;
	public class Result{
		public List<CalendarList> calendarList;
		public class CalendarList{
			public int journalId;
			public String calendarValue;
			public String journalDate;
		}
	}
}
