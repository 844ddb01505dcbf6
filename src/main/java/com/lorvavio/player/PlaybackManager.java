package com.lorvavio.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.lorvavio.model.Track;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.Util;
import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the playing queue, GPQ.getInstance(true), through one MediaPlayer on behalf of
 * MediaService. States go to the service's media session through MediaService.setState, track
 * changes to the listeners, and the foreground notification is renewed with each of them.
 */
public class PlaybackManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final PlaybackManager instance = new PlaybackManager();

    MediaNotification mNotification;
    List<OnChangedListener> listeners = new CopyOnWriteArrayList<>();
    private MediaService service;
    private MediaPlayer mediaPlayer;
    private Track currentTrack;
    private boolean prepared;
    private final Random random = new Random();

    public interface OnChangedListener {
        void onTrackChanged(int currentIndex);

        void onPlaybackStateChanged(PlaybackStateCompat playbackState);
    }

    public static PlaybackManager get() {
        return instance;
    }

    public static PlaybackManager from(MediaService service) {
        instance.service = service;
        return instance;
    }

    public void registerListener(OnChangedListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregisterListener(OnChangedListener listener) {
        listeners.remove(listener);
    }

    public MediaService getService() {
        return service;
    }

    public boolean isPlaying() {
        return service != null && service.getStateObj() != null
                && service.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * The track last handed to the player, or null before anything was played.
     */
    public Track getCurrentTrack() {
        return currentTrack;
    }

    public Track getCurrentSong() {
        return currentTrack;
    }

    public int getCurrentPosInTrack() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Plays the current track of the playing queue, from its downloaded file when there is one.
     * When that track is the one already loaded and paused, it resumes instead.
     */
    public void play() {
        GPQ queue = GPQ.getInstance(true);
        Track track = queue.getCurrentTrack();
        if (prepared && currentTrack.getId() == track.getId()
                && service.getState() == PlaybackStateCompat.STATE_PAUSED) {
            resume();
            return;
        }
        release();
        currentTrack = track;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        for (OnChangedListener listener : listeners)
            listener.onTrackChanged(queue.getIndex());
        try {
            mediaPlayer.setDataSource(track.isOfflineAvailable() ? Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + Util.getTrackFileName(track) : track.getUrl());
            mediaPlayer.prepareAsync();
            report(PlaybackStateCompat.STATE_BUFFERING);
        } catch (Exception e) {
            Log.e("PlaybackManager", "play: " + track.getUrl(), e);
            report(PlaybackStateCompat.STATE_ERROR);
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        report(PlaybackStateCompat.STATE_PAUSED);
    }

    public void resume() {
        if (!prepared) {
            play();
            return;
        }
        mediaPlayer.start();
        report(PlaybackStateCompat.STATE_PLAYING);
    }

    public void stop() {
        release();
        service.setState(PlaybackStateCompat.STATE_STOPPED);
        service.removeForeground(true);
    }

    /**
     * Shuffle picks another track at random; otherwise the next one, wrapping to the first.
     */
    public void playNext() {
        GPQ queue = GPQ.getInstance(true);
        int size = queue.getQueue().size();
        if (size == 0)
            return;
        int next;
        if (Hawk.get(GeneralValues.IS_SHUFFLE, false) && size > 1) {
            next = random.nextInt(size - 1);
            if (next >= queue.getIndex())
                next++;
        } else {
            next = (queue.getIndex() + 1) % size;
        }
        queue.setIndex(next);
        play();
    }

    /**
     * Plays the previous track. Before the first one it wraps to the last when wrap is true, and
     * otherwise plays the first one again.
     */
    public void playPrev(boolean wrap) {
        GPQ queue = GPQ.getInstance(true);
        int size = queue.getQueue().size();
        if (size == 0)
            return;
        int prev = queue.getIndex() - 1;
        if (prev < 0)
            prev = wrap ? size - 1 : 0;
        queue.setIndex(prev);
        play();
    }

    public void seekTo(int position) {
        if (prepared)
            mediaPlayer.seekTo(position);
    }

    /**
     * Sets the music stream's volume, in the stream's own steps.
     */
    public void setVolume(int volume) {
        if (service != null)
            service.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Gives the session the new state and renews the foreground notification with it.
     */
    private void report(int state) {
        service.setState(state);
        service.setAsForeground();
    }

    private void release() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        report(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Repeat plays the same track again; otherwise the next one plays.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (Hawk.get(GeneralValues.IS_REPEAT, false)) {
            mp.seekTo(0);
            mp.start();
        } else {
            playNext();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        service.setState(PlaybackStateCompat.STATE_ERROR);
        return true;
    }
}
