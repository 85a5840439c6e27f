package com.veldaro.minialarm.widgets.base;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * 所有的小组件都应实现这个接口
 */
public interface WidgetViewCreator {

    /**
     * 创建小组件界面
     *
     * @param context 应用上下文
     */
    RemoteViews createWidgetRemoteView(Context context);

    /**
     * 获取模板名称
     */
    String getDisplayName();

    /**
     * 获取小组件预览图
     */
    int getPreviewResId();

    /**
     * 获取 app 小组件名称，唯一标识
     */
    String getAppWidgetName();
}
