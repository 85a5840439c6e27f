/*
 * Supplies the text every alarm widget theme shows: clock time, Chinese-format Gregorian date,
 * lunar date with an optional short festival name, and the next-alarm line. Each method reads the
 * current moment itself, and getNextAlarm also queries the database through AlarmWidgetModel.
 */
package com.veldaro.minialarm.widgets.alarm;

import android.content.Context;

import com.xhinliang.lunarcalendar.Festivals;
import com.xhinliang.lunarcalendar.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public abstract class AlarmWidgetCreatorBase {

    public String getTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // HOUR_OF_DAY gives a 24-hour clock and %02d pads, so 7:05 in the evening becomes "19:05".
        return String.format("%02d:%02d", hour, minute);
    }

    public String getDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 EEEE", Locale.CHINA);
        return dateFormat.format(calendar.getTime());
    }

    public String getLunar() {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 month passed to the lunar
        // library.
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        LunarCalendar lunarCalendar = LunarCalendar.obtainCalendar(y, m, d);
        String lunarFestival = null;
        Festivals festivals = lunarCalendar.getFestivals();
        if (festivals != null) {
            Iterator<String> iterator = festivals.getSet().iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                if (item == null) continue;
                // Only the first festival name of at most three characters, in the set's iteration
                // order, is kept; longer names and nulls are skipped.
                if (item.length() <= 3) {
                    lunarFestival = item;
                    break;
                }
            }
        }
        String month = lunarCalendar.getLunarMonth();
        String day = lunarCalendar.getLunarDay();
        String result;
        if (lunarFestival != null && lunarFestival.length() > 0) {
            result = String.format("%s月%s%s", month, day, lunarFestival);
        } else {
            result = String.format("%s月%s", month, day);
        }
        return result;
    }

    public String getNextAlarm(Context context) {
        AlarmWidgetBean bean = AlarmWidgetModel.getNextAlarm(context);
        String alarmTime = bean.getAlarmTime();
        String alarmTitle = bean.getAlarmTitle();
        String result = null;
        // AlarmWidgetModel returns an empty bean rather than null, so a missing or empty time
        // yields a null result, which the creators use to hide the block.
        if (alarmTime != null && alarmTime.length() > 0) {
            result = String.format("%s %s", alarmTime, alarmTitle);
        }
        return result;
    }

}
