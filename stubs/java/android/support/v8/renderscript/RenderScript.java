/*
 * Replacement for the support library's RenderScript (it comes with the SDK build tools, not from
 * a registry): only the members the app calls. The context holds nothing; the blur runs in Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Releases nothing: the context holds nothing. */
    public void destroy() {
    }
}
