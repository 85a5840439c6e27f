/*
 * A background service that runs its own headless Flutter engine with the default Dart entrypoint
 * and serves the same channel names as MainActivity. startService launches it as a foreground
 * service on versions that need one. onStartCommand posts a notification and keeps the start
 * intent for Dart's getInitialData call. Through the channel, Dart can stop the service or report
 * an alarm change. Alarm updates go to the main UI's event stream while MainApplication holds a
 * main engine proxy, and to the alarm plugin otherwise.
 */
package com.veldaro.minialarm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.veldaro.appmatrix.alarm.AppMatrixAlarmPlugin;
import com.veldaro.appmatrix.alarm.utils.NotificationUtil;
import com.veldaro.minialarm.core.FlutterEngineProxy;
import com.veldaro.minialarm.utils.ActivityUtil;
import com.veldaro.minialarm.utils.LogUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

/**@noinspection unused*/
public class SyncService extends Service implements MethodChannel.MethodCallHandler {
    public FlutterEngine flutterEngine;
    public FlutterEngineProxy flutterEngineProxy;

    public final String methodChannelName = "main_app_channel";
    public final String eventChannelName = "main_app_channel_events";

    /**
     * The latest start intent, read by getInitialData; it is null after a sticky restart that
     * delivers no intent.
     */
    public Intent onStartIntent;

    /**
     * Copies every extra of the given intent onto an explicit service intent and chooses the start
     * call by API level; failures are only logged, and the method returns true in every case.
     */
    public static boolean startService(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, SyncService.class);
        serviceIntent.putExtras(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            LogUtil.i("SyncService::startService => Above31");
            // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of this
            // kind, so each call sends the newest extras.
            PendingIntent pendingIntent = PendingIntent.getForegroundService(context, 1, serviceIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.i("SyncService::startService => Above26");
            try {
                context.startForegroundService(serviceIntent);
            } catch (Exception e) {
                LogUtil.e("SyncService::startService => Above26::Exception::" + e.getMessage());
            }
        } else {
            LogUtil.i("SyncService::startService => Belong26");
            try {
                context.startService(serviceIntent);
            } catch (Exception e) {
                LogUtil.e("SyncService::startService => Above26::Exception::" + e.getMessage());
            }
        }

        return true;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("SyncService::onCreate =>");
        // Created per service instance and destroyed in onDestroy; it is separate from
        // MainActivity's engine.
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getNavigationChannel();
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        // Starts the app's default Dart entrypoint so Dart code runs in this engine without any
        // UI.
        dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        );

        GeneratedPluginRegistrant.registerWith(flutterEngine);
        flutterEngineProxy = new FlutterEngineProxy(flutterEngine, methodChannelName, eventChannelName);
        flutterEngineProxy.setMethodCallHandler(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e("SyncService::onStartCommand => A");

        if(intent != null){
            // A missing id defaults to 0; that id and the start intent are passed to
            // NotificationUtil.
            int id = intent.getIntExtra("id", 0);
            NotificationUtil.showNotification(this, "AlarmPage", id, "极简闹钟", "已设置闹钟提醒，请您点击查看！" , false, intent);
        }

        LogUtil.e("SyncService::onStartCommand => B");
        onStartIntent = intent;
        // With START_STICKY the system may restart the service with a null intent, which the check
        // above skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("SyncService::onDestroy =>");
        flutterEngine.destroy();
        flutterEngineProxy = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        LogUtil.d("flutterInitial::onMethodCall => method['"+call.method+"']");
        switch (call.method) {
            case "getInitialData":
                Map<String, Object> extraMap = ActivityUtil.getIntentExtraMap(onStartIntent);
                extraMap.put("activity", "SyncService");
                result.success(extraMap);
                break;
            case "finishActivity":
                // stopSelf only requests the stop, so the reply below is sent before onDestroy
                // tears down this engine.
                this.stopSelf();
                result.success(true);
                break;
            case "notifyAlarmUpdate":
                int id = call.argument("id");
                // While the main UI is alive, {event: "AlarmUpdate", id} is sent through its event
                // sink; otherwise the id goes straight to the alarm plugin.
                if (null != MainApplication.mainFlutterEngineProxy) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("event", "AlarmUpdate");
                    params.put("id", id);
                    MainApplication.mainFlutterEngineProxy.notifySinkEvent(params);
                } else {
                    AppMatrixAlarmPlugin.notifyAlarmUpdate(id);
                }

                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
