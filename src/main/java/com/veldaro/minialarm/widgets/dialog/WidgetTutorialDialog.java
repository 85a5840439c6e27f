/*
 * Shows a paged, five-step tutorial in a dialog anchored to the bottom at full width, with one
 * image, title and description per page. Three parallel arrays hold the page content, and
 * currentImageIndex selects the page. Every navigation handler changes the index and then calls
 * updateInfo, the only place the views are refreshed. Prev and Next stop at the ends, tapping the
 * image wraps around, and tapping the root layout closes the dialog.
 */
package com.veldaro.minialarm.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldaro.minialarm.R;

public class WidgetTutorialDialog extends Dialog {

    public TextView txtTitle, txtIndicator, txtDesc;
    public ImageView tutorialImage;
    public Button btnPrev, btnNext;

    /**
     * imageResources, titleResources and descResources must be the same length. All bounds checks
     * use imageResources.length, so a shorter title or description array would throw when
     * updateInfo reaches the missing page.
     */
    public int[] imageResources = {
            R.mipmap.widget_tutorial_1,
            R.mipmap.widget_tutorial_2,
            R.mipmap.widget_tutorial_3,
            R.mipmap.widget_tutorial_4,
            R.mipmap.widget_tutorial_5};

    public String[] titleResources = {"1、桌面操作", "2、小工具入口", "3、找到极简闹钟", "4、找到喜欢的小组件", "5、点击添加至桌面"};

    public String[] descResources = {"双指缩放/长按屏幕空白处，待底部出现功能栏", "点击：窗口小工具/服务卡片/添加组件/添加工具", "在窗口小工具/服务卡片/添加组件/添加工具功能列表找到「极简闹钟」", "选择喜欢的小组件，每个小组件都有自己的特色", "点击/长按拖动小组件至桌面"};

    /**
     * Not reset on dismiss. onCreate runs once per dialog instance, so showing the same instance
     * again opens on the last page viewed.
     */
    public int currentImageIndex = 0;

    public WidgetTutorialDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_widget_tutorial);

        // 设置底部出现并撑满屏幕宽度
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            // 设置窗口背景
            window.setBackgroundDrawableResource(R.color.tutorial_dialog_background);
        }

        txtTitle = findViewById(R.id.txtTitle);
        txtIndicator = findViewById(R.id.txtIndicator);
        txtDesc = findViewById(R.id.txtDesc);
        tutorialImage = findViewById(R.id.tutorialImage);
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);
        View rootView = findViewById(R.id.root_cl);

        // 初始化显示
        updateInfo();

        // 上一步按钮监听
        btnPrev.setOnClickListener(v -> {
            if (currentImageIndex > 0) {
                currentImageIndex--;
                updateInfo();
            }
        });

        // 下一步按钮监听
        btnNext.setOnClickListener(v -> {
            if (currentImageIndex < imageResources.length - 1) {
                currentImageIndex++;
                updateInfo();
            }
        });

        // 图片点击循环切换
        tutorialImage.setOnClickListener(v -> {
            // 循环切换到下一张图片
            currentImageIndex = (currentImageIndex + 1) % imageResources.length;
            // The index was wrapped with modulo just above: on the last page, index 4, (4 + 1) % 5
            // gives 0, which returns to the first page.
            updateInfo();
        });

        // 点击根布局关闭弹窗
        rootView.setOnClickListener(v -> dismiss());
    }

    public final void updateInfo() {
        tutorialImage.setImageResource(imageResources[currentImageIndex]);
        // Shown one-based: index 2 displays "3 / 5".
        txtIndicator.setText((currentImageIndex + 1) + " / " + imageResources.length);
        txtTitle.setText(titleResources[currentImageIndex]);
        txtDesc.setText(descResources[currentImageIndex]);

        // 按钮状态更新
        btnPrev.setEnabled(currentImageIndex != 0);
        btnNext.setEnabled(currentImageIndex != imageResources.length - 1);
    }
}
