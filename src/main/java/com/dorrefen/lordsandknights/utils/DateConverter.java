package com.dorrefen.lordsandknights.utils;

import com.dorrefen.lordsandknights.Constants;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts the server's UTC dates (Constants.TIME_PATTERN) to Date, and dates to the display text
 * (Constants.DATE_PATTERN, local time). A new formatter per call, since instances are shared
 * between threads.
 */
public class DateConverter implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * @return the date, or null when the text does not match the pattern
	 */
	public Date convertStringToDate(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.TIME_PATTERN);
		// Server times are UTC. Without this, the text would be read in the device's time zone and
		// be off by its offset.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return formatter.parse(date);
		} catch (ParseException e) {
			// A text that does not match gives null, so every caller has to handle a missing date.
			e.printStackTrace();
			return null;
		}
	}

	public static String convertDateToString(Date date) {
		// No time zone is set, so the display is in the device's local zone.
		return new SimpleDateFormat(Constants.DATE_PATTERN).format(date);
	}
}
