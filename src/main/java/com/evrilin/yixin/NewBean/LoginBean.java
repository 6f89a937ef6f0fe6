/*
 * Holds a login reply. MainActivity parses it with Gson but reads only result.status and
 * result.doctorId from it, taking the other fields from the raw JSON.
 */
package com.evrilin.yixin.NewBean;

public class LoginBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public int status;
		public String token;
		public int userId;
		public int doctorId;
		public DoctorInfo doctorInfo;
		public class DoctorInfo{
			public String name;//	String	医生姓名
			public String birthday;//	String	出生日期
			public String headThumb;//	String	医生头像
			public String sex;
		}
	}
}
