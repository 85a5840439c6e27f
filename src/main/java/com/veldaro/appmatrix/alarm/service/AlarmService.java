package com.veldaro.appmatrix.alarm.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

import com.veldaro.appmatrix.alarm.utils.LogUtil;
import com.veldaro.appmatrix.alarm.utils.NotificationUtil;

/**
 * Rings the alarm: a foreground service whose full-screen notification opens the app's ring page,
 * playing the default alarm sound on a loop until AlarmUtil.stopAlarm stops it.
 */
public class AlarmService extends Service {
    /**
     * Non-null only while the sound plays.
     */
    public MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int id = intent.getIntExtra("id", 0);
        LogUtil.d("AlarmService::onStartCommand => id['" + id + "']");

        NotificationUtil.showNotification(this, "ACTION_RING_PAGE", id, intent.getStringExtra("title"), null, true, intent);
        startRinging();

        // Not restarted after being killed, so the intent is never null here.
        return START_NOT_STICKY;
    }

    // 循环播放默认闹铃，已在响铃时不重复播放
    public final void startRinging() {
        if (mediaPlayer != null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            player.setLooping(true);
            player.prepare();
            player.start();
            mediaPlayer = player;
        } catch (Exception e) {
            LogUtil.e("AlarmService::startRinging => exception['" + e.getMessage() + "']", e);
            player.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("AlarmService::onDestroy =>");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopForeground(true);
    }
}
