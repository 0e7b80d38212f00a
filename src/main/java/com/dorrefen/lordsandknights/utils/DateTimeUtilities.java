/*
 * Time helpers for the game client. They check whether a date falls in the configured
 * night-defense window, give milliseconds left before a server completion date, and format
 * completion and arrival times. They read the static BKServerSession state (defaultValues,
 * serverTime), which must be set before they are called.
 */
package com.dorrefen.lordsandknights.utils;

import com.dorrefen.lordsandknights.global.DefaultValues;
import com.dorrefen.lordsandknights.model.BKServerSession;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtilities {

	public synchronized static boolean isAtNightDefense(Date date) {
		DefaultValues defaults = BKServerSession.defaultValues;

        // The deprecated Date getters read hours and minutes in the device's default time zone.
        int curHour = date.getHours();
        int curMinute = date.getMinutes();
        int startMin = defaults.getNightDefenseStartMinute();
        int endMin =  defaults.getNightDefenseEndMinute();
        int startHour =  defaults.getNightDefenseStartHour();
        int endHour =  defaults.getNightDefenseEndHour();
        
        // A window that crosses midnight is unrolled onto a 48-hour scale. With 22:00–06:00 and
        // now 02:30, the hour becomes 26 and the end 30, so 22 < 26 < 30 returns true. At 21:59
        // the hour stays 21 and fails every test.
        if (endHour<startHour) {
           if (curHour<endHour) {
              curHour+=24;
           }
           endHour+=24;
        }
        // Minutes are unrolled the same way, but only outside the start and end hours.
        if (endMin<startMin && curHour!=startHour && curHour!=endHour) {
           if (curMinute<endMin) {
              curMinute+=60;
           }
           endMin+=60;
        }
        
        if (curHour>startHour && curHour<endHour) {
          //!note that in this case the hours are normalized and may exceed 24 hours!
          return true;
        } else if (curHour==startHour && curMinute>=startMin) {
          return true;
        } else if (curHour==endHour && curMinute<endMin) {
          return true;
        }
 
        return false;
	}

	public synchronized static long getDeltaTimeMillisLeft(Date serverCompleteDate) {
		Date serverdate = BKServerSession.serverTime;
		// Positive while the completion lies ahead of the last known server time, negative once it
		// has passed.
		long result = serverCompleteDate.getTime() - serverdate.getTime();
		
		return result;
	}

	public synchronized static String getCorrectedCompleteDate(Date serverCompleteDate) {
		long millisLeftByServer = serverCompleteDate.getTime();
		Date correctedCompleteDate = new Date(millisLeftByServer);
		return DateConverter.convertDateToString(correctedCompleteDate);
	}

	public synchronized static boolean isDateInPast(Date serverCompleteDate) {
		// Compares against the device clock, not the session's server time.
		Date today = new Date();
		return today.after(serverCompleteDate);
	}

	public synchronized static String getArrivalTimeToString(long duration) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, (int) duration);
		return DateConverter.convertDateToString(calendar.getTime());
	}

	public synchronized static Date getArrivalTime(long duration) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, (int) duration);
		return calendar.getTime();
	}
}
