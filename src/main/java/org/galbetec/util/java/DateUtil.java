package org.galbetec.util.java;

import java.util.Calendar;

/**
 * Date helpers.
 */
public class DateUtil {

	/**
	 * A new Calendar on the last dayOfWeek (Calendar.SUNDAY to Calendar.SATURDAY) on or before
	 * from, at the same time of day; from is left unchanged.
	 */
	public static Calendar getLastDayFrom(int dayOfWeek, Calendar from) {
		Calendar day = (Calendar) from.clone();
		while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			day.add(Calendar.DATE, -1);
		}
		return day;
	}

	/**
	 * The last dayOfWeek on or before today.
	 */
	public static Calendar getLast(int dayOfWeek) {
		return getLastDayFrom(dayOfWeek, Calendar.getInstance());
	}

	/**
	 * True on Saturday and Sunday.
	 */
	public static boolean isInWeekEnd(Calendar date) {
		int day = date.get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}
}
