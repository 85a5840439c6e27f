/*
 * Lets the user pick a display style for the alarm home-screen widget and apply it. onCreate loads
 * the creators registered for the "alarm" type into a three-column grid. A preview frame shows the
 * selected creator's RemoteViews over the wallpaper, or over a dark fill when the wallpaper can't
 * be used. creatorSelected is the shared state: parseIntent sets it from the stored style name,
 * grid taps replace it, and the confirm button reads it. Confirming stores the style name, redraws
 * every placed alarm widget and returns the widget id as the activity result.
 */
package com.veldaro.minialarm.widgets.alarm;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.minialarm.MainActivity;
import com.veldaro.minialarm.R;
import com.veldaro.minialarm.utils.ActivityUtil;
import com.veldaro.minialarm.utils.LogUtil;
import com.veldaro.minialarm.utils.WallpaperUtil;
import com.veldaro.minialarm.widgets.base.WidgetListAdapter;
import com.veldaro.minialarm.widgets.base.WidgetSharePreference;
import com.veldaro.minialarm.widgets.base.WidgetViewCreator;
import com.veldaro.minialarm.widgets.base.WidgetViewCreatorFactory;
import com.veldaro.minialarm.widgets.dialog.RoundedDialog;
import com.veldaro.minialarm.widgets.dialog.WidgetTutorialDialog;

import java.util.ArrayList;
import java.util.List;

// 闹钟小部件设置页面
public class AlarmWidgetSettingActivity extends Activity
        implements WidgetListAdapter.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code handed to the wallpaper permission request; onRequestPermissionsResult compares
     * against it so only that request rebuilds the background.
     */
    public final int REQ_CODE = 0x0B02;

    /**
     * Type key passed to WidgetViewCreatorFactory to choose the alarm styles for the grid.
     */
    public final String appWidgetType = "alarm";

    // 上下文
    public Context context;

    // 预览区
    public FrameLayout preview;

    // 当前小部件ID
    public int appWidgetId = 0;

    // 小部件列表数据源
    public List<WidgetViewCreator> creatorList = new ArrayList<>();

    // 当前选中的样式创建器
    public WidgetViewCreator creatorSelected = null;

    /**
     * Order matters here: preview must be found before parseIntent, because parseIntent draws into
     * it. recyclerView must be assigned before setupRecyclerView uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_alarm_widget_setting);

        // 设置全屏显示
        View decorView = getWindow().getDecorView();
        ActivityUtil.setFullScreenVisibility(decorView);
        decorView.setLayoutParams(ActivityUtil.getFullScreenLayoutParams());

        preview = findViewById(R.id.setting_content);
        // true lets a permission dialog pop up when wallpaper access is missing; the later
        // permission callback passes false.
        setupPreviewFrame(true);

        recyclerView = findViewById(R.id.widget_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        setupRecyclerView();

        List<WidgetViewCreator> widgetViewCreatorList =
                WidgetViewCreatorFactory.getCreatorListByAppWidgetType(appWidgetType);
        creatorList.addAll(widgetViewCreatorList);

        // Cleared so that only parseIntent decides the initial selection.
        creatorSelected = null;

        Intent intent = getIntent();
        parseIntent(intent);

        // 设置标题文字
        TextView title = findViewById(R.id.tv_middle);
        title.setText(R.string.setting_alarm_widget_title);

        // 使用说明
        TextView howToUse = findViewById(R.id.tv_right);
        howToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WidgetTutorialDialog dialog = new WidgetTutorialDialog(context);
                dialog.show();
            }
        });

        // 返回按钮
        View backView = findViewById(R.id.ll_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSelf();
            }
        });

        // 确认按钮
        View confirm = findViewById(R.id.iv_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the selected style under the id read from the launching intent, then
                // leaves for the main screen whatever the returned boolean is.
                persistWidgetStyle(appWidgetId, creatorSelected.getAppWidgetName());
                finishSelf();
            }
        });
    }

    /**
     * Opens MainActivity before closing this screen; the overridden finish adds the back-slide
     * animation.
     */
    public final void finishSelf() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A running instance can be handed a new intent; the selection is reset and the id, style and
     * preview are read again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        creatorSelected = null;
        parseIntent(intent);
    }

    /**
     * "alarm04" is used only when the intent carries no extras. With extras, the id defaults to
     * INVALID_APPWIDGET_ID and the style comes from preferences. If the factory knows no creator
     * for the name, creatorSelected stays null and the preview is left unchanged.
     */
    public final void parseIntent(Intent intent) {
        // 从intent获取appWidgetId
        Bundle extras = intent.getExtras();
        String appWidgetName = "alarm04";
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // 获取当前使用的小部件样式名（appWidgetName）
            appWidgetName = WidgetSharePreference.getAlarmWidgetName(context);
        }

        // 根据样式名设置样式
        WidgetViewCreator viewCreator =
                WidgetViewCreatorFactory.getCreatorByAppWidgetName(appWidgetName);
        creatorSelected = viewCreator;
        if (viewCreator != null) {
            RemoteViews widget = viewCreator.createWidgetRemoteView(context);
            setupWidgetPreview(widget);
        }
    }

    @Override
    public void finish() {
        // The transition is set after super.finish, so every close, including finishSelf, gets
        // this animation.
        super.finish();
        overridePendingTransition(R.anim.page_back_left_in, R.anim.page_back_right_out);
    }

    public final void setupPreviewFrame(boolean isPopDialog) {
        ImageView background = findViewById(R.id.widget_background);
        // Without wallpaper permission the frame gets the dark fill, either at once or after the
        // user refuses in the dialog.
        if (!WallpaperUtil.hasWallpaperPermission(this)) {
            if (isPopDialog) {
                RoundedDialog rd = new RoundedDialog(this, "授权提示", WallpaperUtil.getPermissionText(), "同意", "拒绝",
                        view -> {
                            // Accepting starts the system request; its answer arrives in
                            // onRequestPermissionsResult with REQ_CODE.
                            WallpaperUtil.requestWallpaperPermission(this, REQ_CODE);
                        },
                        view -> {
                            setDefaultBackground(background);
                        });
                rd.show();
            } else {
                setDefaultBackground(background);
            }
        } else {
            // Even with permission the wallpaper drawable can be null, in which case the dark fill
            // is used.
            Drawable wallpaperSafe = WallpaperUtil.getWallpaperSafe(this);
            if (null != wallpaperSafe) {
                background.setImageDrawable(wallpaperSafe);
            } else {
                setDefaultBackground(background);
            }
        }
    }

    public final void setDefaultBackground(ImageView imageView) {
        // Opaque dark grey in ARGB form.
        imageView.setBackgroundColor(0xFF333333);
    }

    // 小部件样式选择列表
    public RecyclerView recyclerView;

    /**
     * 设置RecyclerView
     */
    public final void setupRecyclerView() {
        // Passing this as the listener routes grid taps to onClick(position).
        WidgetListAdapter adapter = new WidgetListAdapter(creatorList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(int position) {
        // Out-of-range positions and null entries are ignored, keeping the current selection.
        if (position >= 0 && position < creatorList.size()) {
            WidgetViewCreator creator = creatorList.get(position);
            if (creator != null) {
                creatorSelected = creator;
                RemoteViews widget = creator.createWidgetRemoteView(context);
                setupWidgetPreview(widget);
            }
        }
    }

    /**
     * 设置小部件预览
     *
     * @param widget widget
     */
    public final void setupWidgetPreview(RemoteViews widget) {
        // Old content is removed first so the frame never holds more than one preview.
        preview.removeAllViews();
        // apply inflates the RemoteViews locally, giving the same view a launcher would build.
        View widgetView = widget.apply(context, preview);
        preview.addView(widgetView);
    }

    /**
     * 保存小部件样式
     *
     * @param appWidgetId   小部件ID
     * @param appWidgetName 小部件名称
     * @return 保存结果
     */
    public final boolean persistWidgetStyle(int appWidgetId, String appWidgetName) {
        // A null name returns false before anything is stored or any result is set.
        if (appWidgetName == null) {
            LogUtil.e("AlarmWidget => persistWidgetStyle:: 错误：appWidgetName为空");
            return false;
        }

        LogUtil.d("AlarmWidget => persistWidgetStyle:: appWidgetId:" + appWidgetId + " => appWidgetName:" + appWidgetName);

        // One preference holds the style for all alarm widgets, not one per appWidgetId, so every
        // placed instance switches together.
        WidgetSharePreference.setAlarmWidgetName(context, appWidgetName);

        // 根据当前小部件样式更新小部件UI
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AlarmWidgetProvider.class));
        // Each instance is redrawn now, not at the next scheduled update.
        for (int widgetId : appWidgetIds) {
            AlarmWidgetProvider.updateAppWidget(context, appWidgetManager, widgetId, appWidgetName);
        }

        Intent intent = new Intent();
        // RESULT_OK with EXTRA_APPWIDGET_ID is the result a widget configuration activity returns
        // to the launcher.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, intent);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_CODE) {
            setupPreviewFrame(false);
        }
    }

}
