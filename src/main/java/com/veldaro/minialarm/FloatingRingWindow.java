/*
 * Singleton that shows the ring screen as a system overlay through WindowManager and falls back to
 * FloatingRingActivity when overlay permission is missing. showWindow leads to
 * displayFloatingWindow, which inflates the layout, binds the alarm extras through setupRingView,
 * adds the view and takes a screen wake lock. Each button stops the alarm via AlarmUtil.stopAlarm
 * and then calls onReleaseWindow, which starts SyncService, releases the lock and removes the
 * view. mDecorView and mWindowManager are the shared state, and a non-null mDecorView means a
 * window is showing.
 */
package com.veldaro.minialarm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldaro.appmatrix.alarm.receiver.AlarmReceiver;
import com.veldaro.appmatrix.alarm.utils.AlarmUtil;
import com.veldaro.minialarm.core.IFloatingRingCallback;
import com.veldaro.minialarm.utils.ActivityUtil;
import com.veldaro.minialarm.utils.LogUtil;
import com.veldaro.minialarm.utils.TimeUtil;

import java.util.Calendar;

/*
 * 当前的窗口管理是单例的模式。
 */
public class FloatingRingWindow implements IFloatingRingCallback {
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FloatingRingWindow mInstance = null;
    public static Object mLock = new Object();

    /**
     * 获取单例实例（使用双重检查锁定）
     */
    public static FloatingRingWindow getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new FloatingRingWindow();
                }
            }
        }

        return mInstance;
    }

    // ========== 核心状态管理 ==========
    public View mDecorView = null;
    public WindowManager mWindowManager = null;
    public PowerManager.WakeLock wakeLock;

    // ========== 窗口生命周期接口 ==========

    /**
     * 显示悬浮窗口，无悬浮窗权限时改为启动Activity
     */
    public void showWindow(Context ctx, Intent extras) {
        // A second call while a window is up is ignored, and its extras are dropped.
        if (mDecorView != null) {
            LogUtil.d("RingWindow ===> showFloatingWindow::Display Already!!!");

            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (canDrawOverlays(ctx)) {
                displayFloatingWindow(ctx, extras);
            } else {
                LogUtil.d("RingWindow ===> showFloatingWindow::failed for not permission");

                // Without overlay permission the activity shows the same screen, and its boolean
                // result is not checked.
                FloatingRingActivity.startActivity(ctx, extras);
            }
        } else {
            displayFloatingWindow(ctx, extras);
        }
    }

    /**
     * 关闭悬浮窗口
     */
    public void dismissWindow() {
        LogUtil.d("RingWindow ===> dismissWindow");

        if (mDecorView != null) {
            // The view has to be removed through the same WindowManager that added it; clearing
            // both lets the next showWindow start fresh.
            mWindowManager.removeView(mDecorView);
            mDecorView = null;
            mWindowManager = null;
        }
    }

    // ========== 核心窗口管理逻辑 ==========

    /**
     * 检查悬浮窗权限（基于API级别自动适配）
     */
    public final boolean canDrawOverlays(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(ctx);
        }

        return true; // API 23+才需要权限
    }

    /**
     * 主显示窗口方法
     */
    public final void displayFloatingWindow(Context ctx, Intent extras) {
        // 初始化WindowManager
        mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        // 创建并配置视图
        mDecorView = LayoutInflater.from(ctx).inflate(R.layout.activity_floating_ring, null);

        // 将extras通过参数传给回调，实现端到端数据传递
        setupRingView(mDecorView, extras, this);

        // 设置全屏属性
        ActivityUtil.setFullScreenVisibility(mDecorView);

        // The wake lock is taken only after addView returns, so a failed add leaves none held.
        WindowManager.LayoutParams params =  ActivityUtil.getFullScreenLayoutParams();

        // 添加到窗口管理器
        mWindowManager.addView(mDecorView, params);

        // 获取WakeLock（在窗口添加后）
        acquireWakeLock(ctx);
    }

    /**
     * 配置视图并处理数据
     */
    public static void setupRingView(View rootView, Intent extras, IFloatingRingCallback callback) {
        // extras must carry a Bundle, and the defaults below cover only missing keys.
        Bundle bundle = extras.getExtras();

        int id = bundle.getInt("id", 0);
        String alarmType = bundle.getString("alarmType", "unknown");
        String alarmRingType = bundle.getString("alarmRingType", "unknown");

        LogUtil.d("RingWindow ===> id['" + id + "'] alarmType['" + alarmType + "'] alarmRingType['" + alarmRingType + "']");

        // Only this alarm type offers the snooze button; INVISIBLE keeps its space in the layout.
        boolean isDelayAlarm = "delay10MinutesWithClose".equals(alarmType);
        String date = bundle.getString("alarmDate", TimeUtil.getCurrentDate());
        String title = bundle.getString("title", "闹铃提醒");

        // 设置时间标题
        TextView clock = rootView.findViewById(R.id.tv_alarm_clock_time);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Shows the time at which the screen was built, in 24-hour form with an unpadded hour;
        // e.g. hour 7 and minute 5 give 7:05.
        String timeText = String.format("%d:%02d", hour, minute);

        clock.setText(timeText);

        // 设置日期文本
        TextView clockTime = rootView.findViewById(R.id.tv_clock_datetime);

        clockTime.setText(date);

        // 设置标题
        TextView alarmTitle = rootView.findViewById(R.id.tv_alarm_clock_title);

        alarmTitle.setText(title);

        // 设置延迟按钮
        View delayButton = rootView.findViewById(R.id.btn_alarm_delay_10m);

        delayButton.setVisibility(isDelayAlarm ? View.VISIBLE : View.INVISIBLE);

        // 1. 点击处理按钮：停止闹钟并关闭窗口
        rootView.findViewById(R.id.btn_alarm_process).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is the activity on the fallback path and the context passed
                // to showWindow on the overlay path.
                Context ctx = rootView.getContext();

                AlarmUtil.stopAlarm(ctx, id);
                callback.onReleaseWindow(ctx, extras);
            }
        });

        // 2. 延迟按钮：停止闹钟，10分钟后再次提醒，并关闭窗口
        delayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = rootView.getContext();

                AlarmUtil.stopAlarm(ctx, id);

                // Unlike createBaseAlarmIntent, this intent has no action or id category and
                // carries the original extras plus originalId; the fixed request code 8888 means
                // each new snooze replaces any that is still pending.
                Intent intent = new Intent(ctx, AlarmReceiver.class);

                // 复制原始extras数据
                intent.putExtras(extras.getExtras());

                intent.putExtra("originalId", id);
                intent.putExtra("delayInSeconds", 600);
                intent.putExtra("nextAlarmDate", TimeUtil.getNextAlarmDate(600));

                // 600 s is ten minutes, and setDelayedAlarm adds it to the current epoch second.
                AlarmUtil.setDelayedAlarm(ctx, intent, 600, 8888);
                callback.onReleaseWindow(ctx, extras);
            }
        });
    }

    /**
     * Same sequence as FloatingRingActivity.onReleaseWindow, with removing the overlay view in
     * place of finish.
     */
    @Override
    public void onReleaseWindow(Context ctx, Intent extras) {
        // 第一步：启动服务，确保业务逻辑执行
        SyncService.startService(ctx, extras);

        // 第二步：释放WakeLock，确保资源释放
        releaseWakeLock();

        // 第三步：关闭窗口
        dismissWindow();
    }

    // ========== WakeLock管理 ==========

    public final void acquireWakeLock(Context ctx) {
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

        // 确保所有必要的标志都被设置
        int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE;

        // Each acquire creates a new lock object; SCREEN_BRIGHT with ACQUIRE_CAUSES_WAKEUP turns
        // the screen on, and ON_AFTER_RELEASE keeps it on briefly after release.
        wakeLock = powerManager.newWakeLock(flags, "AlarmApp::WakeLock");

        wakeLock.acquire(10 * 60 * 1000L); // 10 minutes timeout
    }

    public final void releaseWakeLock() {
        // The isHeld check also covers the timeout having already released the lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
