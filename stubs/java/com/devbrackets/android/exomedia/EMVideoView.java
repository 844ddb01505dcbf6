/*
 * Plain stand-in for exomedia's EMVideoView, a video renderer that is not rebuilt here: the
 * platform's VideoView plays the video, plus the one member the app calls that VideoView lacks.
 */
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class EMVideoView extends VideoView {

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops the current video, so another can be set. */
    public void reset() {
        stopPlayback();
    }
}
