/*
 * Drives the shared PlaybackManager through a three-track queue and checks where it lands after
 * next, previous, shuffle, a track ending, repeat and pause. Every test starts from the setup's
 * queue at index 0 and advances the main looper's clock with Robolectric so that tracks run.
 */
package com.lorvavio.player;

import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.lorvavio.AppHost;
import com.lorvavio.model.Track;
import com.lorvavio.util.GeneralValues;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackManagerTest extends AppHost {

    private final PlaybackManager playback = PlaybackManager.get();
    private final GPQ playing = GPQ.getInstance(true);

    /**
     * Builds tracks 101 to 103, each with a URL under the test server, so the queue holds three
     * entries at index 0 before every test.
     */
    @Before
    public void threeTracksQueued() throws Exception {
        bindableMediaService().setUp();
        List<Track> queue = new ArrayList<>();
        for (int nid = 101; nid <= 103; nid++) {
            Track track = new Track();
            track.setId(nid);
            track.setUrl(server.getBaseUrl() + "media/audio/" + nid + ".mp3");
            // Registers the URL with playable and 10000, which the 10500 ms looper steps below are
            // sized to pass.
            playable(track.getUrl(), 10000);
            queue.add(track);
        }
        playing.setQueue(queue, 0);
    }

    /**
     * Waits until playback reports playing, then checks that the index and the current track both
     * point at the same queue entry.
     */
    private void playsIndex(int index) throws Exception {
        waitFor(() -> playback.isPlaying());
        assertEquals(index, playing.getIndex());
        assertEquals(playing.getQueue().get(index), playback.getCurrentTrack());
    }

    @Test
    public void nextAndPreviousWrapAtTheQueueEndsOnlyWhereAsked() throws Exception {
        // From the last index 2, next wraps to 0; previous without wrap stays at 0, previous with
        // wrap goes to 2, then plain previous steps to 1.
        playing.setIndex(2);
        playback.playNext();
        playsIndex(0);
        playback.playPrev(false);
        playsIndex(0);
        playback.playPrev(true);
        playsIndex(2);
        playback.playPrev(false);
        playsIndex(1);
    }

    @Test
    public void shuffleNeverPicksTheSameTrackAgain() throws Exception {
        Hawk.put(GeneralValues.IS_SHUFFLE, true);
        playback.play();
        for (int i = 0; i < 8; i++) {
            int before = playing.getIndex();
            playback.playNext();
            waitFor(() -> playback.isPlaying());
            assertNotEquals(before, playing.getIndex());
        }
    }

    @Test
    public void aFinishedTrackMovesOnOrRepeats() throws Exception {
        playback.play();
        playsIndex(0);
        // 10500 ms passes the first track's 10000, so playback moves on to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        playsIndex(1);

        Hawk.put(GeneralValues.IS_REPEAT, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        playsIndex(1);
        // With repeat on, the same index plays again, and a position under 5000 shows it restarted
        // rather than continuing.
        assertTrue(playback.getCurrentPosInTrack() < 5000);
    }

    @Test
    public void playAfterPauseResumesWhereItStopped() throws Exception {
        playback.play();
        playsIndex(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        playback.pause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playback.getService().getState());
        playback.play();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playback.getService().getState());
        // At least 3000 ms means play resumed from the paused position, not from the start.
        assertTrue(playback.getCurrentPosInTrack() >= 3000);
    }
}
