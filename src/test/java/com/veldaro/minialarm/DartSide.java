/*
 * Test helper that plays the Dart end of a platform channel. call() hands a MethodCall to the
 * engine's DartExecutor with a new DartSide as its Result. listen() subscribes to an event channel
 * with a new DartSide as its sink. One class fills both roles: a listener's kind is preset, so
 * each success becomes an event, while a call keeps its first reply. createDatabase prepares the
 * SQLite file that widget code reads.
 */
package com.veldaro.minialarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import host.AppHost;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Dart side in tests: a call's reply, or the events of a listened stream.
 */
public class DartSide implements MethodChannel.Result, EventChannel.EventSink {
    public String kind;
    public Object value;
    /**
     * Set only for a call's reply; tests use it to check which thread answered.
     */
    public boolean onMainThread;
    public final List<Object> events = new ArrayList<>();

    public static DartSide call(FlutterEngine engine, String channel, String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments alternate key and value, e.g. ("id", 11, "title", "吃药") gives {id=11,
        // title=吃药}; an odd count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        DartSide reply = new DartSide();
        engine.getDartExecutor().invokeFromDart(channel, new MethodCall(method, arguments), reply);
        // Runs work posted to the main looper so synchronous replies are in before returning;
        // replies from other threads may arrive later, which is why the Alipay test polls.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    public static DartSide listen(FlutterEngine engine, String channel) {
        DartSide sink = new DartSide();
        // A non-null kind makes success() append to events instead of taking it as a reply.
        sink.kind = "listening";
        engine.getDartExecutor().listenFromDart(channel, null, sink);
        return sink;
    }

    /**
     * Creates appmatrix-app.db anew from the Dart side's schema in stubs/, then runs the given rows.
     */
    public static void createDatabase(Context context, String... statements) throws Exception {
        // Deleted first so each test starts from the schema alone.
        context.deleteDatabase("appmatrix-app.db");
        SQLiteDatabase db = context.openOrCreateDatabase("appmatrix-app.db", Context.MODE_PRIVATE, null);
        // The schema path is relative to the working directory of the test run.
        AppHost.runSql(db, new File("stubs/appmatrix-app.sql"));
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
    }

    @Override
    public void success(Object result) {
        // Only the first success of a call is kept as its reply.
        if (kind == null) {
            kind = "success";
            value = result;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        } else {
            events.add(result);
        }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        // Only the code is kept; the message and details are dropped.
        kind = "error";
        value = errorCode;
    }

    @Override
    public void notImplemented() {
        kind = "notImplemented";
    }

    @Override
    public void endOfStream() {
    }
}
