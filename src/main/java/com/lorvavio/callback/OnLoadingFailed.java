/*
 * Callback with a single retry hook for after a load has failed.
 */
package com.lorvavio.callback;

public interface OnLoadingFailed {
    void onRetry();
}
