/*
 * Callback for a tapped position and for a track removal attempt.
 */
package com.lorvavio.callback;

import com.lorvavio.model.Track;

public interface ItemClickCallback {
    void onclick(int position);
    boolean onTryToRemove(Track track);
}
