/*
 * Picks the anniversary the widget shows from the app's SQLite database, opened read-only.
 * Enabled, non-deleted rows become beans through fromCursor, and filterOutMinDayBean picks the one
 * with the fewest remaining days; with no usable rows a fixed default bean of 365 days is
 * returned.
 */
package com.veldaro.minialarm.widgets.anniversary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AnniversaryWidgetModel {

    public static AnniversaryWidgetBean getNextAnniversary(Context context) {

        // 数据库路劲 /data/data/包名/databases/数据库名字
        String fileName = context.getDatabasePath("appmatrix-app.db").getAbsolutePath();
        List<AnniversaryWidgetBean> anniversaryBeans = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = null;
        // An exception while opening or reading is swallowed, so the list keeps whatever rows were
        // read before it, and the finally block still closes cursor and database.
        try {
            db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("SELECT * FROM anniversary where isDeleted=0 and isEnabled=1", null);
            // 遍历查询到的数据
            while (cursor.moveToNext()) {
                AnniversaryWidgetBean anniversaryBean = AnniversaryWidgetBean.fromCursor(cursor);
                // Null beans and negative remaining days are dropped, so an anniversary with 0
                // days left still counts.
                if (anniversaryBean != null && anniversaryBean.getRemainDays() >= 0) {
                    anniversaryBeans.add(anniversaryBean);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                // 关闭连接
                db.close();
            }
        }

        // This size check matters because filterOutMinDayBean calls get(0) and would throw on an
        // empty list.
        if (anniversaryBeans.size() > 0) {
            return filterOutMinDayBean(anniversaryBeans);
        } else {
            return new AnniversaryWidgetBean(365, "极简闹钟", "时光的礼物");
        }
    }

    public static AnniversaryWidgetBean filterOutMinDayBean(List<AnniversaryWidgetBean> anniversaryBeans) {
        // A strict less-than keeps the earliest bean on a tie: remaining days 5, 2, 2 return the
        // first bean with 2.
        AnniversaryWidgetBean minDaysBean = anniversaryBeans.get(0);
        for (AnniversaryWidgetBean anniversary : anniversaryBeans) {
            if (anniversary.getRemainDays() < minDaysBean.getRemainDays()) {
                minDaysBean = anniversary;
            }
        }
        return minDaysBean;
    }
}
