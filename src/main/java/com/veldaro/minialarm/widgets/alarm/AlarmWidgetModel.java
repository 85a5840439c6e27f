/*
 * Reads the app's alarm database read-only and finds the enabled, non-deleted alarm that rings
 * soonest, for the widget's next-alarm line. getNextAlarm turns each row into an AlarmWidgetBean
 * through AlarmWidgetBean.fromCursor, then passes the kept beans to filterOutMinAlarm, which picks
 * the smallest next-ring timestamp.
 */
package com.veldaro.minialarm.widgets.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldaro.minialarm.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AlarmWidgetModel {

    /**
     * 获取下一个闹钟的信息
     */
    public static AlarmWidgetBean getNextAlarm(Context context) {
        List<AlarmWidgetBean> alarmList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Any exception, including a bad timestamp inside fromCursor, is logged and ends the scan;
        // beans gathered before it still count. The cursor and the database are closed in finally
        // either way.
        try {
            db = SQLiteDatabase.openDatabase(
                    context.getDatabasePath("appmatrix-app.db").getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery(
                    "SELECT * FROM alarm_clock where isDeleted=0 and isEnabled=1", null);
            while (cursor.moveToNext()) {
                AlarmWidgetBean bean = AlarmWidgetBean.fromCursor(cursor);
                if (bean != null) {
                    if (bean.getNextAlarmTimestamp() >= 0) {
                        alarmList.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("AlarmWidget => AlarmWidgetModel::getNextAlarm", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        AlarmWidgetBean bean = null;
        // With no usable rows an empty bean with null time and title is returned instead of null,
        // so callers can read its fields without a null check.
        if (alarmList.size() > 0) {
            bean = filterOutMinAlarm(alarmList);
        } else {
            bean = new AlarmWidgetBean();
        }
        return bean;
    }

    /**
     * 从多个闹钟中找出下一个闹钟
     */
    public static AlarmWidgetBean filterOutMinAlarm(List<AlarmWidgetBean> alarmList) {
        LogUtil.d("AlarmWidget => AlarmWidgetModel::filterOutMinAlarm list.size=" +
                alarmList.size());
        AlarmWidgetBean minAlarm = null;
        for (AlarmWidgetBean item : alarmList) {
            LogUtil.d("AlarmWidget => AlarmWidgetModel::nextAlarmSeconds 下一个"
                    + "['" + item.getAlarmTitle() + "'"
                    + "-'" + item.getAlarmTime() + "'"
                    + "-'" + item.getNextAlarmTimestamp() + "']");
            // Strict less-than keeps the earliest item on ties: timestamps 1000, 500, 500 select
            // the second item. An empty list returns null.
            if (minAlarm == null) {
                minAlarm = item;
            } else {
                if (item.getNextAlarmTimestamp() < minAlarm.getNextAlarmTimestamp()) {
                    minAlarm = item;
                }
            }
        }
        if (minAlarm != null) {
            LogUtil.d("AlarmWidget => AlarmWidgetModel::filterOutMinAlarm 结果"
                    + "['" + minAlarm.getAlarmTitle() + "'"
                    + "-'" + minAlarm.getAlarmTime() + "'"
                    + "-'" + minAlarm.getNextAlarmTimestamp() + "']");
        }
        return minAlarm;
    }

}
