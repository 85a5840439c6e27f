/*
 * Formats the current time: today's date as year/month/day, or a timestamp a given number of
 * seconds from now.
 */
package com.veldaro.minialarm.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return dateFormat.format(calendar.getTime());
    }

    public static String getNextAlarmDate(int second) {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        // Multiplying by 1000L widens to long before the product, so large second counts don't
        // overflow int; 90 seconds adds 90000 ms.
        long millis = currentDate.getTime() + second * 1000L;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(millis);
    }

}
