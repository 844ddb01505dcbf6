/*
 * Handles an uncaught exception by taking the playback service out of the foreground, stopping it,
 * and then ending this process; the exception itself is neither logged nor rethrown.
 */
package com.lorvavio.util;

import android.app.Activity;

import com.lorvavio.player.PlaybackManager;

/**
 * Uncaught exception handler that stops the playback service and kills the application
 */

public class MMExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";

    public MMExceptionHandler(Activity context) {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // The service leaves the foreground and stops before the process is killed, so its
        // notification is removed first.
        PlaybackManager.get().getService().removeForeground(true);
        PlaybackManager.get().getService().stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
