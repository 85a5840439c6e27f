/*
 * Builds the RemoteViews for the "alarm05" theme: white text on this theme's background in the
 * widget_alarm layout. The clock time, Gregorian date and lunar date are read from
 * AlarmWidgetCreatorBase when the method runs, and the next-alarm line comes from getNextAlarm,
 * which queries the alarm database each time. The block holding that line is shown with the
 * standard icon, or hidden when no line exists.
 */
package com.veldaro.minialarm.widgets.alarm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.veldaro.minialarm.R;
import com.veldaro.minialarm.widgets.base.WidgetViewCreator;

public class AlarmWidgetCreator05 extends AlarmWidgetCreatorBase implements WidgetViewCreator {

    @Override
    public String getAppWidgetName() {
        return "alarm05";
    }

    @Override
    public int getPreviewResId() {
        return R.mipmap.widget_alarm_05_preview;
    }

    @Override
    public String getDisplayName() {
        return "皇家紫晶";
    }

    @Override
    public RemoteViews createWidgetRemoteView(Context context) {
        // White is used for every text view of this theme, parsed anew on each build.
        int TEXT_COLOR = Color.parseColor("#FFFFFF");
        // Shares layout widget_alarm with the other themes, so all view ids below must exist in it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_alarm);
        // 背景
        remoteViews.setInt(R.id.clock_wallpaper, "setBackgroundResource", R.mipmap.widget_alarm_05_background);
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
        // getNextAlarm returns null when no alarm has a time; setting the block GONE hides its
        // icon and text and frees their space.
        if (nextAlarmInfo != null) {
            remoteViews.setViewVisibility(R.id.clock_alarm_info_block, View.VISIBLE);
            remoteViews.setTextViewText(R.id.clock_next_alarm_info, nextAlarmInfo);
            remoteViews.setTextColor(R.id.clock_next_alarm_info, TEXT_COLOR);
            remoteViews.setImageViewResource(R.id.clock_icon_alarm, R.mipmap.widget_icon_alarm);
        } else {
            remoteViews.setViewVisibility(R.id.clock_alarm_info_block, View.GONE);
        }
        return remoteViews;
    }

}
