package com.veldaro.minialarm.widgets.alarm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.veldaro.minialarm.R;
import com.veldaro.minialarm.widgets.base.WidgetViewCreator;

/**
 * Theme "alarm02": the only one with cream text (#FDEFC2) and its own alarm icon.
 */
public class AlarmWidgetCreator02 extends AlarmWidgetCreatorBase implements WidgetViewCreator {

    @Override
    public String getAppWidgetName() {
        return "alarm02";
    }

    @Override
    public int getPreviewResId() {
        // Raw resource ids stay valid only while the generated R values do not change.
        return 2131558402;
    }

    @Override
    public String getDisplayName() {
        return "镀金暗影";
    }

    @Override
    public RemoteViews createWidgetRemoteView(Context context) {
        int TEXT_COLOR = Color.parseColor("#FDEFC2");
        // Shares layout 2131427371 with the other themes, so all view ids below must exist in it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131427371);
        // 背景
        remoteViews.setInt(R.id.clock_wallpaper, "setBackgroundResource", 2131558403);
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
        // Visibility is set before the text, but RemoteViews applies its actions as one batch, so
        // the order does not matter.
        if (nextAlarmInfo != null) {
            remoteViews.setViewVisibility(R.id.clock_alarm_info_block, View.VISIBLE);
            remoteViews.setTextViewText(R.id.clock_next_alarm_info, nextAlarmInfo);
            remoteViews.setTextColor(R.id.clock_next_alarm_info, TEXT_COLOR);
            // The alarm icon differs from the other themes so it matches the cream text.
            remoteViews.setImageViewResource(R.id.clock_icon_alarm, 2131558427);
        } else {
            remoteViews.setViewVisibility(R.id.clock_alarm_info_block, View.GONE);
        }
        return remoteViews;
    }

}
