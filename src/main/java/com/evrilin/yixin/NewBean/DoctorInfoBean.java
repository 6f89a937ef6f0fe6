/*
 * Holds a reply whose result gives a token, user and doctor ids, and a nested doctor profile. The
 * profile has personal details, position, department and hospital, each as a name plus an id, and
 * two free-text fields.
 */
package com.evrilin.yixin.NewBean;

public class DoctorInfoBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public String token;
		public int userId;
		public int doctorId;
		public Doctorinfo doctorInfo;
		public class Doctorinfo{
			public int id;
			public int userId;
			public String name;
			public String sex;
			public String birthday;
			public String headThumb;
			public String position;
			public int positoinId;
			public String department;
			public int departmentId;
			public String hospital;
			public int hospitalId;
			public String description;
			public String goodAt;
			
		}
	}
}
