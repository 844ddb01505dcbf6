/* Plain stand-in for Fabric, which starts the crash and analytics services: it starts nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
