/*
 * Pins CalendarHelper's conversions between yyyy-MM-dd HH:mm strings and seconds, its date
 * differences and month arithmetic, and its month layout values. getDifferentDateValue answers
 * with years, months, days, hours and minutes, in that order.
 */
package com.ixdarel.etzuche.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarHelperTest {

	@Test
	public void secondsAndDateStrings() {
		long start = CalendarHelper.getSecondsFormDateString("2016-05-20 12:00");
		assertEquals("2016-05-20 12:00", CalendarHelper.getDateStringFromSeconds(start));
		// One day and 2.5 hours later is 86400 + 9000, so the values are plain seconds.
		assertEquals(start + 86400 + 9000, CalendarHelper.getSecondsFormDateString("2016-05-21 14:30"));
		assertEquals("2016-05-20 09:05", CalendarHelper.getFormatDate(2016, 5, 20, 9, 5));
	}

	@Test
	public void differencesAndAddedMonths() {
		assertArrayEquals(new int[] { 0, 0, 2, 3, 15 },
				CalendarHelper.getDifferentDateValue("2016-05-20 08:00", "2016-05-22 11:15"));
		// One month from Jan 31 lands on Feb 29, because 2016 is a leap year. Two more days reach
		// Mar 2, and 2 h 15 min remain.
		assertArrayEquals(new int[] { 0, 1, 2, 2, 15 },
				CalendarHelper.getDifferentDateValue("2016-01-31 08:00", "2016-03-02 10:15"));
		// An end before the start gives a negative minutes field instead of borrowing from the
		// hours.
		assertArrayEquals(new int[] { 0, 0, 0, 0, -45 },
				CalendarHelper.getDifferentDateValue("2016-05-20 08:45", "2016-05-20 08:00"));
		String end = CalendarHelper.dateAddMonths("2016-05-20 09:00", 12);
		assertEquals("2017-05-20 09:00", end);
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0 }, CalendarHelper.getDifferentDateValue("2016-05-20 09:00", end));
		// Adding a month to Jan 31 clamps to the last day of February.
		assertEquals("2016-02-29 09:00", CalendarHelper.dateAddMonths("2016-01-31 09:00", 1));
	}

	@Test
	public void monthLayout() {
		assertEquals(29, CalendarHelper.getDays(2016, 2));
		// 2016-05-01 是星期日
		assertEquals(1, CalendarHelper.getWeekOfMonthFirstDay(2016, 5));
		assertEquals("2016-05", CalendarHelper.getFormatYearMonth(2016, 5));
	}
}
