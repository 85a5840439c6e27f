/*
 * Stores which template the alarm widget and the anniversary widget currently use, one string per
 * widget kind, in a private SharedPreferences file. Both kinds share the same file name and differ
 * only by key. Each getter falls back to a fixed default name when nothing has been saved, and
 * each setter overwrites the stored name.
 */
package com.veldaro.minialarm.widgets.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用 SharedPreference 记录当前选择的小组件的模版
 */
public class WidgetSharePreference {
    /**
     * 闹钟小组件选择文件名
     */
    private static final String PREFS_NAME_ALARM = "my_widgets";

    /**
     * 闹钟小组件选择变量名
     */
    private static final String CURRENT_WIDGET_NAME_ALARM = "currentWidgetName-alarm";

    /**
     * 闹钟小组件默认模版
     */
    private static final String DEFAULT_WIDGET_NAME_ALARM = "alarm04";

    /**
     * Returns the saved alarm template name, or the default when the key has never been written;
     * reading does not store the default.
     */
    public static String getAlarmWidgetName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME_ALARM, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CURRENT_WIDGET_NAME_ALARM, DEFAULT_WIDGET_NAME_ALARM);
    }

    public static boolean setAlarmWidgetName(Context context, String widgetName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME_ALARM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CURRENT_WIDGET_NAME_ALARM, widgetName);
        editor.apply();
        // The boolean returned is the result of commit(), which writes synchronously and reports
        // whether the values were written to persistent storage.
        return editor.commit();
    }

    /**
     * 纪念日小组件选择文件名
     */
    private static final String PREFS_NAME_ANNIVERSARY = "my_widgets";

    /**
     * 纪念日小组件选择变量名
     */
    private static final String CURRENT_WIDGET_NAME_ANNIVERSARY = "currentWidgetName-anniversary";

    /**
     * 纪念日小组件默认模版
     */
    private static final String DEFAULT_WIDGET_NAME_ANNIVERSARY = "anniversary01";

    /**
     * Same lookup as the alarm getter, but under the anniversary key and default.
     */
    public static String getAnniversaryWidgetName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME_ANNIVERSARY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CURRENT_WIDGET_NAME_ANNIVERSARY, DEFAULT_WIDGET_NAME_ANNIVERSARY);
    }

    public static boolean setAnniversaryWidgetName(Context context, String widgetName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME_ANNIVERSARY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CURRENT_WIDGET_NAME_ANNIVERSARY, widgetName);
        editor.apply();
        return editor.commit();
    }
}
