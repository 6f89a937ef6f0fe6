package com.evrilin.yixin.NewBean;

import java.util.List;

/**
 * Holds a reply whose result has a count and a list of positions, each an id and a name.
 */
public class PostBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public int count;
		public List<Positionlist> positionList;
		public class Positionlist{
		public int id;
		public String name;
		}
	}
}
