/*
 * Receives a broadcast and hands a debug string to LogUtil.d, whose body is empty, so receiving it
 * has no visible effect.
 */
package com.veldaro.minialarm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldaro.minialarm.utils.LogUtil;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("BootReceiver ===> onReceive");
    }
}
