// Replacement for the lunar calendar library (not served here): the conversion is Android's own
// android.icu.util.ChineseCalendar; this names the lunar month, day and festivals in Chinese.
package com.xhinliang.lunarcalendar;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Set;

public class LunarCalendar {
    public static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    public static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    public final int lunarMonth;
    public final int lunarDay;
    public final boolean isLeapMonth;
    public final int daysInMonth;

    public LunarCalendar(int lunarMonth, int lunarDay, boolean isLeapMonth, int daysInMonth) {
        this.lunarMonth = lunarMonth;
        this.lunarDay = lunarDay;
        this.isLeapMonth = isLeapMonth;
        this.daysInMonth = daysInMonth;
    }

    /**
     * The lunar date of a solar date; month counts from 1.
     */
    public static LunarCalendar obtainCalendar(int year, int month, int day) {
        ChineseCalendar chinese = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        return new LunarCalendar(chinese.get(ChineseCalendar.MONTH) + 1,
                chinese.get(ChineseCalendar.DAY_OF_MONTH),
                chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1,
                chinese.getActualMaximum(ChineseCalendar.DAY_OF_MONTH));
    }

    /**
     * 正 … 腊, with 闰 before a leap month.
     */
    public String getLunarMonth() {
        return (isLeapMonth ? "闰" : "") + MONTHS[lunarMonth - 1];
    }

    /**
     * 初一 … 初十, 十一 … 十九, 二十, 廿一 … 廿九, 三十.
     */
    public String getLunarDay() {
        if (lunarDay <= 10) {
            return "初" + DIGITS[lunarDay - 1];
        }
        if (lunarDay == 20 || lunarDay == 30) {
            return DIGITS[lunarDay / 10 - 1] + "十";
        }
        return new String[]{"十", "廿"}[lunarDay / 10 - 1] + DIGITS[lunarDay % 10 - 1];
    }

    public Festivals getFestivals() {
        Set<String> set = new LinkedHashSet<>();
        if (!isLeapMonth) {
            int key = lunarMonth * 100 + lunarDay;
            int[] days = {101, 115, 202, 505, 707, 715, 815, 909, 1208, 1223};
            String[] names = {"春节", "元宵", "龙抬头", "端午", "七夕", "中元", "中秋", "重阳", "腊八", "小年"};
            for (int i = 0; i < days.length; i++) {
                if (days[i] == key) {
                    set.add(names[i]);
                }
            }
            if (lunarMonth == 12 && lunarDay == daysInMonth) {
                set.add("除夕");
            }
        }
        return new Festivals(set);
    }
}
