/*
 * Formats the current date in the default time zone, either as the month's last day in yyyyMMdd or
 * in a pattern the caller gives.
 */
package com.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/*
	 * 函数说明：当月最后一天（yyyyMMdd）
	 * */
	public static String getLastDayOfCurrMonth() {
		Calendar cal = Calendar.getInstance();
		// getActualMaximum gives the current month's real length, e.g. 29 in a leap-year February.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	/*
	 * 函数说明：按格式返回当前日期
	 * */
	public static String getToday(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/*
	 * 函数说明：按格式返回当前时间
	 * */
	public static String getNow(String pattern) {
		return getToday(pattern);
	}
}
