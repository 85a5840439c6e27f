/*
 * Runs process-wide startup: it logs the process name, creates the notification channel, and
 * splits setup into a pre-consent step and a post-consent step that starts crash reporting. If
 * consent is already stored, the post-consent step runs at once. Otherwise a receiver waits for
 * the authorization broadcast that MainActivity sends after storing consent. A lifecycle callback
 * keeps a static foreground flag, and a static field holds the main UI engine's proxy for other
 * components.
 */
package com.veldaro.minialarm;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.veldaro.minialarm.core.FlutterEngineProxy;
import com.veldaro.minialarm.utils.LogUtil;
import com.veldaro.minialarm.utils.ProcessUtil;
import com.veldaro.minialarm.utils.SPUtil;
import com.tencent.bugly.crashreport.CrashReport;

/**@noinspection unused*/
public class MainApplication extends Application {
    /**
     * Set and cleared by MainActivity; null means no main UI engine is available to receive
     * events.
     */
    public static FlutterEngineProxy mainFlutterEngineProxy;

    /**
     * Set false on any activity pause and true on any resume; when one activity replaces another
     * the old one pauses first, so the flag ends true.
     */
    public static boolean isAppInForeground = false;
    /**
     * Guards initAfterAuthorize so the startup call, a later broadcast or repeated broadcasts
     * start crash reporting only once.
     */
    public boolean isAfterAuthorizeInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("MainApplication ===> onCreate::process[" + ProcessUtil.getCurrentProcessName(this) + "]");
        ProcessUtil.createNotificationChannel(this);

        Context context = getApplicationContext();
        initBeforeAuthorize(context);

        boolean isAuthorized = SPUtil.getInstance(context).isUserAuthorized();
        if (isAuthorized) {
            initAfterAuthorize(context);
        } else {
            registerBroadcast(context);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                isAppInForeground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                isAppInForeground = true;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    //--------------------------------------------------------
    // 广播相关
    //--------------------------------------------------------
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Must match the action used in registerBroadcast and sendUserAuthEvent. Any app can
            // send it, so only the consent that MainActivity stored lets it through.
            if ("com.veldaro.minialarm.ACTION_USER_AUTHORIZED".equals(action)
                    && SPUtil.getInstance(context).isUserAuthorized()) {
                initAfterAuthorize(context);
            }
        }
    };

    /**
     * Registered only when consent was missing at startup; it stays registered afterwards, and the
     * initialized flag turns later broadcasts into no-ops.
     */
    public final void registerBroadcast(Context context){
        IntentFilter intentFilter = new IntentFilter("com.veldaro.minialarm.ACTION_USER_AUTHORIZED");
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Static so MainActivity can send it with its own context; it only has an effect while the
     * receiver is registered.
     */
    public static void sendUserAuthEvent(Context context){
        Intent intent = new Intent();
        intent.setAction("com.veldaro.minialarm.ACTION_USER_AUTHORIZED");
        context.sendBroadcast(intent);
    }

    //--------------------------------------------------------
    // 初始化相关
    //--------------------------------------------------------
    public final void initBeforeAuthorize(Context context) {
        LogUtil.i("MainApplication ===> initBeforeAuthorize");
    }

    public final void initAfterAuthorize(Context context) {
        if (isAfterAuthorizeInitialized) {
            return;
        }
        // The flag is set before the work, so a failure inside crash-report setup is not retried
        // on a later broadcast.
        isAfterAuthorizeInitialized = true;
        LogUtil.i("[startup] MainApplication ===> initAfterAuthorize");

        // Bugly错误捕获
        // 使用时将第三个参数改顶为false
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
    }

}
