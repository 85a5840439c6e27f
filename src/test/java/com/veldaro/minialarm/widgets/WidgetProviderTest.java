/*
 * Robolectric tests for the alarm and anniversary home-screen widget providers. widgets places a
 * widget and renders its RemoteViews, and text() reads a view from that render. broadcast() sends
 * an action and idles the main looper so the provider has redrawn before the assertions.
 * assertOpens taps a view and checks that it starts the given setting screen with the widget's id.
 * The database is rebuilt through DartSide.createDatabase before each broadcast that should pick
 * up its rows.
 */
package com.veldaro.minialarm.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veldaro.minialarm.DartSide;
import com.veldaro.minialarm.R;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetProvider;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetSettingActivity;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetProvider;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    Application app;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper; without idling, the widget would still show
        // the previous render.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    void assertOpens(int widgetId, int viewId, Class<?> screen) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(widgetId, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void alarmWidgetShowsTheClockAndTheNextAlarm() throws Exception {
        int id = widgets.createWidget(AlarmWidgetProvider.class, R.layout.widget_alarm);
        assertTrue(text(id, R.id.clock_time).matches("\\d{2}:\\d{2}"));
        // The date line uses the China locale's month-day and weekday pattern, computed here from
        // the same clock.
        assertEquals(new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(Calendar.getInstance().getTime()), text(id, R.id.clock_date));
        // Only the shape of the lunar date is checked, since its value changes from day to day.
        assertTrue(text(id, R.id.clock_lunar).matches("闰?[正二三四五六七八九十冬腊]月[初十廿二三][一二三四五六七八九十].*"));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.clock_alarm_info_block).getVisibility());

        long inAnHour = System.currentTimeMillis() + 3600000L;
        // The row's timestamp is an hour ahead, so it is the next alarm; its time column and title
        // are what the info line shows.
        DartSide.createDatabase(app, "INSERT INTO alarm_clock (time, title, timestamp) VALUES ('23:59', '飞机', " + inAnHour + ")");
        // Each action must refresh the widget both ways: the info line shows while the row exists
        // and hides after the database is rebuilt empty; the row is then put back for the next
        // action.
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT, "com.veldaro.minialarm.UPDATE_ALARM_WIDGET"}) {
            broadcast(action);
            assertEquals("23:59 飞机", text(id, R.id.clock_next_alarm_info));
            DartSide.createDatabase(app);
            broadcast(action);
            assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.clock_alarm_info_block).getVisibility());
            DartSide.createDatabase(app, "INSERT INTO alarm_clock (time, title, timestamp) VALUES ('23:59', '飞机', " + inAnHour + ")");
        }
        assertOpens(id, R.id.my_app_widget, AlarmWidgetSettingActivity.class);
    }

    @Test
    public void anniversaryWidgetCountsDaysToTheSoonest() throws Exception {
        Calendar today = Calendar.getInstance();
        // The date is built one year before today, so the anniversary falls today: the count and
        // unit views show the fixed strings asserted below instead of a number, the date is this
        // year's, and the wedding title gets its year-1 label.
        String monthDay = String.format(Locale.ROOT, "%02d-%02d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        String todayThen = (today.get(Calendar.YEAR) - 1) + "-" + monthDay;
        DartSide.createDatabase(app, "INSERT INTO anniversary (date, title, anniversaryType) VALUES ('" + todayThen + "', '婚礼', 'wedding')");
        int id = widgets.createWidget(AnniversaryWidgetProvider.class, R.layout.widget_anniversary);
        assertEquals("今", text(id, R.id.widget_stepCount));
        assertEquals("天", text(id, R.id.widget_step_unit));
        assertEquals(today.get(Calendar.YEAR) + "/" + monthDay.replace('-', '/'), text(id, R.id.widget_date));
        assertEquals("婚礼(纸婚)", text(id, R.id.widget_calories));

        // Deleting the database file makes the update broadcast fall back to the placeholder of
        // 365 days and the fixed title, the same as the model gives with no data.
        app.deleteDatabase("appmatrix-app.db");
        broadcast("com.veldaro.minialarm.UPDATE_ANNIVERSARY_WIDGET");
        assertEquals("365", text(id, R.id.widget_stepCount));
        assertEquals("时光的礼物", text(id, R.id.widget_calories));
        // The redrawn widget keeps its tap target for the setting screen.
        assertOpens(id, R.id.layout_main, AnniversaryWidgetSettingActivity.class);
    }
}
