/*
 * Builds Calendar values in the default time zone: midnight today, midnight of a parsed date, or
 * today at a parsed hour and minute, with null for malformed text.
 */
package com.veldaro.minialarm.utils;

import java.util.Calendar;

public class DateUtil {

    public static Calendar getTodayCalendar(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Expects three dash-separated numbers, year first; a wrong part count or a non-numeric part
     * returns null.
     */
    public static Calendar getTargetCalendar(String date){
        String[] parts = date.split("-");
        if (parts.length != 3) {
            System.err.println("Invalid date format.");
            return null;
        }

        try {
            int year = Integer.parseInt(parts[0]);
            // Calendar months are zero-based, so an input month of 3 becomes 2, which is March.
            int month = Integer.parseInt(parts[1]) - 1;
            int day = Integer.parseInt(parts[2]);
            Calendar calendar = Calendar.getInstance();
            // 清除时间部分
            calendar.set(year, month, day,0,0,0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses hour:minute onto the current date; seconds and milliseconds keep the current clock
     * values, so "7:30" gives today at 07:30 plus whatever seconds it is now.
     */
    public static Calendar getTimeCalendar(String time){
        String[] parts = time.split(":");
        if (parts.length != 2) {
            System.err.println("Invalid date format.");
            return null;
        }

        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE,minute);
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

}
