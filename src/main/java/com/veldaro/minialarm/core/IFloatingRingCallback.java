/*
 * Declares one callback, onReleaseWindow, which receives a Context and an Intent.
 */
package com.veldaro.minialarm.core;

import android.content.Context;
import android.content.Intent;

public interface IFloatingRingCallback {
    /**
     * 某个铃声界面销毁
     */
    void onReleaseWindow(Context context, Intent intent);
}
