/*
 * Draws every anniversary widget on the home screen and refreshes it on framework updates and on
 * selected broadcasts. Both onUpdate and updateAllWidgets read one style name from
 * WidgetSharePreference, so every instance shares that style, and pass it to updateAppWidget.
 * updateAppWidget gets the view from the creator registered for that name and wires a tap to open
 * AnniversaryWidgetSettingActivity for that widget. The setting activity also calls
 * updateAppWidget on a new provider instance after the user saves a style.
 */
package com.veldaro.minialarm.widgets.anniversary;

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

public class AnniversaryWidgetProvider extends AppWidgetProvider {

    public AnniversaryWidgetProvider() {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogUtil.d("AnniversaryWidgetProvider ===> onUpdate");
        // The name is read once before the loop, so all ids in this batch render with the same
        // style.
        String anniversaryWidgetName = WidgetSharePreference.getAnniversaryWidgetName(context);
        // 当前桌面上所有的同一个类型（App Widget Provider）的Widget更新时，Android Framework会调用此方法
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, anniversaryWidgetName);
        }
    }

    /**
     * Each call rebuilds the whole RemoteViews and replaces the widget's content, so the tap
     * handler must be set again here every time.
     */
    public final void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String appWidgetName) {
        LogUtil.d("AnniversaryWidgetProvider ===> updateAppWidget::appWidgetId=" + appWidgetId);

        // 实现Widget布局的初始化。主要是加载Widget的创建过程所构造的RemoteView实例对象
        RemoteViews rv = WidgetViewCreatorFactory.getCreatorByAppWidgetName(appWidgetName).createWidgetRemoteView(context);

        Intent intentSetting = new Intent(context, AnniversaryWidgetSettingActivity.class);
        // The id travels as an extra so the setting activity's parseIntent knows which widget it
        // configures.
        intentSetting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // FLAG_IMMUTABLE states the mutability that newer Android versions require for every
        // PendingIntent. The widget id as request code keeps one PendingIntent, and its extra, per
        // widget.
        PendingIntent pendingIntentSetting = PendingIntent.getActivity(context, appWidgetId, intentSetting, PendingIntent.FLAG_IMMUTABLE);
        // The tap target is the layout_main view, so that view id must exist in every layout a
        // creator can produce.
        rv.setOnClickPendingIntent(R.id.layout_main, pendingIntentSetting);
        // 更新应用程序Widget。
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("AnniversaryWidgetProvider ===> onReceive::" + action);
        // The custom update action, screen-on and user-present all lead to the same full refresh
        // of every instance.
        if ("com.veldaro.minialarm.UPDATE_ANNIVERSARY_WIDGET".equals(action)) {
            updateAllWidgets(context);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            updateAllWidgets(context);
        }
        // super.onReceive runs after the custom handling so the standard widget broadcasts still
        // reach onUpdate, onDeleted, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    public final void updateAllWidgets(Context context) {
        String anniversaryWidgetName = WidgetSharePreference.getAnniversaryWidgetName(context);
        AppWidgetManager appWidgets = AppWidgetManager.getInstance(context);
        // Asks the manager for every id bound to this provider, so a refresh works without a
        // framework-supplied id list; with no widgets placed the loop does nothing.
        int[] appWidgetIds = appWidgets.getAppWidgetIds(new ComponentName(context, AnniversaryWidgetProvider.class));
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgets, appWidgetId, anniversaryWidgetName);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogUtil.d("AnniversaryWidgetProvider ===> onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogUtil.d("AnniversaryWidgetProvider ===> onDisabled");
        // 最后一个该类型的Widget被删除时调用（生命周期结束）
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LogUtil.d("AnniversaryWidgetProvider ===> onDeleted:" + appWidgetIds);
    }
}
