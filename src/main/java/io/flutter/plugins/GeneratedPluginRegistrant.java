/*
 * Adds each plugin to the engine inside its own try block. If one plugin throws while being
 * constructed or added, the error is logged and the next plugin is still registered. Adding a
 * plugin runs its onAttachedToEngine, which opens its channels.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins on an engine, as Flutter's tooling writes it.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.veldaro.appmatrix.alarm.AppMatrixAlarmPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin appmatrix_alarm, com.veldaro.appmatrix.alarm.AppMatrixAlarmPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.veldaro.appmatrix.uikit.AppMatrixUiKitPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin appmatrix_uikit, com.veldaro.appmatrix.uikit.AppMatrixUiKitPlugin", e);
        }
    }
}
