package com.brilalix.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Seconds of the day as "HH:mm:ss", for example 3723 gives "01:02:03".
	 */
	public static String secondSwitchHourString(int second) {
		return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
	}

	public static String dateSwitchDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String dateSwitchTimeString(Date date) {
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}

	/**
	 * A time stamp that can stand in a file name, for example "20261216-083005".
	 */
	public static String dateSwitchStringEx(Date date) {
		return new SimpleDateFormat("yyyyMMdd-HHmmss").format(date);
	}
}
