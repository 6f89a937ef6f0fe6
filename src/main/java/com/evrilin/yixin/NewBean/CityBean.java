/*
 * Holds a reply whose result has a count and a list of city names.
 */
package com.evrilin.yixin.NewBean;

import java.util.List;

public class CityBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public int count;
		public List<CityList> cityList;
		public class CityList{
			public String name;
		}
	}
}
