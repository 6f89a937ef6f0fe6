package com.evrilin.yixin.NewBean;

import java.util.List;

/**
 * Holds a reply whose result has a count and a list of hospitals, each an id and a name.
 */
public class HospitalBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public int count;
		public List<Hospitallist> hospitalList;
		public class Hospitallist{
			public int id;
			public String name;
		}
	}
}
