/*
 * Robolectric tests of the ring screen's buttons. The ring is shown either as an overlay window
 * or, without overlay permission, as FloatingRingActivity. Each test rings alarm 21 titled "起床",
 * presses a button, and uses assertAlarmStoppedAndSynced to check that AlarmService stopped and
 * SyncService started with that title. The process button must also cancel the alarm, release the
 * wake lock and remove the overlay. The delay button must schedule a 10-minute alarm.
 */
package com.veldaro.minialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import com.veldaro.appmatrix.alarm.receiver.AlarmReceiver;
import com.veldaro.appmatrix.alarm.service.AlarmService;
import com.veldaro.appmatrix.alarm.utils.AlarmUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatingRingWindowTest {
    Application app;
    ShadowApplication shadowApp;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The window is a static singleton; clearing it keeps a view from an earlier test out of
        // this one.
        FloatingRingWindow.mInstance = null;
    }

    Intent ring(String alarmType) {
        return new Intent(app, FloatingRingActivity.class).putExtra("id", 21)
                .putExtra("title", "起床").putExtra("alarmType", alarmType);
    }

    void assertAlarmStoppedAndSynced() {
        // Stopped and started services sit in separate queues, so each one is checked on its own.
        assertEquals(AlarmService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        Intent sync = shadowApp.getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals("起床", sync.getStringExtra("title"));
    }

    @Test
    public void processButtonStopsTheAlarmAndClosesTheOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        // 2000000000 epoch seconds is far ahead, so the alarm stays scheduled until the process
        // button cancels it.
        AlarmUtil.setPendingAlarm(app, AlarmUtil.createBaseAlarmIntent(app, 21), 2000000000, 21);
        FloatingRingWindow window = FloatingRingWindow.getInstance();
        window.showWindow(app, ring("once"));
        View shown = window.mDecorView;
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // A "once" alarm hides the delay button.
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.btn_alarm_delay_10m).getVisibility());

        window.showWindow(app, ring("delay10MinutesWithClose"));
        // A second showWindow while shown reuses the same view rather than adding another.
        assertSame(shown, window.mDecorView);

        shown.findViewById(R.id.btn_alarm_process).performClick();
        assertAlarmStoppedAndSynced();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(wakeLock.isHeld());
        assertNull(window.mDecorView);
    }

    @Test
    public void delayButtonSchedulesTheAlarmTenMinutesAhead() {
        FloatingRingWindow.getInstance().showWindow(app, ring("delay10MinutesWithClose"));
        // No overlay permission is granted in this test, so showWindow starts FloatingRingActivity
        // instead of adding a view.
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(FloatingRingActivity.class.getName(), started.getComponent().getClassName());
        FloatingRingActivity activity = Robolectric.buildActivity(FloatingRingActivity.class, started).setup().get();
        assertNull(FloatingRingWindow.getInstance().mDecorView);

        long now = System.currentTimeMillis();
        activity.findViewById(R.id.btn_alarm_delay_10m).performClick();
        assertAlarmStoppedAndSynced();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 600000 ms is 10 minutes after the click; 2000 ms of slack covers the test's own run
        // time.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 600000) < 2000);
        Intent snooze = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), snooze.getComponent().getClassName());
        // The snooze intent names the original alarm rather than reusing it as its own id.
        assertEquals(21, snooze.getIntExtra("originalId", 0));
        assertEquals(600, snooze.getIntExtra("delayInSeconds", 0));
        // nextAlarmDate uses the same pattern as TimeUtil.toHumanString.
        assertTrue(snooze.getStringExtra("nextAlarmDate").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertFalse(activity.wakeLock.isHeld());
        assertTrue(activity.isFinishing());
    }
}
