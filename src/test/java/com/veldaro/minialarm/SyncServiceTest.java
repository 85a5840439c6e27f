/*
 * Robolectric tests for SyncService, which runs Dart code in its own Flutter engine behind a
 * foreground notification, and for FlutterEngineProxy, which serves one method channel and one
 * event channel on an engine. Each test starts the service through start() and then talks to the
 * engine through DartSide as Dart would: it calls methods on main_app_channel and listens on event
 * channels. The MainActivity engine is the only other party, and it decides where alarm updates
 * go.
 */
package com.veldaro.minialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.veldaro.minialarm.core.FlutterEngineProxy;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static proxy is cleared so each test starts with no main engine registered; the
        // plugin-fallback test depends on that.
        MainApplication.mainFlutterEngineProxy = null;
    }

    ServiceController<SyncService> start(Intent intent) {
        // create() then startCommand(0, 1) runs onCreate and then onStartCommand with flags 0 and
        // start id 1, so the intent's extras reach the service as a real start would deliver them.
        return Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void startShowsTheForegroundNotificationAndRunsDart() {
        SyncService service = start(new Intent().putExtra("id", 4)).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification id is taken from the id extra, 4 here.
        assertEquals(4, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("极简闹钟", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(service.flutterEngine.getDartExecutor().entrypoint);
        // Two plugins are expected on the service engine; the stop test checks this list is empty
        // after destroy.
        assertEquals(2, service.flutterEngine.getPlugins().plugins.size());
    }

    @Test
    public void getInitialDataAnswersTheStartExtras() {
        ServiceController<SyncService> controller = start(new Intent().putExtra("id", 4));
        FlutterEngine engine = controller.get().flutterEngine;
        Map<?, ?> data = (Map<?, ?>) DartSide.call(engine, "main_app_channel", "getInitialData").value;
        assertEquals(4, data.get("id"));
        assertEquals("SyncService", data.get("activity"));

        // A second start with a null intent replaces the stored extras: the answer keeps only the
        // activity key, so id 4 from the first start does not leak through.
        controller.get().onStartCommand(null, 0, 2);
        data = (Map<?, ?>) DartSide.call(engine, "main_app_channel", "getInitialData").value;
        assertEquals(Collections.singletonMap("activity", "SyncService"), data);
    }

    @Test
    public void notifyAlarmUpdateGoesToMainActivityWhileItLives() {
        // setup() brings MainActivity to resumed, so its engine is registered while the service
        // sends the update.
        FlutterEngine main = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
        DartSide mainEvents = DartSide.listen(main, "main_app_channel_events");
        FlutterEngine sync = start(new Intent()).get().flutterEngine;
        DartSide pluginEvents = DartSide.listen(sync, "appmatrix_alarm_events");

        // The call answers true, and the event carries the AlarmUpdate tag with the id passed in
        // (9) to the main engine only.
        assertEquals(true, DartSide.call(sync, "main_app_channel", "notifyAlarmUpdate", "id", 9).value);
        assertEquals(List.of(Map.of("event", "AlarmUpdate", "id", 9)), mainEvents.events);
        assertTrue(pluginEvents.events.isEmpty());
    }

    @Test
    public void notifyAlarmUpdateGoesToThePluginOtherwise() {
        FlutterEngine sync = start(new Intent()).get().flutterEngine;
        DartSide pluginEvents = DartSide.listen(sync, "appmatrix_alarm_events");
        // No MainActivity is built here, so the same update lands on the service engine's plugin
        // event channel.
        DartSide.call(sync, "main_app_channel", "notifyAlarmUpdate", "id", 9);
        assertEquals(List.of(Map.of("event", "AlarmUpdate", "id", 9)), pluginEvents.events);
    }

    @Test
    public void finishActivityStopsTheServiceAndItsEngine() {
        ServiceController<SyncService> controller = start(new Intent());
        SyncService service = controller.get();
        assertEquals(true, DartSide.call(service.flutterEngine, "main_app_channel", "finishActivity").value);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Robolectric does not destroy a service on stopSelf, so the controller destroys it to
        // reach the engine teardown.
        controller.destroy();
        assertTrue(service.flutterEngine.getPlugins().plugins.isEmpty());
    }

    @Test
    public void engineProxyDelegatesAndDropsEventsWithoutListener() {
        FlutterEngine engine = new FlutterEngine(app);
        FlutterEngineProxy proxy = new FlutterEngineProxy(engine, "a", "b");
        // With no handler set, calls on channel a come back notImplemented, and an event with no
        // listener on b returns false.
        assertEquals("notImplemented", DartSide.call(engine, "a", "ping").kind);
        assertFalse(proxy.notifySinkEvent("lost"));

        // The handler echoes the method name, so ping returns "ping".
        proxy.setMethodCallHandler((call, result) -> result.success(call.method));
        assertEquals("ping", DartSide.call(engine, "a", "ping").value);
        DartSide events = DartSide.listen(engine, "b");
        assertTrue(proxy.notifySinkEvent("seen"));
        // Ending the listen on b makes the next event drop again, so events holds only the one
        // sent between listen and cancel.
        engine.getDartExecutor().cancelFromDart("b", null);
        assertFalse(proxy.notifySinkEvent("lost"));
        assertEquals("[seen]", events.events.toString());
    }
}
