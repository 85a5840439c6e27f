/*
 * Robolectric tests of app startup and of the "main_app_channel" methods as Dart calls them. They
 * cover consent-gated initialisation, the widget style screens and redraws, saved widget style
 * names, launch extras and the Alipay replies. They also check how a ring-page intent opens either
 * FloatingRingActivity or the overlay. launch() sets MainActivity up fully and returns its engine
 * so DartSide can call into it.
 */
package com.veldaro.minialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veldaro.minialarm.utils.SPUtil;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetProvider;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetSettingActivity;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetProvider;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetSettingActivity;
import com.veldaro.minialarm.widgets.base.WidgetSharePreference;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainApplication app;
    ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Resets the static ring window so an overlay from another test cannot leak in.
        FloatingRingWindow.mInstance = null;
    }

    FlutterEngine launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get().getFlutterEngine();
    }

    FlutterEngine launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    @Test
    public void launchWaitsForConsentAndInitialisesOnce() {
        // The notification channel exists right after startup, before any consent.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("极简闹钟"));
        assertFalse(app.isAfterAuthorizeInitialized);

        app.sendBroadcast(new Intent("com.veldaro.minialarm.ACTION_USER_AUTHORIZED"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast alone does nothing while the consent flag is not stored.
        assertFalse(app.isAfterAuthorizeInitialized);
        SPUtil.getInstance(app).setUserAuthorized();
        app.sendBroadcast(new Intent("com.veldaro.minialarm.ACTION_USER_AUTHORIZED"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once consent is stored, the same broadcast runs the deferred initialisation.
        assertTrue(app.isAfterAuthorizeInitialized);
        app.initAfterAuthorize(app);
        // A second direct call must not initialise again: exactly one CrashReport log line.
        assertEquals(1, ShadowLog.getLogsForTag("CrashReport").size());
    }

    @Test
    public void launchAfterConsentInitialisesAtOnce() {
        SPUtil.getInstance(app).setUserAuthorized();
        // Running onCreate with consent already stored initialises at once, with no broadcast.
        app.onCreate();
        assertTrue(app.isAfterAuthorizeInitialized);
        assertEquals(1, ShadowLog.getLogsForTag("CrashReport").size());
    }

    @Test
    public void setUserAuthorizedStoresConsentAndInitialises() {
        DartSide reply = DartSide.call(launch(), "main_app_channel", "setUserAuthorized");
        assertEquals(true, reply.value);
        assertTrue(app.isAfterAuthorizeInitialized);
        // Consent is stored in the "minialarm" preferences under "isUserAuthorized", the key
        // SPUtil reads.
        assertTrue(app.getSharedPreferences("minialarm", 0).getBoolean("isUserAuthorized", false));
    }

    @Test
    public void startWidgetActivityOpensTheStyleScreen() {
        FlutterEngine engine = launch();
        DartSide.call(engine, "main_app_channel", "startWidgetActivity", "widget", "alarm");
        assertEquals(AlarmWidgetSettingActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        DartSide.call(engine, "main_app_channel", "startWidgetActivity", "widget", "anniversary");
        assertEquals(AnniversaryWidgetSettingActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        // An unknown widget kind still answers true but opens no screen.
        DartSide reply = DartSide.call(engine, "main_app_channel", "startWidgetActivity", "widget", "clock");
        assertEquals(true, reply.value);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void updateWidgetsRedrawsThePlacedWidgets() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int alarm = widgets.createWidget(AlarmWidgetProvider.class, R.layout.widget_alarm);
        int anniversary = widgets.createWidget(AnniversaryWidgetProvider.class, R.layout.widget_anniversary);
        // One alarm and one anniversary row on top of the app schema.
        DartSide.createDatabase(app,
                "INSERT INTO alarm_clock (time, title) VALUES ('06:45', '跑步')",
                "INSERT INTO anniversary (date, title, anniversaryType) VALUES ('2000-01-01', '元旦', 'other')");
        FlutterEngine engine = launch();

        DartSide.call(engine, "main_app_channel", "updateWidgets", "widget", "alarm");
        assertEquals("06:45 跑步", text(widgets.getViewFor(alarm), R.id.clock_next_alarm_info));
        // The anniversary widget still shows "时光的礼物" rather than the stored "元旦", so an alarm
        // update redraws only alarm widgets.
        assertEquals("时光的礼物", text(widgets.getViewFor(anniversary), R.id.widget_calories));

        DartSide.call(engine, "main_app_channel", "updateWidgets", "widget", "anniversary");
        assertEquals("元旦", text(widgets.getViewFor(anniversary), R.id.widget_calories));
    }

    @Test
    public void getWidgetNameAnswersTheSavedStyle() {
        FlutterEngine engine = launch();
        // With nothing saved, the answers are "alarm04" and "anniversary01"; an unknown kind
        // answers "unknown".
        assertEquals("alarm04", DartSide.call(engine, "main_app_channel", "getWidgetName", "widget", "alarm").value);
        assertEquals("anniversary01", DartSide.call(engine, "main_app_channel", "getWidgetName", "widget", "anniversary").value);
        WidgetSharePreference.setAlarmWidgetName(app, "alarm02");
        assertEquals("alarm02", DartSide.call(engine, "main_app_channel", "getWidgetName", "widget", "alarm").value);
        assertEquals("unknown", DartSide.call(engine, "main_app_channel", "getWidgetName", "widget", "clock").value);
    }

    @Test
    public void getInitialDataAnswersTheLaunchExtras() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("id", 5);
        Map<?, ?> data = (Map<?, ?>) DartSide.call(launch(intent), "main_app_channel", "getInitialData").value;
        assertEquals(5, data.get("id"));
        // The reply holds the launch extras plus an "activity" entry naming the activity.
        assertEquals("MainActivity", data.get("activity"));
    }

    @Test
    public void openAlipayPayAnswersUnpaidOnTheMainThread() throws InterruptedException {
        DartSide reply = DartSide.call(launch(), "main_app_channel", "openAlipayPay", "orderInfo", "order=1");
        // The reply arrives from another thread; this polls up to 250 × 20 ms = 5 s, idling the
        // main looper each time so a posted reply gets delivered.
        for (int i = 0; i < 250 && reply.kind == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("6001", reply.value);
        // The reply must be delivered on the main thread even though the work ran elsewhere.
        assertTrue(reply.onMainThread);
    }

    @Test
    public void openAlipayAuthMapsTheAnswerToText() {
        // With no Alipay client installed in the test environment, the answer comes back as "err:"
        // followed by its text.
        assertEquals("err:未安装支付宝客户端", DartSide.call(launch(), "main_app_channel", "openAlipayAuth").value);
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        assertEquals("notImplemented", DartSide.call(launch(), "main_app_channel", "reboot").kind);
    }

    @Test
    public void ringPageOpensTheRingActivityWithoutOverlayPermission() {
        Intent intent = new Intent("ACTION_RING_PAGE").setClass(app, MainActivity.class)
                .putExtra("id", 3).putExtra("title", "开会");
        // With no overlay permission, the ring-page action makes MainActivity start
        // FloatingRingActivity, passing the extras on.
        launch(intent);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(FloatingRingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("开会", started.getStringExtra("title"));
    }

    @Test
    public void ringPageOnNewIntentShowsTheOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(FloatingRingWindow.getInstance().mDecorView);

        // A ring intent reaching the running activity, with permission granted, shows the overlay
        // instead of starting an activity.
        controller.newIntent(new Intent("ACTION_RING_PAGE").putExtra("title", "午睡")
                .putExtra("alarmDate", "2026-12-18").putExtra("alarmType", "delay10MinutesWithClose"));
        View window = FloatingRingWindow.getInstance().mDecorView;
        assertEquals("午睡", text(window, R.id.tv_alarm_clock_title));
        assertEquals("2026-12-18", text(window, R.id.tv_clock_datetime));
        // The clock reads H:mm or HH:mm, so it is matched by pattern rather than by value.
        assertTrue(text(window, R.id.tv_alarm_clock_time).matches("\\d{1,2}:\\d{2}"));
        assertEquals(View.VISIBLE, window.findViewById(R.id.btn_alarm_delay_10m).getVisibility());
        assertNull(shadowApp.getNextStartedActivity());
    }

    /**
     * Assumes the id names a TextView under root; anything else throws ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
