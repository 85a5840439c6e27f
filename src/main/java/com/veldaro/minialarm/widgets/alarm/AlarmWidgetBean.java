/*
 * Turns one alarm_clock cursor row into an AlarmWidgetBean holding the row's time text, its title
 * and the epoch-millisecond instant the alarm next rings. A stored timestamp that is still in the
 * future is used as it is; otherwise the instant comes from the time text and is moved forward a
 * day if it has passed. AlarmWidgetModel ranks beans by that instant.
 */
package com.veldaro.minialarm.widgets.alarm;

import android.database.Cursor;

import com.veldaro.minialarm.utils.DBCursorUtils;
import com.veldaro.minialarm.utils.DateUtil;
import com.veldaro.minialarm.utils.LogUtil;

import java.util.Calendar;
import java.util.Date;

public class AlarmWidgetBean {

    public String alarmTime;

    public String alarmTitle;

    public long nextAlarmTimestamp;

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getAlarmTitle() {
        return alarmTitle;
    }

    public long getNextAlarmTimestamp() {
        return nextAlarmTimestamp;
    }

    /**
     * Returns null for a null cursor or when DateUtil.getTimeCalendar yields no calendar, and
     * AlarmWidgetModel drops such rows; a non-numeric timestamp makes parseLong throw.
     */
    public static AlarmWidgetBean fromCursor(Cursor cursor) {
        if (cursor == null) return null;
        String ts = cursor.getString(cursor.getColumnIndex("timestamp"));
        String time = (String) DBCursorUtils.getColumnValue(cursor, "time");
        String title = (String) DBCursorUtils.getColumnValue(cursor, "title");
        Calendar calendar = DateUtil.getTimeCalendar(time);
        if (calendar == null) return null;
        Date nowTime = Calendar.getInstance().getTime();
        long timestamp = 0L;
        // A null timestamp column stays 0, which is never after now, so the time-of-day branch is
        // taken.
        if (ts != null) {
            timestamp = Long.parseLong(ts);
        }
        long alarmTimestamp;
        if (timestamp > nowTime.getTime()) {
            alarmTimestamp = timestamp;
        } else {
            Date alarmDate = calendar.getTime();
            alarmTimestamp = alarmDate.getTime();
            // 今天的时间已过，顺延到明天（毫秒）
            if (alarmDate.before(nowTime)) {
                // Example: a calendar instant of 07:30 checked at 08:00 the same day gets
                // 86,400,000 ms added, which gives 07:30 the next day.
                alarmTimestamp = alarmTimestamp + 24 * 60 * 60 * 1000L;
            }
        }
        LogUtil.d("AlarmWidget => AlarmWidgetBean::fromCursor "
                + "['" + title + "'"
                + "-'" + time + "'"
                + "-'" + alarmTimestamp + "']"
                + " timestamp['" + timestamp + "']");
        AlarmWidgetBean bean = new AlarmWidgetBean();
        bean.alarmTime = time;
        bean.alarmTitle = title;
        bean.nextAlarmTimestamp = alarmTimestamp;
        return bean;
    }

}
