/*
 * Turns a database row describing an anniversary into the values an anniversary widget displays.
 * fromCursor reads the date, title and type columns and works out the days until the next yearly
 * occurrence. It formats that occurrence's date and, for birthday or wedding types, adds the age
 * or a named wedding anniversary to short titles. getWeddingDescByYears maps a year count to that
 * wedding label.
 */
package com.veldaro.minialarm.widgets.anniversary;

import android.database.Cursor;

import com.veldaro.minialarm.utils.DBCursorUtils;
import com.veldaro.minialarm.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AnniversaryWidgetBean {


    public AnniversaryWidgetBean() {
    }

    public AnniversaryWidgetBean(int remainDays, String targetDate, String targetTitle) {
        this.remainDays = remainDays;
        this.targetDate = targetDate;
        this.targetTitle = targetTitle;
    }

    // 剩余天数
    public int remainDays;
    // 目标纪念日
    public String targetDate;
    // 纪念日标题
    public String targetTitle;

    public int getRemainDays() {
        return remainDays;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    /**
     * Returns null for a null cursor, and also when DateUtil yields no calendar for the stored
     * date string.
     */
    public static AnniversaryWidgetBean fromCursor(Cursor cursor) {
        if (null == cursor) {
            return null;
        }

        // Columns are looked up by name and cast to String.
        String date = (String) DBCursorUtils.getColumnValue(cursor, "date");
        String title = (String) DBCursorUtils.getColumnValue(cursor, "title");
        String anniversaryType = (String) DBCursorUtils.getColumnValue(cursor, "anniversaryType");

        Calendar targetCalendar = DateUtil.getTargetCalendar(date);
        if (targetCalendar == null) {
            return null;
        }
        Calendar todayCalendar = DateUtil.getTodayCalendar();

        // 1. 计算剩余天数
        int targetYear = targetCalendar.get(Calendar.YEAR);
        int nowYear = todayCalendar.get(Calendar.YEAR);
        // Moves the anniversary into the current year so the day-of-year numbers can be compared
        // directly.
        targetCalendar.set(Calendar.YEAR, nowYear);
        int targetDay = targetCalendar.get(Calendar.DAY_OF_YEAR);
        int nowDay = todayCalendar.get(Calendar.DAY_OF_YEAR);
        int remainDay;
        // Once the date has passed this year, the count is measured to next year's occurrence. The
        // millisecond difference is rounded to whole days, as a clock change between the two
        // midnights makes it an hour short or long.
        if (targetDay < nowDay) {
            // Example: stored 2000/03/10, today 2024/03/12. Day 70 is less than day 72, so the
            // target moves to 2025/03/10. That is 363 days away.
            nowYear++;
            targetCalendar.set(Calendar.YEAR, nowYear);
            // The year is read back from the calendar so the formatted date and age use the year
            // actually stored there.
            nowYear = targetCalendar.get(Calendar.YEAR);

            Date targetDate = targetCalendar.getTime();
            Date nowDate = todayCalendar.getTime();
            long diff = targetDate.getTime() - nowDate.getTime();
            long days = Math.round((double) diff / TimeUnit.DAYS.toMillis(1));
            remainDay = (int) Math.abs(days);
        } else {
            // Still upcoming this year, so the day-of-year gap is used. Example: 2024/12/20 to
            // 2024/12/25 gives 5, and 0 means today.
            remainDay = Math.abs(targetDay - nowDay);
        }

        // Gives, for example, "2025/03/10": four-digit year, zero-padded month (Calendar months
        // start at 0, hence +1) and day.
        String targetDate = String.format("%4d/%02d/%02d",
                nowYear,
                targetCalendar.get(Calendar.MONTH) + 1,
                targetCalendar.get(Calendar.DAY_OF_MONTH));
        AnniversaryWidgetBean data = new AnniversaryWidgetBean();
        data.remainDays = remainDay;
        data.targetDate = targetDate;
        data.targetTitle = title;

        // Years between the stored year and the next occurrence; for 2000/03/10 seen in 2024 this
        // is 2025 − 2000 = 25.
        int diff = Math.abs(nowYear - targetYear);
        // 2. 如果是生日，需要根据日期计算出多少岁，拼接到名字后
        if ("birthday".equalsIgnoreCase(anniversaryType)) {
            // The suffix is added only to titles of at most six characters and for 1 to 99 years;
            // otherwise the title is kept unchanged.
            if (title.length() <= 6 && diff > 0 && diff < 100) {
                data.targetTitle = String.format("%s(%d岁)", title, diff);
            }
        }
        // 3. 如果是婚礼纪念日，需要根据日期计算出多少年，拼接对应的婚礼名称到名字后
        else {
            if ("wedding".equalsIgnoreCase(anniversaryType)) {
                if (title.length() <= 6 && diff > 0 && diff < 100) {
                    data.targetTitle = String.format("%s(%s)", title, getWeddingDescByYears(diff));
                }
            }
        }

        return data;
    }

    /**
     * 根据结婚年数获取婚礼纪念日名称
     * @return 婚礼纪念日名称
     * @param years 结婚年数
     */
    public static String getWeddingDescByYears(int years) {
        // Years with a named anniversary return that name; any other count returns the number
        // followed by 年, e.g. 16 gives "16年".
        switch (years) {
            case 1:
                return "纸婚";
            case 2:
                return "棉婚";
            case 3:
                return "皮革婚";
            case 4:
                return "丝婚";
            case 5:
                return "木婚";
            case 6:
                return "铁婚";
            case 7:
                return "铜婚";
            case 8:
                return "陶婚";
            case 9:
                return "柳婚";
            case 10:
                return "锡婚";
            case 11:
                return "钢婚";
            case 12:
                return "链婚";
            case 13:
                return "花边婚";
            case 14:
                return "象牙婚";
            case 15:
                return "水晶婚";
            case 20:
                return "瓷婚";
            case 25:
                return "银婚";
            case 30:
                return "珍珠婚";
            case 35:
                return "珊瑚婚";
            case 40:
                return "红宝石";
            case 45:
                return "蓝宝石";
            case 50:
                return "金婚";
            case 55:
                return "绿宝石";
            case 60:
                return "金刚钻";
            case 70:
                return "白金婚";
        }
        return String.valueOf(years) + "年";
    }

}
