/*
 * Full-screen activity that shows the ring screen when the overlay window cannot be drawn. It
 * inflates the same layout as FloatingRingWindow and passes itself to
 * FloatingRingWindow.setupRingView as the callback, so the buttons end in onReleaseWindow, which
 * starts SyncService, drops the screen wake lock and finishes. The wake lock keeps the screen on
 * from onCreate until release, onDestroy or its ten-minute timeout.
 */
package com.veldaro.minialarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;

import com.veldaro.minialarm.core.IFloatingRingCallback;
import com.veldaro.minialarm.utils.ActivityUtil;

public class FloatingRingActivity extends Activity implements IFloatingRingCallback {
    public View mRootView;
    public PowerManager.WakeLock wakeLock;

    public static boolean startActivity(Context ctx, Intent extras) {
        boolean result = true;

        try {
            Intent intent = new Intent(ctx, FloatingRingActivity.class);

            // Starting an activity from a non-activity context requires NEW_TASK; any failure to
            // launch is reported as false.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(extras);

            ctx.startActivity(intent);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_floating_ring, null);

        FloatingRingWindow.setupRingView(mRootView, getIntent(), this);

        setContentView(mRootView);

        View decorView = getWindow().getDecorView();

        // 设置全屏标志
        ActivityUtil.setFullScreenVisibility(decorView);
        decorView.setLayoutParams(ActivityUtil.getFullScreenLayoutParams());

        // Acquired on each onCreate and released at onDestroy, so back or a recreation does not
        // leave it held.
        acquireWakeLock(this);
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }

    public final void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);

        // 确保所有必要的标志都被设置
        int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE;

        wakeLock = powerManager.newWakeLock(flags, "AlarmApp::ActivityWakeLock");

        wakeLock.acquire(600000); // 10 minutes timeout
    }

    public final void releaseWakeLock() {
        // The isHeld check stops a second release, since onReleaseWindow and then onDestroy both
        // call this.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onReleaseWindow(Context ctx, Intent extras) {
        SyncService.startService(ctx, extras);

        releaseWakeLock();

        // finish leads to onDestroy, whose releaseWakeLock call then does nothing.
        finish();
    }
}
