package org.galbetec.util.java;

import java.util.Calendar;

/**
 * Date helpers.
 */
public class DateUtil {

	/**
	 * A new Calendar on the last dayOfWeek on or before from.
	 */
	public static Calendar getLastDayFrom(int dayOfWeek, Calendar from) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The last dayOfWeek on or before today.
	 */
	public static Calendar getLast(int dayOfWeek) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * True on Saturday and Sunday.
	 */
	public static boolean isInWeekEnd(Calendar date) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
