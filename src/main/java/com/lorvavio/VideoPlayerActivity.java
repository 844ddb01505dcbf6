package com.lorvavio;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.devbrackets.android.exomedia.EMVideoView;
import com.lorvavio.R;
import com.lorvavio.base_activity.BaseVideoPlayerActivity;
import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;
import com.lorvavio.player.PlaybackManager;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.Util;

/**
 * Plays the current entry of the GPQ video queue in an EMVideoView. The toolbar buttons step
 * through that queue, and playback begins only once the video reports it is prepared.
 */
public class VideoPlayerActivity extends BaseVideoPlayerActivity implements MediaPlayer.OnPreparedListener {

    private static final String TAG = "VideoPlayerActivity";
    EMVideoView emVideoView;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate (Bundle saveInstanceState) {
        super.onCreate (saveInstanceState);

        // Audio from PlaybackManager is stopped first so that audio and video never play at the
        // same time.
        if (PlaybackManager.get ().isPlaying ()) PlaybackManager.get ().stop ();

        doPlay ();

    }

    @Override
    protected void onStop () {
        super.onStop ();
        // While GeneralValues.commentClickFlag is set, leaving the screen keeps the video running;
        // otherwise one still playing is stopped here. onPause has usually paused it already, so
        // onDestroy releases the stream.
        if (!GeneralValues.commentClickFlag) {
            if (emVideoView != null && emVideoView.isPlaying ()) {
                emVideoView.stopPlayback ();
            }
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        if (emVideoView != null) emVideoView.stopPlayback ();
    }

    @Override
    protected void onPause () {
        super.onPause ();
        // Follows the same flag rule as onStop, but pauses instead of stopping so playback can be
        // resumed.
        if (!GeneralValues.commentClickFlag) {
            if (emVideoView != null && emVideoView.isPlaying ()) {
                emVideoView.pause ();
            }
        }
    }

    /**
     * Binds GPQ's current video to the view and updates the toolbar. Start is deferred to
     * onPrepared. Any failure, such as a null track or URL, is caught and shown as a toast instead
     * of ending the activity.
     */
    public void doPlay () {
        try {

            Log.w ("gqp", "inside : " + GPQ.getInstance ().getQueue ().size () + " pos : " + GPQ.getInstance ().getIndex ());

            Track track = GPQ.getInstance ().getCurrentVideo ();

            setCurrentTrack (track);
            // Titles are only set outside full screen.
            if (!isFullScreen ()) setToolbar ().setPrimaryTitle (track.getName ()).setSecondaryTitle (track.getArtist ());

            Uri uri = Uri.parse (track.getUrl ());
            // emVideoView stays null until a call reaches this line, which is why onStop, onPause,
            // onDestroy and onSaveInstanceState check for null.
            emVideoView = (EMVideoView) findViewById (R.id.video_play_activity_video_view);

            emVideoView.setOnPreparedListener (this);

            emVideoView.setVideoURI (uri);
        } catch (Exception e) {
            Toast.makeText (this, "خطای پخش", Toast.LENGTH_LONG).show ();
            Log.e (TAG, "doPlay: ", e);
        }
    }

    @Override
    protected void onActionButtonClicked () {
        super.onActionButtonClicked ();

        if (emVideoView.isPlaying ()) {
            setStatus (PAUSED);
            emVideoView.pause ();
        } else {
            setStatus (PLAYING);
            emVideoView.start ();
        }

    }

    @Override
    protected void onNextClicked () {
        super.onNextClicked ();
        Log.d ("vids", "next clicked");
        // Advances only while the index stays inside the video queue, so on the last item nothing
        // happens. reset clears the old stream before doPlay binds the new one.
        int nextIndex = GPQ.getInstance ().getVideo_index () + 1;

        if (nextIndex < GPQ.getInstance ().getVideo_queue ().size ()) {
            GPQ.getInstance ().setVideo_index (nextIndex);
            emVideoView.reset ();
            doPlay ();
        }
    }

    @Override
    protected void onPreviousClicked () {
        super.onPreviousClicked ();
        Log.d ("vids", "prev clicked");

        int previousIndex = GPQ.getInstance ().getVideo_index () - 1;

        // Stops at index 0; pressing Previous on the first video does nothing.
        if (previousIndex >= 0) {
            GPQ.getInstance ().setVideo_index (previousIndex);
            emVideoView.reset ();
            doPlay ();
        }

    }

    @Override
    protected void onLikeClicked () {
        super.onLikeClicked ();
    }

    @Override
    protected void onDislikeClicked () {
        super.onDislikeClicked ();
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {

        // A saved position of 0 means nothing to restore, so no seek happens for a video saved at
        // its very start.
        if (savedInstanceState.getInt ("resp") != 0) {
            emVideoView.seekTo (savedInstanceState.getInt ("resp"));
        }

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState (savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        if (BuildConfig.FLAVOR.equals(Util.UI)) super.onSaveInstanceState (outState);
        else {

            // The position in milliseconds is narrowed to int and stored under "resp", the key
            // read back in onRestoreInstanceState.
            // 0 when no video was bound, which restores nothing.
            outState.putInt ("resp", emVideoView == null ? 0 : (int) emVideoView.getCurrentPosition ());
            // Always call the superclass so it can save the view hierarchy state
            super.onSaveInstanceState (outState);
        }
    }

    /**
     * Status becomes PLAYING only here, once the stream is ready, not when the URI is set.
     */
    @Override
    public void onPrepared (MediaPlayer mediaPlayer) {
        emVideoView.start ();
        setStatus (PLAYING);
    }
}
