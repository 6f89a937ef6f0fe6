/*
 * Formats a person's age and sex for display from the text the backend sends. getUserAge builds on
 * getAgeByBirthday.
 */
package com.evrilin.yixin.utils;

import java.util.Calendar;

public class PersonUtil {
	/**
	 * Full years from a "yyyy-MM-dd" birthday (a time after it is ignored) to today, as text;
	 * "" when the birthday can't be read.
	 */
	public static String getAgeByBirthday(String birthday) {
		if (Utils.isNull(birthday)) {
			return "";
		}
		// Only the part before the first space is kept, then split on dashes. A missing month or
		// day counts as 1.
		String[] parts = birthday.trim().split(" ")[0].split("-");
		try {
			int year = Integer.parseInt(parts[0]);
			int month = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
			int day = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - year;
			int nowMonth = now.get(Calendar.MONTH) + 1;
			// A year is taken off if this year's birthday has not yet come. For someone born on
			// month 6, day 15, a check 30 years later on month 6, day 14 gives 29; on day 15 it
			// gives 30.
			if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
				age--;
			}
			// A birthday in the future would give a negative age, so it is shown as 0.
			return String.valueOf(Math.max(age, 0));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * The age with its unit, "35岁"; "" when the birthday can't be read.
	 */
	public static String getUserAge(String birthday) {
		String age = getAgeByBirthday(birthday);
		return age.length() == 0 ? "" : age + "岁";
	}

	/**
	 * "1" is 男, "0" or "2" is 女; a name already given stays as it is.
	 */
	public static String getSex(String sex) {
		if ("1".equals(sex)) {
			return "男";
		}
		if ("0".equals(sex) || "2".equals(sex)) {
			return "女";
		}
		return sex == null ? "" : sex;
	}
}
