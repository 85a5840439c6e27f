/*
 * Hosts the main Flutter UI and answers Dart calls on one method channel. onCreate registers
 * plugins on the activity's engine and wraps that engine in a FlutterEngineProxy. It stores the
 * proxy in a static field of MainApplication so other components can push events to this UI, and
 * it installs this activity as the call handler; onDestroy clears the field. Launch intents and
 * new intents both go through handleIntent. Channel calls are dispatched by name to the widget
 * screens, widget refreshes, stored consent and the Alipay SDK's auth and pay tasks.
 */
package com.veldaro.minialarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.veldaro.minialarm.core.FlutterEngineProxy;
import com.veldaro.minialarm.utils.ActivityUtil;
import com.veldaro.minialarm.utils.LogUtil;
import com.veldaro.minialarm.utils.SPUtil;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetSettingActivity;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetSettingActivity;
import com.veldaro.minialarm.widgets.base.WidgetSharePreference;
import com.veldaro.minialarm.widgets.utils.WidgetUpdater;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends FlutterActivity implements MethodChannel.MethodCallHandler {

    /**
     * SyncService uses the same two names on its own engine, so Dart code can reach either host
     * through one channel name.
     */
    public final String methodChannelName = "main_app_channel";
    public final String eventChannelName = "main_app_channel_events";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("flutterInitial ===> onCreate");

        FlutterEngine engine = getFlutterEngine();
        GeneratedPluginRegistrant.registerWith(engine);

        // Replaced on every onCreate; SyncService checks this field to decide whether alarm
        // updates go to this UI's event stream or to the alarm plugin.
        MainApplication.mainFlutterEngineProxy = new FlutterEngineProxy(engine, methodChannelName, eventChannelName);
        MainApplication.mainFlutterEngineProxy.setMethodCallHandler(this);

        View decorView = getWindow().getDecorView();
        ActivityUtil.setFullScreenVisibility(decorView);
        decorView.setLayoutParams(ActivityUtil.getFullScreenLayoutParams());

        // The launch intent is checked here and later intents arrive through onNewIntent, so
        // either path can open the ringing window.
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        // Cleared so that SyncService sees null and sends alarm updates to the alarm plugin
        // instead of this engine.
        MainApplication.mainFlutterEngineProxy = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only the exact action "ACTION_RING_PAGE" shows the floating ring window; any other action,
     * including none, is just logged.
     */
    public final void handleIntent(Intent intent) {
        LogUtil.d("flutterInitial::handleIntent => action['" + intent.getAction() + "']");
        if (Objects.equals(intent.getAction(), "ACTION_RING_PAGE")) {
            FloatingRingWindow.getInstance().showWindow(this, intent);
        }
    }
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each known branch replies once; the two Alipay branches reply later, from the SDK
        // callback or the pay thread, and unknown methods get notImplemented.
        switch (call.method) {
            case "setUserAuthorized":
                SPUtil.getInstance(this).setUserAuthorized();
                // Consent is stored before the broadcast because MainApplication's receiver
                // rechecks the stored flag before running its deferred setup.
                MainApplication.sendUserAuthEvent(this);
                result.success(true);
                break;

            case "startWidgetActivity":
                // A missing or unrecognised widget argument starts nothing but still replies true.
                String widgetType = call.argument("widget");
                if ("anniversary".equals(widgetType)) {
                    startAnniversaryWidget(this);
                } else if ("alarm".equals(widgetType)) {
                    startAlarmWidget(this);
                }
                result.success(true);
                break;

            case "updateWidgets":
                String updateWidget = call.argument("widget");
                if ("anniversary".equals(updateWidget)) {
                    WidgetUpdater.updateAnniversaryWidget(this);
                } else if ("alarm".equals(updateWidget)) {
                    WidgetUpdater.updateAlarmWidget(this);
                }
                result.success(true);
                break;
            case "getWidgetName":
                String type = call.argument("widget");
                // Returned as is for any argument other than "anniversary" or "alarm".
                String widgetName = "unknown";
                if ("anniversary".equals(type)) {
                    widgetName = WidgetSharePreference.getAnniversaryWidgetName(this);
                } else if ("alarm".equals(type)) {
                    widgetName = WidgetSharePreference.getAlarmWidgetName(this);
                }
                result.success(widgetName);
                break;
            case "getInitialData":
                LogUtil.d("flutterInitial::onCreate => return getInitialData");
                // Extras come from getIntent(), and the "activity" entry lets Dart tell this host
                // from SyncService, which puts "SyncService" there.
                Map<String, Object> extraMap = ActivityUtil.getIntentExtraMap(getIntent());
                extraMap.put("activity", "MainActivity");
                result.success(extraMap);
                break;
            case "openAlipayPay":
                String orderInfo = call.argument("orderInfo");
                openAlipayPayScheme(orderInfo, result);
                break;
            case "openAlipayAuth":
                openAlipayAuthScheme(result);
                break;
            default:
                result.notImplemented();
                break;

        }
    }

    public final void startAnniversaryWidget(Context context) {
        Intent intent = new Intent(context, AnniversaryWidgetSettingActivity.class);
        context.startActivity(intent);
        overridePendingTransition(R.anim.translucent_no_animation, R.anim.slide_down_out);
    }

    public final void startAlarmWidget(Context context) {
        Intent intent = new Intent(context, AlarmWidgetSettingActivity.class);
        context.startActivity(intent);
        overridePendingTransition(R.anim.translucent_no_animation, R.anim.slide_down_out);
    }

    /**
     * Starts the SDK's account-auth flow and turns its result code into one string reply: the
     * bundle's auth_code on 9000, otherwise a message prefixed "err:" picked by code, with 5000,
     * 4001 and 4000 each having their own text and any other code a generic one.
     */
    public final void openAlipayAuthScheme(final MethodChannel.Result result) {
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init";

        params.put("url", url);
        // Held weakly so the pending SDK callback does not keep the activity alive; once it has
        // been collected, the callback returns early.
        final WeakReference<Context> ctxRef = new WeakReference<Context>(MainActivity.this);
        new OpenAuthTask(MainActivity.this).execute("jpalarm", OpenAuthTask.BizType.AccountAuth, params, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int i, String s, Bundle bundle) {
                Context ctx = ctxRef.get();
                if (ctx == null) {
                    return;
                }
                LogUtil.d("MainActivity ===> openAlipayAuthScheme::respCode="+i);
                LogUtil.d("MainActivity ===> openAlipayAuthScheme::bundle="+bundleToString(bundle));
                switch (i) {
                    case 9000:
                        result.success(bundle.get("auth_code"));
                        break;
                    case 5000:
                        result.success("err:操作过于频繁，请稍后重试");
                        break;
                    case 4001:
                        result.success("err:未安装支付宝客户端");
                        break;
                    case 4000:
                        result.success("err:调用支付宝错误");
                        break;
                    default:
                        result.success("err:未知错误");
                        break;
                }
            }
        }, true);
    }

    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread; the reply is the
     * resultStatus entry of the SDK's result map, which is null if that key is absent.
     */
    public final void openAlipayPayScheme(final String orderInfo, final MethodChannel.Result result) {
        LogUtil.d("MainActivity ===> openAlipayPayScheme::orderInfo=" + orderInfo);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                // true: show dialog when call alipay
                Map<String, String> payResult = alipay.payV2(orderInfo,true);
                final String resultStatus = payResult.get("resultStatus");
                LogUtil.d("MainActivity ===> openAlipayPayScheme::resultStatus="+resultStatus);
                // Flutter results must be delivered on the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.success(resultStatus);
                    }
                });
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Debug helper that writes one "key=>value" line per entry; a null bundle gives "null" and an
     * empty bundle gives an empty string.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }

}
