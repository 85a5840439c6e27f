/*
 * Connects Flutter to the Android alarm code. Calls on "appmatrix_alarm_method" go to AlarmUtil,
 * and each handler's return value is sent back as the reply. Alarm-update maps flow the other way
 * over "appmatrix_alarm_events". onAttachedToEngine must run before any call, because it sets the
 * context that createAlarmIntent and every AlarmUtil call use. The event sink is static and shared
 * across instances: the latest listener owns it, and detaching any instance clears it.
 */
package com.veldaro.appmatrix.alarm;

import android.content.Context;
import android.content.Intent;

import com.veldaro.appmatrix.alarm.utils.AlarmUtil;
import com.veldaro.appmatrix.alarm.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 闹钟插件：flutter 通过它设置、停止闹钟，并接收闹钟更新事件
 */
public class AppMatrixAlarmPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * The extras that the ring window reads, copied from the call when given.
     */
    public static final String[] ALARM_EXTRAS = {"title", "alarmType", "alarmRingType", "alarmDate"};

    /**
     * Application context taken from the binding; it stays null until the plugin is attached.
     */
    public Context context;
    public MethodChannel methodChannel;
    public EventChannel eventChannel;
    /**
     * Static so SyncService can notify without a plugin instance; it holds the latest listener.
     */
    public static EventChannel.EventSink eventSink;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();

        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "appmatrix_alarm_method");
        methodChannel.setMethodCallHandler(this);

        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "appmatrix_alarm_events");
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        // A later listen replaces the earlier sink, so only the newest Dart
                        // listener receives updates.
                        eventSink = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        eventSink = null;
                    }
                }
        );
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
        }

        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
            eventChannel = null;
        }

        // The field is static, so this also silences notifyAlarmUpdate for callers that hold no
        // plugin instance.
        eventSink = null;
    }

    // 通知 flutter 闹钟已更新
    public static void notifyAlarmUpdate(int id) {
        // With no listener the update is only logged, not queued, so a listener that subscribes
        // later never sees it.
        if (eventSink == null) {
            LogUtil.d("AlarmPlugin::notifyAlarmUpdate => no listener, id['" + id + "']");

            return;
        }

        // For id 3 this sends {event: "AlarmUpdate", id: 3}, the map the tests expect.
        Map<String, Object> params = new HashMap<>();
        params.put("event", "AlarmUpdate");
        params.put("id", id);
        eventSink.success(params);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "setPendingAlarm": {
                // The argument is unboxed into an int, so a call without "id" throws
                // NullPointerException before any reply is sent.
                int id = call.argument("id");
                // Epoch seconds: the test passes the current time / 1000 + 60 and expects the
                // alarm at that value × 1000 ms.
                int triggerAtSeconds = call.argument("triggerAtSeconds");
                result.success(AlarmUtil.setPendingAlarm(context, createAlarmIntent(call, id), triggerAtSeconds, id));
                break;
            }

            case "setImmediateAlarm": {
                int id = call.argument("id");
                // A delay relative to now rather than a clock time; the tests use 5 seconds.
                int delaySeconds = call.argument("delaySeconds");
                result.success(AlarmUtil.setImmediateAlarm(context, createAlarmIntent(call, id), delaySeconds));
                break;
            }

            case "stopAlarm": {
                int id = call.argument("id");
                // The tests show this both cancels the scheduled alarm and stops AlarmService.
                result.success(AlarmUtil.stopAlarm(context, id));
                break;
            }

            default: {
                // Any other name, such as "snooze", answers notImplemented rather than an error.
                result.notImplemented();
                break;
            }
        }
    }

    // 创建带有闹钟信息的Intent
    public final Intent createAlarmIntent(MethodCall call, int id) {
        // The base intent already carries the id extra and targets AlarmReceiver; the loop below
        // only adds display extras.
        Intent intent = AlarmUtil.createBaseAlarmIntent(context, id);
        for (String key : ALARM_EXTRAS) {
            // Each extra is read as a String; absent keys are skipped, so the intent carries only
            // the keys the call gave.
            String value = call.argument(key);
            if (value != null) {
                intent.putExtra(key, value);
            }
        }

        return intent;
    }
}
