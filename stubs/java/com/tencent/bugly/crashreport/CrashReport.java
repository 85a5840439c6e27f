// Stand-in for Bugly crash reporting (a crash-report service, not rebuilt): no server, it only logs.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting started for app id " + appId);
    }
}
