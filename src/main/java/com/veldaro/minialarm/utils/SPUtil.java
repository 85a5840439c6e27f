package com.veldaro.minialarm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings in SharedPreferences; one instance per application.
 */
public class SPUtil {
    public static SPUtil mInstance = null;

    public Context context;
    public SharedPreferences sharedPreferences;

    public SPUtil(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("minialarm", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.context != appContext) {
            mInstance = new SPUtil(appContext);
        }
        return mInstance;
    }

    /**
     * Whether the user has agreed; stored, so later launches read it.
     */
    public boolean isUserAuthorized() {
        return sharedPreferences.getBoolean("isUserAuthorized", false);
    }

    public void setUserAuthorized() {
        sharedPreferences.edit().putBoolean("isUserAuthorized", true).apply();
    }
}
