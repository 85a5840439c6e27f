/*
 * Receives the home-screen widget broadcasts for the alarm widget and redraws its instances.
 * onUpdate, a custom refresh action, screen-on and user-present all lead to updateAppWidget, which
 * builds the views with the creator chosen from the theme name saved in WidgetSharePreference. A
 * tap on an instance opens AlarmWidgetSettingActivity for that instance. All instances are drawn
 * with the same stored theme name.
 */
package com.veldaro.minialarm.widgets.alarm;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.veldaro.minialarm.R;
import com.veldaro.minialarm.utils.LogUtil;
import com.veldaro.minialarm.widgets.base.WidgetSharePreference;
import com.veldaro.minialarm.widgets.base.WidgetViewCreatorFactory;

public class AlarmWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // 更新小部件的内容
        LogUtil.d("AlarmWidget => ClockWidgetProvider::onUpdate");
        // The theme name is read once and reused for every id in this batch.
        String appWidgetName = WidgetSharePreference.getAlarmWidgetName(context);
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, appWidgetName);
        }
    }

    /**
     * 构建UI
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                    int appWidgetId, String appWidgetName) {
        LogUtil.d("AlarmWidget => ClockWidgetProvider::updateAppWidget::appWidgetId=" +
                appWidgetId +", appWidgetName=" + appWidgetName);
        // The stored name picks the creator through WidgetViewCreatorFactory; each build queries
        // the alarm database again for the next alarm.
        RemoteViews remoteViews = WidgetViewCreatorFactory.getCreatorByAppWidgetName(
                appWidgetName).createWidgetRemoteView(context);
        Intent configIntent = new Intent(context, AlarmWidgetSettingActivity.class);
        // The extra tells the settings activity which widget instance it was opened from.
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id as request code keeps one PendingIntent, and its extra, per instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.my_app_widget, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("AlarmWidget => ClockWidgetProvider::onReceive::" + action);
        // Screen-on and user-present trigger a refresh as well, so the time and next alarm are
        // current when the user looks. super.onReceive still runs afterwards, so the standard
        // widget broadcasts reach onUpdate, onEnabled, onDisabled and onDeleted.
        if ("com.veldaro.minialarm.UPDATE_ALARM_WIDGET".equals(action)) {
            updateAllWidgets(context);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            updateAllWidgets(context);
        }
        super.onReceive(context, intent);
    }

    public final void updateAllWidgets(Context context) {
        String appWidgetName = WidgetSharePreference.getAlarmWidgetName(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, AlarmWidgetProvider.class);
        // getAppWidgetIds returns every placed instance of this provider; an empty array leaves
        // the loop with nothing to do.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetIds) {
            AlarmWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId, appWidgetName);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogUtil.d("AlarmWidget => ClockWidgetProvider::onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogUtil.d("AlarmWidget => ClockWidgetProvider::onDisabled");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LogUtil.d("AlarmWidget => ClockWidgetProvider::onDeleted:" + appWidgetIds);
    }

}
