/*
 * Callback that hands over a gradient drawable once it has been built.
 */
package com.lorvavio.callback;

import android.graphics.drawable.GradientDrawable;

public interface PaletteLoadCallback {
    void onLoaded(GradientDrawable drawable);
}
