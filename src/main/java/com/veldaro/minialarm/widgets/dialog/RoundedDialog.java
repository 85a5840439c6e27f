/*
 * Shows a title, a message and two buttons in a dialog with a transparent window background that
 * stretches to the full window width. Texts and click callbacks are passed to the constructor and
 * kept in public fields, which onCreate copies into the views. A Dialog runs onCreate only when it
 * is first created, so changing the fields after the first show has no visible effect. Each button
 * runs its callback, if there is one, and then always dismisses the dialog.
 */
package com.veldaro.minialarm.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.veldaro.minialarm.R;

/**
 * 圆角对话框
 */
public class RoundedDialog extends Dialog {
    public RoundedDialog(Context context, String title, String message,
                         String positiveText, String negativeText,
                         View.OnClickListener positiveButtonClickListener,
                         View.OnClickListener negativeButtonClickListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveText;
        this.negativeButtonText = negativeText;
        this.positiveButtonClickListener = positiveButtonClickListener;
        this.negativeButtonClickListener = negativeButtonClickListener;
    }

    ///////////////////////////////////////////////////////////////////////////
    //// 1. 变量
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 标题
     */
    public String title;

    /**
     * 消息
     */
    public String message;

    /**
     * 确认按钮的文案
     */
    public String positiveButtonText;

    /**
     * 取消按钮的文案
     */
    public String negativeButtonText;

    /**
     * 确认按钮的回调
     */
    public View.OnClickListener positiveButtonClickListener;

    /**
     * 取消按钮的回调
     */
    public View.OnClickListener negativeButtonClickListener;

    ///////////////////////////////////////////////////////////////////////////
    //// 2. 生命周期
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below follows Android's rule: the no-title feature is requested before
        // setContentView, because window features cannot be requested once content has been added.
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置内容视图
        setContentView(R.layout.dialog_rounded);

        // 设置窗口背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 初始化控件
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvMessage = findViewById(R.id.tv_message);
        Button btnPositive = findViewById(R.id.btn_positive);
        Button btnNegative = findViewById(R.id.btn_negative);

        // 设置内容
        tvTitle.setText(title);
        tvMessage.setText(message);
        btnPositive.setText(positiveButtonText);
        btnNegative.setText(negativeButtonText);

        // 设置点击事件
        btnPositive.setOnClickListener(v -> {
            if (positiveButtonClickListener != null) {
                positiveButtonClickListener.onClick(v);
            }
            // Dismissal follows the callback whether or not one was given, so the callback runs
            // while the dialog is still showing.
            dismiss();
        });

        btnNegative.setOnClickListener(v -> {
            if (negativeButtonClickListener != null) {
                negativeButtonClickListener.onClick(v);
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        // Sizing is applied after super.show(), so it acts on the window that the show call has
        // just brought up; the width fills the window and the height follows the content.
        super.show();
        // 宽度填充窗口
        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
