/*
 * Runs playback as a bound Android service around a MediaSessionCompat, with PlaybackManager doing
 * the actual playing. Clients bind, get the service through MusicBinder, and must call setUp
 * before anything else, because the session, the playback manager, the notification and mState are
 * all created there. Transport controls and media buttons reach MediaSessionCallback, which drives
 * PlaybackManager and then calls setState. setState publishes a new PlaybackStateCompat to the
 * session and passes it on to every listener in PlaybackManager. When PlaybackManager reports a
 * track change, the service pushes that track's metadata from the playing GPQ queue to the
 * session.
 */
package com.lorvavio.player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.lorvavio.model.Track;

public class MediaService extends Service implements PlaybackManager.OnChangedListener {
    private static final String TAG = "MediaService:";
    private final IBinder mBinder = new MusicBinder();
    MediaSessionCompat mSession;
    PlaybackStateCompat mState;
    AudioManager mAudioManager;
    ComponentName mButtonReceiver;
    PendingIntent mButtonReceivedIntent;
    public static boolean isBound = false;
    private PlaybackManager mPlayback;
    private MediaNotification mNotification;

    @Override
    @Nullable
    public IBinder onBind(Intent i) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The notification stays while the music plays on; PlaybackManager.stop() removes it.
        return super.onUnbind(intent);
    }

    @Override
    public void onTrackChanged(int position) {
        Log.d("play_quueue", GPQ.getInstance(true).getQueue().size() + " " + position);
        mSession.setMetadata(GPQ.getInstance(true).getQueue().get(position).getMetaData(this));
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
    }


    public class MusicBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }


    public void stopService() {
        stopSelf();
    }

    public void setAsForeground() {
        // 412 is the notification id given to startForeground, and the notification only exists
        // after setUp has run.
        startForeground(412, mNotification.getNotification());
    }

    public void removeForeground(boolean stopService) {
        // The flag is Android's removeNotification: true also takes the notification down, and in
        // neither case does this stop the service.
        stopForeground(stopService);
    }

    public void setUp() {
        Log.w("MediaService:", "setUp() called ");
        mPlayback = PlaybackManager.from(this);
        mButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        mAudioManager = (AudioManager)
                getSystemService(Context.AUDIO_SERVICE);

        // The broadcast PendingIntent carries ACTION_MEDIA_BUTTON with request code 0;
        // FLAG_UPDATE_CURRENT reuses a matching existing intent and replaces its extras.
        mButtonReceivedIntent = PendingIntent.getBroadcast(this,
                0, new Intent(Intent.ACTION_MEDIA_BUTTON),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mSession = new MediaSessionCompat(this, TAG
                , mButtonReceiver, mButtonReceivedIntent);
        mSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
        mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setCallback(new MediaSessionCallback());
        mNotification = new MediaNotification(this);
        // The order matters here: mPlayback must be set before setState, which loops over
        // mPlayback.listeners, and this first setState gives mState a value, so getState no longer
        // throws a NullPointerException.
        mPlayback.mNotification = mNotification;
        mPlayback.registerListener(this);
        setState(PlaybackStateCompat.STATE_NONE);
        mSession.setMediaButtonReceiver(mButtonReceivedIntent);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passes the key event of an ACTION_MEDIA_BUTTON intent to the session's callback. It
        // needs setUp to have created mSession first.
        MediaButtonReceiver.handleIntent(mSession, intent);
        Log.d(TAG, "OOMAD");
        return super.onStartCommand(intent, flags, startId);
    }


    public class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * onPlay and onPause go through the same toggle, each only from a state it changes: Play
         * while nothing plays or buffers, Pause while something does.
         */
        @Override
        public void onPlay() {
            Log.d(TAG, "Play");
            // When nothing is playing or buffering, onActionClicked calls mPlayback.play(), and no
            // state is set on this path.
            if (!isPlayingOrBuffering())
                onActionClicked();

        }

        @Override
        public void onPause() {
            Log.d(TAG, "Pause");
            // When the state is BUFFERING rather than PLAYING, onActionClicked stops playback
            // instead of pausing it.
            if (isPlayingOrBuffering())
                onActionClicked();
        }


        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            mPlayback.playNext();
            // The skipping state is published only after playNext has been called.
            setState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            mPlayback.playPrev(true);
            setState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);
        }

        @Override
        public void onSeekTo(long pos) {
            mPlayback.seekTo((int) pos);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            super.onSkipToQueueItem(id);

        }

        private boolean isPlayingOrBuffering() {
            return getState() == PlaybackStateCompat.STATE_PLAYING || getState() == PlaybackStateCompat.STATE_BUFFERING;
        }

        /**
         * Each branch checks the state again before acting, so exactly one call to onActionClicked
         * follows.
         */
        public void onTogglePlay() {
            if (isPlayingOrBuffering()) {
                onPause();
            } else
                onPlay();
        }

        @Override
        public void onStop() {
            super.onStop();
            mPlayback.stop();
            // STATE_STOPPED also makes setState mark the session inactive.
            setState(PlaybackStateCompat.STATE_STOPPED);
        }


        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            boolean isEventHandled = false;
            String intentAction = mediaButtonIntent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
                // Pause when the audio output is about to become noisy (headphones unplugged)
                Log.d(TAG, "Headphones disconnected.");
                // Only a state of PLAYING is paused here. If the state is BUFFERING or anything
                // else, the noisy intent falls through to the session's own handling.
                if (mState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    onPause();
                    isEventHandled = true;
                }
            }

            // Other media buttons (the notification's, a headset's) go to the session's own handling,
            // which calls onPlay, onPause, onSkipToNext and the like.
            return isEventHandled || super.onMediaButtonEvent(mediaButtonIntent);
        }
    }

    public void updateMetadata(MediaMetadataCompat metadata) {
        mSession.setMetadata(metadata);
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mSession.release();
    }

    public void setState(int state) {
        // Every state advertises the same set of actions; the position is -1 (unknown) and the
        // speed is 1, stamped with the current elapsedRealtime.
        mState = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM).
                setState(state, -1, 1, SystemClock.elapsedRealtime()).build();
        mSession.setPlaybackState(mState);
        // The session is active in every state except STOPPED and NONE; for example, PAUSED leaves
        // it active.
        mSession.setActive(!(state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_NONE));
        for (PlaybackManager.OnChangedListener listener : mPlayback.listeners) listener.onPlaybackStateChanged(mState);
    }

    public MediaSessionCompat getSession() {
        return mSession;
    }

    public PlaybackStateCompat getStateObj() {
        return mState;
    }

    public int getState() {
        return mState.getState();
    }

    public MediaSessionCallback getCallback() {
        // Returns a new callback object on each call, not the one registered on the session,
        // though it works on the same service fields.
        return new MediaSessionCallback();
    }

    public PlaybackManager getPlaybackManager() {
        return mPlayback;
    }

    public void onActionClicked() {
        // BUFFERING leads to a stop with STATE_STOPPED, and PLAYING leads to a pause with
        // STATE_PAUSED. Any other state, PAUSED included, calls play without setting a state here.
        if (getState() == PlaybackStateCompat.STATE_BUFFERING) {
            mPlayback.stop();
            setState(PlaybackStateCompat.STATE_STOPPED);
            Log.e(TAG, "zad stop kone dassano ");
        } else if (getState() == PlaybackStateCompat.STATE_PLAYING) {
            Log.e(TAG, "zad PAUSE kone dassano ");
            mPlayback.pause();
            setState(PlaybackStateCompat.STATE_PAUSED);
        } else {
            Log.e(TAG, "letZ Go");
            mPlayback.play();
        }
    }
}
