package com.veldaro.appmatrix.alarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldaro.appmatrix.alarm.service.AlarmService;
import com.veldaro.appmatrix.alarm.utils.AlarmUtil;
import com.veldaro.appmatrix.alarm.utils.LogUtil;
import com.veldaro.appmatrix.alarm.utils.ServiceUtil;

/**
 * Takes the scheduled alarm (action com.appmatrix.alarm.ALARM_ACTION) and the ring window's
 * 10-minute alarm (no action) alike, and starts the ringing service with all their extras.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("AlarmReceiver::onReceive => action['" + intent.getAction() + "']");
        AlarmUtil.printIntentExtras("AlarmReceiver", intent);

        Intent serviceIntent = new Intent(context, AlarmService.class);
        serviceIntent.putExtras(intent);
        ServiceUtil.startService(context, serviceIntent);
    }
}
