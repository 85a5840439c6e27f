/*
 * Robolectric tests for the widget data layer: the anniversary and alarm beans built from one-row
 * cursors, the two models that query the app database for the soonest entry, DateUtil's parsing,
 * and the creator factory. The day and time helpers build values relative to the current clock, so
 * expectations are computed from the clock rather than fixed. The anniversary and alarm helpers
 * wrap values in a MatrixCursor moved to its only row before fromCursor reads it.
 */
package com.veldaro.minialarm.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.MatrixCursor;

import com.veldaro.minialarm.DartSide;
import com.veldaro.minialarm.utils.DateUtil;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetBean;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetCreator03;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetModel;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetBean;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetModel;
import com.veldaro.minialarm.widgets.base.WidgetViewCreator;
import com.veldaro.minialarm.widgets.base.WidgetViewCreatorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetModelTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Moves today by offsetDays, then back yearsBack years, in the default zone; for example,
     * day(-1, 30) is yesterday's month and day 30 years ago, as yyyy-MM-dd.
     */
    static String day(int offsetDays, int yearsBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offsetDays);
        calendar.add(Calendar.YEAR, -yearsBack);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(calendar.getTime());
    }

    static String time(long millis) {
        // Formats epoch milliseconds as the HH:mm wall-clock time in the default zone, the form
        // the alarm rows store in their time column.
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(millis);
    }

    static AnniversaryWidgetBean anniversary(String date, String title, String type) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"date", "title", "anniversaryType"});
        cursor.addRow(new Object[]{date, title, type});
        cursor.moveToFirst();
        return AnniversaryWidgetBean.fromCursor(cursor);
    }

    static AlarmWidgetBean alarm(String time, Long timestamp) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"time", "title", "timestamp"});
        cursor.addRow(new Object[]{time, "闹钟", timestamp});
        cursor.moveToFirst();
        return AlarmWidgetBean.fromCursor(cursor);
    }

    @Test
    public void anniversaryBeanRollsCountsAndNames() {
        // A birthday from yesterday has passed this year, so the target rolls to the same day next
        // year, 364 or 365 days away depending on leap days (hence 364.5 ± 0.5), and the age shown
        // becomes 30 + 1 = 31.
        AnniversaryWidgetBean passed = anniversary(day(-1, 30), "妈妈", "birthday");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_YEAR, -1);
        next.add(Calendar.YEAR, 1);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(next.getTime()), passed.getTargetDate());
        assertEquals(364.5, passed.getRemainDays(), 0.5);
        assertEquals("妈妈(31岁)", passed.getTargetTitle());

        // A date on today's month and day counts 0 days; for a wedding, year 5 gets a named label
        // while year 16 falls back to a plain year count.
        AnniversaryWidgetBean today = anniversary(day(0, 5), "结婚", "wedding");
        assertEquals(0, today.getRemainDays());
        assertEquals("结婚(木婚)", today.getTargetTitle());
        assertEquals("结婚(16年)", anniversary(day(3, 16), "结婚", "wedding").getTargetTitle());
        assertEquals("我们的第一次旅行", anniversary(day(3, 5), "我们的第一次旅行", "birthday").getTargetTitle());
        assertEquals("相识", anniversary(day(3, 5), "相识", "other").getTargetTitle());
        // A date with only two parts cannot be parsed, so fromCursor gives null instead of a bean.
        assertNull(anniversary("2020-05", "坏日期", "other"));
    }

    @Test
    public void anniversaryCountsWholeDaysAcrossAClockChange() {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.add(Calendar.DAY_OF_YEAR, 2);
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        end.add(Calendar.DAY_OF_YEAR, -2);
        // The default zone is saved and restored in finally, so later tests do not run in the
        // made-up zone.
        TimeZone zone = TimeZone.getDefault();
        // Summer time from two days ahead until two days back: clocks go forward before the next occurrence.
        TimeZone.setDefault(new SimpleTimeZone(0, "Spring", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 3600000,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 3600000));
        try {
            // The expected count is taken in UTC, where no clock change happens, from today to the
            // next occurrence a year later less five days; a count from millisecond differences
            // would lose the hour skipped at the spring change and could come out a day short.
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            assertEquals(ChronoUnit.DAYS.between(today, today.minusDays(5).plusYears(1)),
                    anniversary(day(-5, 1), "相识", "other").getRemainDays());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void alarmBeanPrefersAFutureTimestampElseTheNextDailyTime() {
        long now = System.currentTimeMillis();
        // A stored timestamp still in the future is used as is, even three days out.
        assertEquals(now + DAY * 3, alarm("07:00", now + DAY * 3).getNextAlarmTimestamp());

        // The timestamp has passed, so the bean falls back to the time column; an hour ago has
        // passed today, so it rolls to tomorrow: now - 1 h + 1 day.
        long passed = alarm(time(now - 3600000L), now - DAY).getNextAlarmTimestamp();
        // The 60000 ms tolerance covers the seconds that HH:mm drops.
        assertEquals(now - 3600000L + DAY, passed, 60000);
        long later = alarm(time(now + 3600000L), null).getNextAlarmTimestamp();
        assertEquals(now + 3600000L, later, 60000);
        // A time that cannot be parsed gives no bean at all.
        assertNull(alarm("7点", null));
    }

    @Test
    public void alarmModelPicksTheSoonestEnabledAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Even with no database, the model returns a bean, only without an alarm time.
        assertNull(AlarmWidgetModel.getNextAlarm(app).getAlarmTime());
        DartSide.createDatabase(app);
        assertNull(AlarmWidgetModel.getNextAlarm(app).getAlarmTime());

        long now = System.currentTimeMillis();
        // Rows at +3 h and +2 h carry no flags; at +1 h there is one row with isEnabled 0 and one
        // with isDeleted 1. The +2 h row wins, so both flagged rows are skipped and the soonest of
        // the rest is chosen.
        DartSide.createDatabase(app,
                "INSERT INTO alarm_clock (time, title, timestamp) VALUES ('" + time(now + 3 * 3600000L) + "', '三小时', NULL)",
                "INSERT INTO alarm_clock (time, title, timestamp) VALUES ('" + time(now + 2 * 3600000L) + "', '两小时', NULL)",
                "INSERT INTO alarm_clock (time, title, timestamp, isEnabled) VALUES ('" + time(now + 3600000L) + "', '关闭', NULL, 0)",
                "INSERT INTO alarm_clock (time, title, timestamp, isDeleted) VALUES ('" + time(now + 3600000L) + "', '删除', NULL, 1)");
        assertEquals("两小时", AlarmWidgetModel.getNextAlarm(app).getAlarmTitle());
    }

    @Test
    public void anniversaryModelFallsBackAndKeepsTheFirstOfATie() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no database the model falls back to a placeholder 365 days out with a fixed title.
        AnniversaryWidgetBean none = AnniversaryWidgetModel.getNextAnniversary(app);
        assertEquals(365, none.getRemainDays());
        assertEquals("时光的礼物", none.getTargetTitle());

        // Two rows tie at 4 days ahead, and the one inserted first wins; the 9-day row is later,
        // and the 1-day row is disabled and skipped.
        DartSide.createDatabase(app,
                "INSERT INTO anniversary (date, title, anniversaryType) VALUES ('" + day(9, 1) + "', '远', 'other')",
                "INSERT INTO anniversary (date, title, anniversaryType) VALUES ('" + day(4, 1) + "', '先', 'other')",
                "INSERT INTO anniversary (date, title, anniversaryType) VALUES ('" + day(4, 2) + "', '后', 'other')",
                "INSERT INTO anniversary (date, title, anniversaryType, isEnabled) VALUES ('" + day(1, 1) + "', '关', 'other', 0)");
        assertEquals("先", AnniversaryWidgetModel.getNextAnniversary(app).getTargetTitle());
    }

    @Test
    public void dateUtilRejectsBadInput() {
        // Wrong part counts and non-numeric parts both give null instead of throwing, and a time
        // with a seconds field is refused.
        assertNull(DateUtil.getTargetCalendar("2024-01"));
        assertNull(DateUtil.getTargetCalendar("a-b-c"));
        assertNull(DateUtil.getTimeCalendar("07:30:00"));
        assertNull(DateUtil.getTimeCalendar("七:三十"));
    }

    @Test
    public void factoryFindsCreatorsByTypeAndName() {
        List<String> names = new ArrayList<>();
        // Creators come back in name order 01 to 06, the order in which the style screens show
        // them.
        for (WidgetViewCreator creator : WidgetViewCreatorFactory.getCreatorListByAppWidgetType("anniversary")) {
            names.add(creator.getAppWidgetName());
        }
        assertEquals(Arrays.asList("anniversary01", "anniversary02", "anniversary03", "anniversary04", "anniversary05", "anniversary06"), names);
        assertEquals(6, WidgetViewCreatorFactory.getCreatorListByAppWidgetType("alarm").size());
        assertSame(AlarmWidgetCreator03.class, WidgetViewCreatorFactory.getCreatorByAppWidgetName("alarm03").getClass());
        // A name outside the known set, such as alarm07, gives null.
        assertNull(WidgetViewCreatorFactory.getCreatorByAppWidgetName("alarm07"));
    }
}
