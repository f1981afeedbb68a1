/*
 * Converts between date strings, epoch seconds and Calendar objects, splits the span between two
 * dates into calendar units, and answers month-level questions. All parsing goes through
 * getDateFormString.
 */
package com.ixdarel.etzuche.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间转换工具,日期字符串格式为"yyyy-MM-dd HH:mm",月份参数为1-12
 */
public class CalendarHelper {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * A new formatter is made on each call, so no SimpleDateFormat instance, which is not
	 * thread-safe, is shared between callers.
	 */
	private static SimpleDateFormat getFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA);
	}

	/** 当前时间,如"2016-05-20 14:30" */
	public static String getCurrentTime() {
		return getFormat(DATE_FORMAT).format(new Date());
	}

	/** 当前时间(精确到秒),如"2016-05-20 14:30:05" */
	public static String getCurrentTimes() {
		return getFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 秒数转换成日期字符串 */
	public static String getDateStringFromSeconds(long seconds) {
		// seconds is a long, so multiplying by 1000 does not overflow for any realistic value.
		return getFormat(DATE_FORMAT).format(new Date(seconds * 1000));
	}

	/** 日期字符串转换成秒数,无法解析时返回0 */
	public static long getSecondsFormDateString(String date) {
		Calendar calendar = getDateFormString(date);
		return calendar == null ? 0 : calendar.getTimeInMillis() / 1000;
	}

	/** 日期字符串转换成日历,无法解析时返回null */
	public static Calendar getDateFormString(String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(getFormat(DATE_FORMAT).parse(date));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	/** 日期加上若干月,月末日期取目标月的最后一天 */
	public static String dateAddMonths(String date, int months) {
		// The date must parse, because the result is used without a null check.
		Calendar calendar = getDateFormString(date);
		calendar.add(Calendar.MONTH, months);
		return getFormat(DATE_FORMAT).format(calendar.getTime());
	}

	/**
	 * 两个日期之间相差的{年,月,天,时,分},结束日期早于开始日期时各值为负
	 */
	public static int[] getDifferentDateValue(String start_date, String end_date) {
		Calendar start = getDateFormString(start_date);
		Calendar end = getDateFormString(end_date);
		int sign = 1;
		// Swapping keeps the arithmetic on a non-negative span, and sign puts the direction back
		// on every returned field.
		if (end.before(start)) {
			Calendar temp = start;
			start = end;
			end = temp;
			sign = -1;
		}
		// Calendar months are 0-based, but only their difference is used, so the offset cancels.
		int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
				+ end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
		Calendar middle = (Calendar) start.clone();
		middle.add(Calendar.MONTH, months);
		// Whole months count only if start plus that many months does not pass end. From 10:00 on
		// day 20 to 09:00 on day 20 of the next month, one month overshoots by an hour, so months
		// falls to 0 and the whole span is counted in days.
		if (middle.after(end)) {
			months--;
			middle = (Calendar) start.clone();
			middle.add(Calendar.MONTH, months);
		}
		// What is left after whole months is split into days, hours and minutes. From 10:00 on day
		// 15 to 09:00 on day 16 of the next month, months is 1, the rest is 1380 minutes, and the
		// result is {0, 1, 0, 23, 0}.
		long minutes = (end.getTimeInMillis() - middle.getTimeInMillis()) / 60000;
		return new int[] { sign * (months / 12), sign * (months % 12),
				sign * (int) (minutes / 1440), sign * (int) (minutes / 60 % 24),
				sign * (int) (minutes % 60) };
	}

	/** 某月的天数 */
	public static int getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() resets every field, so the hour and other fields of the current time do not
		// carry into the computation.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 某月第一天是星期几,1为星期日,7为星期六 */
	public static int getWeekOfMonthFirstDay(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/** 年月,如"2016-05" */
	public static String getFormatYearMonth(int year, int month) {
		return String.format(Locale.CHINA, "%d-%02d", year, month);
	}

	/** 年月日时分组成的日期字符串 */
	public static String getFormatDate(int year, int month, int day, int hours, int minutes) {
		return String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", year, month, day, hours, minutes);
	}
}
