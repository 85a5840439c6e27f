/*
 * Supplies one style of the anniversary widget: a preview image, display name, style key, and a
 * RemoteViews on the shared widget_anniversary layout. That view is filled from
 * AnniversaryWidgetModel.getNextAnniversary, queried anew on each build.
 */
package com.veldaro.minialarm.widgets.anniversary;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.veldaro.minialarm.R;
import com.veldaro.minialarm.widgets.base.WidgetViewCreator;

/**
 * 桌面纪念日小部件样式 03
 */
public class AnniversaryWidgetCreator03 implements WidgetViewCreator {
    @Override
    public int getPreviewResId() {
        return R.mipmap.widget_anniversary_03_preview;
    }

    @Override
    public String getDisplayName() {
        return "蓝色静谧";
    }

    @Override
    public RemoteViews createWidgetRemoteView(Context context) {
        // White, applied to all four text views below.
        int color = Color.parseColor("#FFFFFF");

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_anniversary);

        AnniversaryWidgetBean data = AnniversaryWidgetModel.getNextAnniversary(context);

        updateViews.setInt(R.id.widget_layout, "setBackgroundResource", R.mipmap.widget_anniversary_03_background);
        // widget_stepCount holds the day count; a count of 0 shows a one-character label instead
        // of the digit, while e.g. 12 shows "12".
        updateViews.setTextViewText(R.id.widget_stepCount, data.getRemainDays() == 0 ? "今" : String.valueOf(data.getRemainDays()));
        updateViews.setTextColor(R.id.widget_stepCount, color);

        updateViews.setTextViewText(R.id.widget_step_unit, "天");
        updateViews.setTextColor(R.id.widget_step_unit, color);

        updateViews.setTextViewText(R.id.widget_date, data.getTargetDate());
        updateViews.setTextColor(R.id.widget_date, color);

        // widget_calories holds the title, possibly with its age or wedding suffix.
        updateViews.setTextViewText(R.id.widget_calories, data.getTargetTitle());
        updateViews.setTextColor(R.id.widget_calories, color);

        return updateViews;
    }

    @Override
    public String getAppWidgetName() {
        // Style key distinguishing this creator from the other anniversary styles.
        return "anniversary03";
    }
}
