package com.lorvavio.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Tells whether the system download manager can take a request. When it is missing or turned off,
 * the user is told so and the answer is false.
 */
public class DownloadManagerResolver {

    private static final String DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads";

    public static boolean resolve(Context context) {
        boolean enabled;
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE);
            enabled = state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException notInstalled) {
            enabled = false;
        }
        if (!enabled || context.getSystemService(Context.DOWNLOAD_SERVICE) == null) {
            Toast.makeText(context, "مدیریت دانلود دستگاه در دسترس نیست", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
