/*
 * Holds a reply whose result has a count and a list of departments, each an id and a name.
 */
package com.evrilin.yixin.NewBean;

import java.util.List;

public class DepartmentBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public int count;
		public List<Departmentlist> departmentList;
		public class Departmentlist{
		public int id;
		public String name;
		}
	}

}
