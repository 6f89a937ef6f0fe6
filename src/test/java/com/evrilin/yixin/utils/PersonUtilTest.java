/*
 * Checks PersonUtil's age and sex helpers. The birthdays are built from today's calendar, so the
 * expected ages hold on any run date.
 */
package com.evrilin.yixin.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class PersonUtilTest {

    @Test
    public void ageCountsFullYearsOnly() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        String month = String.format("%02d", today.get(Calendar.MONTH) + 1);
        String day = String.format("%02d", today.get(Calendar.DAY_OF_MONTH));
        assertEquals("40", PersonUtil.getAgeByBirthday((year - 40) + "-" + month + "-" + day));
        assertEquals("40岁", PersonUtil.getUserAge((year - 40) + "-" + month + "-" + day + " 00:00:00"));
        // Not yet had the birthday this year: one year less.
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Skipped on the last day of the year. Tomorrow then falls in the next year and is no
        // longer a birthday still to come this year.
        if (tomorrow.get(Calendar.YEAR) == year) {
            assertEquals("39", PersonUtil.getAgeByBirthday((year - 40) + "-"
                    + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH)));
        }
        // Empty or unreadable birthdays give an empty string rather than throwing.
        assertEquals("", PersonUtil.getUserAge(""));
        assertEquals("", PersonUtil.getAgeByBirthday("unknown"));
    }

    @Test
    public void sexCodes() {
        assertEquals("男", PersonUtil.getSex("1"));
        assertEquals("女", PersonUtil.getSex("0"));
        // Only 1 maps to 男; any other code, even a word, gives 女.
        assertEquals("女", PersonUtil.getSex("2"));
        assertEquals("女", PersonUtil.getSex("女"));
    }
}
