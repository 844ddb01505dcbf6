/*
 * Plain stand-in for Crashlytics, a crash-reporting service that is not rebuilt here: it keeps
 * nothing and sends nothing; values and exceptions only go to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setBool(String key, boolean value) {
        Log.d("Crashlytics", key + " = " + value);
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logged", throwable);
    }
}
