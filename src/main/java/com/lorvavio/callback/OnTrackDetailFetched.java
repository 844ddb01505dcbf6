/*
 * Callback that hands a fetched full track detail back to its caller.
 */
package com.lorvavio.callback;

import com.lorvavio.model.FullTrackDetail;

public interface OnTrackDetailFetched {
    void onFetched(FullTrackDetail detail);
}
