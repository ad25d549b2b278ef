/*
 * Decides whether trading may run now. On the last day of the current month, a current time at or
 * past the 2300 cutoff is reported as blocked; on other days no time check is made.
 */
package com.test;

import com.util.DateUtils;

public class Test {
	private static DateUtils date = new DateUtils();
	public static void main(String[] args) {
		String TimeLine = "2300";
		// Formats "2300" as "23:00"; the string needs at least four characters.
		String TimeLineShow = TimeLine.substring(0,2) + ":" + TimeLine.substring(2,4);
		System.out.println(TimeLineShow);
		String LastDay = DateUtils.getLastDayOfCurrMonth();
		System.out.println("当月最后一天为："+ LastDay);
		
		String NowDay = DateUtils.getToday("yyyyMMdd");
		System.out.println("当前日期为："+ NowDay);		
		
		String NowTime = DateUtils.getNow("HHmm");
		System.out.println("当前时间为："+ NowTime);
		
		// This holds only when today's yyyyMMdd text ends with the text returned for the month's
		// last day.
		if(NowDay.endsWith(LastDay)){
			System.out.println("当前日期为该月最后一天，需要判断交易时间");
			// The HHmm values compare as integers, so 2315 >= 2300 blocks trading while 2259 does
			// not.
			int NowTime1 =  Integer.parseInt(NowTime);
			int TimeLine1 =  Integer.parseInt(TimeLine);
			if(NowTime1 >= TimeLine1){
				System.out.println("交易时间在晚23:00后，不可以执行交易");
			}
		}else{
			System.out.println("当前日期非该月最后一天，不需要判断交易时间");
		}
	}

}
