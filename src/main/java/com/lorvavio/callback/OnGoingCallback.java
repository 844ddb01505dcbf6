/*
 * Callback with two click hooks, one for an action and one for a box.
 */
package com.lorvavio.callback;

public interface OnGoingCallback {
    void onActionClicked();
    void onBoxClicked();
}
