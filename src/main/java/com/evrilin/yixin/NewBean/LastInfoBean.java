package com.evrilin.yixin.NewBean;

/**
 * Holds a reply whose result is one doctor's stored profile. Position, department and hospital
 * each come as an id and a name, with three card strings and the doctor id.
 */
public class LastInfoBean {
	public String code;
	public String message;
	public Result result;
	public class Result{
		public String name;
		public String sex;
		public int positionId;
		public String position;
		public int departmentId;
		public String department;
		public int hospitalId;
		public String hospital;
		public String doctorCard;
		public String businessCard;
		public String workCard;
		public int doctorId;
	}
}
