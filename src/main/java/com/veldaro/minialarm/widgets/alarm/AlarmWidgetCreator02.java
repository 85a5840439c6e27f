/*
 * Builds the RemoteViews for the "alarm02" theme, which differs from the other themes in its warm
 * #FDEFC2 text and its gold alarm icon. It fills widget_alarm with the current time, Gregorian
 * date and lunar date from AlarmWidgetCreatorBase over this theme's background, then shows or
 * hides the next-alarm block. Each call queries the alarm database through getNextAlarm.
 */
package com.veldaro.minialarm.widgets.alarm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.veldaro.minialarm.R;
import com.veldaro.minialarm.widgets.base.WidgetViewCreator;

public class AlarmWidgetCreator02 extends AlarmWidgetCreatorBase implements WidgetViewCreator {

    @Override
    public String getAppWidgetName() {
        return "alarm02";
    }

    @Override
    public int getPreviewResId() {
        return R.mipmap.widget_alarm_02_preview;
    }

    @Override
    public String getDisplayName() {
        return "镀金暗影";
    }

    @Override
    public RemoteViews createWidgetRemoteView(Context context) {
        // Parsed once per build and applied to all four text views, so the whole theme shares one
        // tint.
        int TEXT_COLOR = Color.parseColor("#FDEFC2");
        // Shares layout widget_alarm with the other themes, so all view ids below must exist in it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_alarm);
        // 背景
        remoteViews.setInt(R.id.clock_wallpaper, "setBackgroundResource", R.mipmap.widget_alarm_02_background);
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
        // getNextAlarm gives null when no enabled alarm has a time; the block is then set GONE and
        // the gold icon is not touched.
        if (nextAlarmInfo != null) {
            remoteViews.setViewVisibility(R.id.clock_alarm_info_block, View.VISIBLE);
            remoteViews.setTextViewText(R.id.clock_next_alarm_info, nextAlarmInfo);
            remoteViews.setTextColor(R.id.clock_next_alarm_info, TEXT_COLOR);
            remoteViews.setImageViewResource(R.id.clock_icon_alarm, R.mipmap.widget_icon_alarm_gold);
        } else {
            remoteViews.setViewVisibility(R.id.clock_alarm_info_block, View.GONE);
        }
        return remoteViews;
    }

}
