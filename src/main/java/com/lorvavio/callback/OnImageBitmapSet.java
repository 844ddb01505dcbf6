/*
 * Callback that receives a bitmap together with the integer id it was tagged with.
 */
package com.lorvavio.callback;

import android.graphics.Bitmap;

public interface OnImageBitmapSet {
    void onSet(Bitmap bitmap, int id);
}
