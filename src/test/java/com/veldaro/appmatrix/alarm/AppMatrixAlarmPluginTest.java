/*
 * Robolectric tests that drive the alarm plugin over its Flutter channels the way Dart would,
 * through DartSide, on the engine of a fully set-up MainActivity. They cover scheduling and
 * cancelling, the delayed immediate alarm, the ringing service's notification and sound, event
 * delivery, and the uikit plugin's replies. Shadows of AlarmManager, the application and
 * MediaPlayer record what the code asked the system to do, and the tests assert on those records.
 */
package com.veldaro.appmatrix.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;

import com.veldaro.appmatrix.alarm.receiver.AlarmReceiver;
import com.veldaro.appmatrix.alarm.service.AlarmService;
import com.veldaro.appmatrix.alarm.utils.AlarmUtil;
import com.veldaro.appmatrix.uikit.AppMatrixUiKitPlugin;
import com.veldaro.minialarm.DartSide;
import com.veldaro.minialarm.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppMatrixAlarmPluginTest {
    Application app;
    ShadowApplication shadowApp;
    ShadowAlarmManager alarms;
    FlutterEngine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Setting up MainActivity attaches the registered plugins to its engine, so channel calls
        // sent to that engine reach them.
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
    }

    @Test
    public void pendingAlarmIsScheduledExactlyWhileIdleAndStopped() {
        // One minute ahead in epoch seconds; the scheduled trigger should be exactly at × 1000 ms.
        int at = (int) (System.currentTimeMillis() / 1000) + 60;
        assertEquals(true, DartSide.call(engine, "appmatrix_alarm_method", "setPendingAlarm",
                "id", 11, "triggerAtSeconds", at, "title", "吃药").value);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at * 1000L, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Allow-while-idle plus RTC_WAKEUP lets the alarm wake the device even in Doze.
        assertTrue(alarm.isAllowWhileIdle());
        // The PendingIntent's saved intent is what AlarmReceiver will later receive.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("吃药", intent.getStringExtra("title"));
        assertEquals(11, intent.getIntExtra("id", 0));

        // A single stopAlarm must both clear the schedule and stop the ringing service.
        assertEquals(true, DartSide.call(engine, "appmatrix_alarm_method", "stopAlarm", "id", 11).value);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(AlarmService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void immediateAlarmFiresAfterItsDelayUnlessStopped() {
        DartSide.call(engine, "appmatrix_alarm_method", "setImmediateAlarm", "id", 12, "delaySeconds", 5, "title", "出门");
        // Same 5-second delay as id 12, but this alarm is cancelled straight away on the next
        // line.
        DartSide.call(engine, "appmatrix_alarm_method", "setImmediateAlarm", "id", 13, "delaySeconds", 5);
        DartSide.call(engine, "appmatrix_alarm_method", "stopAlarm", "id", 13);
        // After 4 of the 5 seconds, nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowApp.getNextStartedService());

        // At the 5th second only id 12 fires; the assertions below check that exactly one service
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowApp.getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals(12, started.getIntExtra("id", 0));
        assertEquals("出门", started.getStringExtra("title"));
        assertNull(shadowApp.getNextStartedService());
        // Stopping an immediate alarm also removes its entry from the handler map.
        assertFalse(AlarmUtil.immediateAlarmHandlers.containsKey(13));
    }

    @Test
    public void firedAlarmRingsWithAFullScreenNotificationUntilStopped() {
        int at = (int) (System.currentTimeMillis() / 1000) + 60;
        DartSide.call(engine, "appmatrix_alarm_method", "setPendingAlarm",
                "id", 14, "triggerAtSeconds", at, "title", "开会", "alarmType", "delay10MinutesWithClose");
        // ShadowMediaPlayer can only prepare a data source it has info for; this registers the
        // default alarm sound as 60000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Firing broadcasts to AlarmReceiver, and idling runs it so it starts AlarmService.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowApp.getNextStartedService();
        // Robolectric only records started services, so the service is built and started by hand
        // from that intent.
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is posted under the alarm id, 14.
        Notification notification = shadowOf(notifications).getNotification(14);
        assertEquals("开会", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent ring = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals("ACTION_RING_PAGE", ring.getAction());
        assertEquals(MainActivity.class.getName(), ring.getComponent().getClassName());
        // alarmType travels from the Dart call through the receiver and service into the ring-page
        // intent.
        assertEquals("delay10MinutesWithClose", ring.getStringExtra("alarmType"));
        MediaPlayer player = controller.get().mediaPlayer;
        assertTrue(player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // Destroying must release the player, leaving it in END, and stopForeground(true) must
        // remove the notification.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(shadowOf(notifications).getNotification(14));
    }

    @Test
    public void notifyAlarmUpdateReachesTheListener() {
        DartSide events = DartSide.listen(engine, "appmatrix_alarm_events");
        // Delivered synchronously to the sink that listen just registered.
        AppMatrixAlarmPlugin.notifyAlarmUpdate(3);
        assertEquals(List.of(Map.of("event", "AlarmUpdate", "id", 3)), events.events);
        assertEquals("notImplemented", DartSide.call(engine, "appmatrix_alarm_method", "snooze").kind);
    }

    @Test
    public void uiKitAnswersTestAndKeepsTheLatestListener() {
        // The uikit plugin's "test" method answers false.
        assertEquals(false, DartSide.call(engine, "appmatrix_uikit_method", "test").value);
        assertEquals("notImplemented", DartSide.call(engine, "appmatrix_uikit_method", "other").kind);
        DartSide.listen(engine, "appmatrix_uikit_events");
        // A second listen replaces the first, so the plugin's static sink must be this newest one.
        DartSide latest = DartSide.listen(engine, "appmatrix_uikit_events");
        assertSame(latest, AppMatrixUiKitPlugin.eventSink);
    }
}
