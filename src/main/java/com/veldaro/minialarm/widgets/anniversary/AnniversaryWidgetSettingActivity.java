/*
 * Lets the user choose the look of the anniversary widgets and preview it over the wallpaper.
 * onCreate builds the preview frame and a three-column grid of creators for the anniversary type,
 * then parseIntent preselects the saved style (or anniversary01 without extras) and renders it.
 * Tapping a grid cell changes creatorSelected and the preview; the confirm button saves the name,
 * redraws every placed widget and returns RESULT_OK with the widget id. The wallpaper background
 * depends on a permission asked through a dialog and answered in onRequestPermissionsResult.
 */
package com.veldaro.minialarm.widgets.anniversary;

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

public class AnniversaryWidgetSettingActivity extends Activity implements WidgetListAdapter.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the wallpaper permission; onRequestPermissionsResult only redraws the
     * background for this code.
     */
    public final int REQ_CODE = 2819;
    public final String appWidgetType = "anniversary";
    /**
     * Set from the launching intent's extras; stays INVALID_APPWIDGET_ID when no extras arrive.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public FrameLayout preview;

    public RecyclerView recyclerView;
    public Context context;

    public List<WidgetViewCreator> creatorList = new ArrayList<>();
    /**
     * The creator whose name the confirm button saves; replaced by parseIntent and by grid taps.
     */
    public WidgetViewCreator creatorSelected = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.layout_widget_picker);
        View decorView = this.getWindow().getDecorView();
        ActivityUtil.setFullScreenVisibility(decorView);
        decorView.setLayoutParams(ActivityUtil.getFullScreenLayoutParams());
        preview = findViewById(R.id.widget_preview);
        // The preview frame is found before parseIntent runs, because setupWidgetPreview adds the
        // rendered view into it.
        setupPreviewFrame(true);

        recyclerView = findViewById(R.id.fragment_widget_list_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        setupRecyclerView();

        // Only creators of the anniversary type are offered in the grid.
        List<WidgetViewCreator> creatorListByAppWidgetType = WidgetViewCreatorFactory.getCreatorListByAppWidgetType(appWidgetType);
        creatorList.addAll(creatorListByAppWidgetType);
        creatorSelected = null;
        parseIntent(getIntent());

        ((TextView) findViewById(R.id.widget_picker_title)).setText(R.string.setting_anniversary_widget_title);
        findViewById(R.id.widget_picker_title_help).setOnClickListener((v) -> {
            WidgetTutorialDialog widgetTutorialDialog = new WidgetTutorialDialog(context);
            widgetTutorialDialog.show();
        });
        findViewById(R.id.widget_picker_back).setOnClickListener((v) -> finishSelf());
        findViewById(R.id.widget_picker_btn).setOnClickListener(v -> {
            // Saves the chosen name for all anniversary widgets, not only appWidgetId, since the
            // preference holds one name.
            persistWidgetStyle(appWidgetId, creatorSelected.getAppWidgetName());
            finishSelf();
        });
    }

    public final void finishSelf() {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes activities
        // above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch drops the earlier choice before parseIntent picks the default again.
        creatorSelected = null;
        parseIntent(intent);
    }

    public final void parseIntent(Intent intent) {
        String defaultAppWidgetName = "anniversary01";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing id extra yields INVALID_APPWIDGET_ID, which is then echoed back in the
            // result.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            defaultAppWidgetName = WidgetSharePreference.getAnniversaryWidgetName(context);
        }

        WidgetViewCreator defaultCreatorSelected = WidgetViewCreatorFactory.getCreatorByAppWidgetName(defaultAppWidgetName);
        this.creatorSelected = defaultCreatorSelected;
        // With no creator for the name no preview is drawn, and creatorSelected stays null.
        if (defaultCreatorSelected != null) {
            RemoteViews rv = defaultCreatorSelected.createWidgetRemoteView(context);
            setupWidgetPreview(rv);
        }
    }

    @Override
    public void finish() {
        super.finish();
        //定义finish时页面的切换动画 界面回退的时候，从左向右划入，从右向左划出
        overridePendingTransition(R.anim.page_back_left_in, R.anim.page_back_right_out);
    }

    public final void setupPreviewFrame(boolean isFirst) {
        ImageView background = findViewById(R.id.widget_preview_bckground);
        // 没有壁纸权限时，首次询问授权，否则显示纯色
        if (!WallpaperUtil.hasWallpaperPermission(this)) {
            if (isFirst) {
                RoundedDialog roundedDialog = new RoundedDialog(this,
                        "授权提示",
                        WallpaperUtil.getPermissionText(),
                        "同意", "拒绝",
                        (v) -> {
                            WallpaperUtil.requestWallpaperPermission(this, REQ_CODE);
                        },
                        (v) -> {
                            setDefaultBackground(background);
                        });
                roundedDialog.show();
            } else {
                setDefaultBackground(background);
            }
        } else {
            Drawable wallpaper = WallpaperUtil.getWallpaperSafe(this);
            // Without a readable wallpaper the frame still gets the solid color.
            if (wallpaper != null) {
                background.setImageDrawable(wallpaper);
            } else {
                setDefaultBackground(background);
            }
        }
    }

    public final void setDefaultBackground(ImageView background) {
        // Opaque dark grey in ARGB form.
        int defaultColor = 0xFF333333;
        background.setBackgroundColor(defaultColor);
    }

    public final void setupRecyclerView() {
        WidgetListAdapter adapter = new WidgetListAdapter(creatorList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(int position) {
        // Guards positions outside the list so a stale or invalid index changes nothing.
        if (position >= 0 && position < creatorList.size()) {
            WidgetViewCreator creator = creatorList.get(position);
            if (creator != null) {
                creatorSelected = creator;
                RemoteViews rv = creator.createWidgetRemoteView(context);
                setupWidgetPreview(rv);
            }
        }
    }

    public final void setupWidgetPreview(RemoteViews rv) {
        // Old previews are removed first, otherwise each tap would stack another widget view
        // inside the frame.
        preview.removeAllViews();
        // apply inflates the RemoteViews with preview as parent, the same way the home screen
        // would render it.
        View view = rv.apply(this.context, preview);
        preview.addView(view);
    }

    public final boolean persistWidgetStyle(int appWidgetId, String appWidgetName) {
        if (appWidgetName == null) {
            LogUtil.e("persistWidgetStyle => 错误：appWidgetName为空");
            return false;
        } else {
            LogUtil.d("persistWidgetStyle => appWidgetId:" + appWidgetId + " => appWidgetName:" + appWidgetName);
            WidgetSharePreference.setAnniversaryWidgetName(context, appWidgetName);
            // 触发所有首页widget更新
            AppWidgetManager appWidgets = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgets.getAppWidgetIds(new ComponentName(context, AnniversaryWidgetProvider.class));
            for (int id : appWidgetIds) {
                // The new name is passed directly, so every placed widget is redrawn in the chosen
                // style right away.
                new AnniversaryWidgetProvider().updateAppWidget(context, appWidgets, id, appWidgetName);
            }

            // 返回成功
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // RESULT_OK with the widget id is what the widget host reads when this activity is
            // used to configure a newly placed widget.
            setResult(RESULT_OK, resultValue);
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CODE) {
            // false skips the dialog: with the permission granted the wallpaper shows, otherwise
            // the solid color.
            setupPreviewFrame(false);
        }
    }
}
