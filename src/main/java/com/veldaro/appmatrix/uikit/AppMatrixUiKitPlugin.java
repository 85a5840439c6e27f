/*
 * Flutter plugin that opens the "appmatrix_uikit_method" and "appmatrix_uikit_events" channels
 * when attached to an engine and tears both down on detach. Method calls are answered inline, and
 * the event stream only records the sink that Dart hands over while it listens.
 */
package com.veldaro.appmatrix.uikit;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * flutter framework 调用 原生 的接口实现模块
 */
public class AppMatrixUiKitPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public Context context;
    public MethodChannel methodChannel;
    public EventChannel eventChannel;
    /**
     * Static, so native code can push events without holding the plugin instance; it is null while
     * no Dart listener is active, and a later engine's listener overwrites it.
     */
    public static EventChannel.EventSink eventSink;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();

        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "appmatrix_uikit_method");
        methodChannel.setMethodCallHandler(this);

        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "appmatrix_uikit_events");
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        eventSink = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        eventSink = null;
                    }
                }
        );
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
        }

        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
            eventChannel = null;
        }

        // Cleared even if onCancel never ran, so no sink from a detached engine stays reachable.
        eventSink = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "test": {
                // The only handled method, and it always answers false.
                result.success(false);
                break;
            }

            default: {
                // Unknown method names are reported back to Dart as not implemented.
                result.notImplemented();
                break;
            }
        }
    }
}
