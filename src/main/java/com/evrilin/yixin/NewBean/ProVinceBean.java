package com.evrilin.yixin.NewBean;

import java.util.List;

/**
 * Holds a reply whose result has a count and a list of province names.
 */
public class ProVinceBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public int count;
		public List<ProvinceList> provinceList;
		public class ProvinceList{
			public String name;
		}
	}
}
