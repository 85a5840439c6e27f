/*
 * Builds the RemoteViews for the "alarm01" white-text theme of the alarm widget. It fills the
 * widget_alarm layout with the current time, Gregorian date and lunar date from
 * AlarmWidgetCreatorBase, puts this theme's background behind them, and shows or hides the
 * next-alarm block. Each call reads the alarm database through getNextAlarm, so the result matches
 * the moment the widget is rebuilt.
 */
package com.veldaro.minialarm.widgets.alarm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.veldaro.minialarm.R;
import com.veldaro.minialarm.widgets.base.WidgetViewCreator;

public class AlarmWidgetCreator01 extends AlarmWidgetCreatorBase implements WidgetViewCreator {

    @Override
    public String getAppWidgetName() {
        return "alarm01";
    }

    @Override
    public int getPreviewResId() {
        return R.mipmap.widget_alarm_01_preview;
    }

    @Override
    public String getDisplayName() {
        return "暮光和谐";
    }

    @Override
    public RemoteViews createWidgetRemoteView(Context context) {
        int TEXT_COLOR = Color.parseColor("#FFFFFF");
        // RemoteViews.setInt invokes setBackgroundResource by name on the clock_wallpaper view
        // when the host applies the views.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_alarm);
        // 背景
        remoteViews.setInt(R.id.clock_wallpaper, "setBackgroundResource", R.mipmap.widget_alarm_01_background);
        // 数字时间
        remoteViews.setTextViewText(R.id.clock_time, getTime());
        remoteViews.setTextColor(R.id.clock_time, TEXT_COLOR);
        // 公历日期
        remoteViews.setTextViewText(R.id.clock_date, getDate());
        remoteViews.setTextColor(R.id.clock_date, TEXT_COLOR);
        // 农历日期
        remoteViews.setTextViewText(R.id.clock_lunar, getLunar());
        remoteViews.setTextColor(R.id.clock_lunar, TEXT_COLOR);
        // 获取最小的闹钟信息
        String nextAlarmInfo = this.getNextAlarm(context);
        // A null result means no alarm with a time was found; GONE then removes the whole block,
        // icon included, so it takes no space.
        if (nextAlarmInfo != null) {
            remoteViews.setTextViewText(R.id.clock_next_alarm_info, nextAlarmInfo);
            remoteViews.setTextColor(R.id.clock_next_alarm_info, TEXT_COLOR);
            remoteViews.setViewVisibility(R.id.clock_alarm_info_block, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.clock_icon_alarm, R.mipmap.widget_icon_alarm);
        } else {
            remoteViews.setViewVisibility(R.id.clock_alarm_info_block, View.GONE);
        }
        return remoteViews;
    }

}
