/*
 * Connects a FlutterEngine's Dart executor to one method channel and one event channel, both named
 * by the caller. Incoming method calls land on this object and go to a delegate set through
 * setMethodCallHandler, or are answered as not implemented while none is set. The event sink is
 * captured when Dart starts listening and dropped when it cancels, so notifySinkEvent delivers
 * only between those two callbacks.
 */
package com.veldaro.minialarm.core;

import com.veldaro.minialarm.utils.LogUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class FlutterEngineProxy implements MethodCallHandler {

    public MethodChannel mMethodChannel;
    public EventChannel mEventChannel;

    /**
     * Non-null only between onListen and onCancel, which is why notifySinkEvent checks it before
     * sending.
     */
    public EventSink mEventSink;
    public FlutterEngine mFlutterEngine;

    /**
     * Delegate that actually serves method calls; while it is null, every call is answered
     * notImplemented.
     */
    public MethodCallHandler mMethodCallHandler;

    public FlutterEngineProxy(FlutterEngine engine, String channelName, String eventChannelName) {
        LogUtil.d("FlutterEngineProxy::construct => ");
        this.mFlutterEngine = engine;
        DartExecutor dartExecutor = engine.getDartExecutor();
        mMethodChannel = new MethodChannel(dartExecutor, channelName);
        // Registering the proxy itself rather than the delegate lets the delegate be set or
        // swapped later without touching the channel.
        mMethodChannel.setMethodCallHandler(this);
        mEventChannel = new EventChannel(dartExecutor, eventChannelName);
        mEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                LogUtil.d("FlutterEngineProxy::construct => onListen");
                mEventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                LogUtil.d("FlutterEngineProxy::construct => onCancel");
                mEventSink = null;
            }
        });
    }

    /**
     * Runs only when the proxy is garbage collected; clearing the handlers there unregisters this
     * object from both channels.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        LogUtil.d("FlutterEngineProxy::finalize => ");
        if (mMethodChannel != null) {
            mMethodChannel.setMethodCallHandler(null);
            mMethodChannel = null;
        }
        if (mEventChannel != null) {
            mEventChannel.setStreamHandler(null);
            mEventChannel = null;
        }
        mEventSink = null;
    }

    /**
     * Returns false and sends nothing while no Dart listener is attached, so callers can tell
     * whether the event went out.
     */
    public boolean notifySinkEvent(Object object) {
        if (mEventSink != null) {
            LogUtil.d("FlutterEngineProxy::notifySinkEvent => ");
            mEventSink.success(object);
            return true;
        }
        LogUtil.d("FlutterEngineProxy::notifySinkEvent => empty eventSink");
        return false;
    }

    public void setMethodCallHandler(MethodCallHandler methodCallHandler) {
        LogUtil.d("FlutterEngineProxy::setMethodCallHandler => ");
        this.mMethodCallHandler = methodCallHandler;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if (mMethodCallHandler != null){
            mMethodCallHandler.onMethodCall(call,result);
        }else {
            result.notImplemented();
        }

    }
}
