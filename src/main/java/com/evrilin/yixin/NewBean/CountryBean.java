/*
 * Holds a reply whose result has a count and a list of names under countyList.
 */
package com.evrilin.yixin.NewBean;

import java.util.List;

public class CountryBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public int count;
		public List<CountyList> countyList;
		public class CountyList{
		public String name;
		}
	}
}
