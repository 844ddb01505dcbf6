/*
 * Drives PlayerActivity against the test server, with tracks 101 to 113 each made playable for 60
 * s. The tests cover playback controls, likes, lyrics, volume, the overflow menu, shuffle and
 * repeat, the queue list under the player, and several player screens sharing one playback. A
 * player is opened the way a tapped item opens it: a one-track queue goes into the GPQ singleton
 * and the song id into the intent. The helpers then wait for the related tracks and counts before
 * a test acts. GPQ.getInstance() is read where the shown screen's queue is expected and
 * GPQ.getInstance(true) where the playing queue is. PlaybackManager's state and the Hawk keys for
 * likes, shuffle and repeat are the shared state the assertions read.
 */
package com.lorvavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lorvavio.model.FullTrackDetail;
import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;
import com.lorvavio.player.PlaybackManager;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.Util;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerActivityTest extends AppHost {

    @Before
    public void mediaServiceAndItsTracks() {
        notFirstRun();
        bindableMediaService().setUp();
        // Thirteen tracks in all. The audio URLs built here must match the ones track() gives, and
        // each track lasts 60000 ms, which is the seek bar's maximum later.
        for (int nid = 101; nid <= 113; nid++)
            playable(server.getBaseUrl() + "media/audio/" + nid + ".mp3", 60000);
    }

    /**
     * Returns the resource id the image's drawable was created from, so icons compare as
     * R.drawable ids.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Advances the main looper's clock by that many milliseconds and runs every task due in that
     * time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds a track whose cover and audio URLs point at the test server for that nid. Its aid is
     * always 1, which the overflow menu test reads back as the string 1.
     */
    private static Track track(int nid, String name) {
        Track track = new Track(name, "Sina Parvaneh", server.getBaseUrl() + "media/cover/" + nid + ".png");
        track.setId(nid);
        track.setAid(1);
        track.setUrl(server.getBaseUrl() + "media/audio/" + nid + ".mp3");
        return track;
    }

    /** Opens the player as a tapped music item does: a one-track queue, then waits for its related tracks and counts. */
    private static ActivityController<PlayerActivity> opened(Track track) throws Exception {
        // A one-element queue at index 0. The wait below needs the list under the player to grow
        // past this single row.
        GPQ.getInstance().setQueue(new ArrayList<>(Arrays.asList(track)), 0);
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, new Intent(app(), PlayerActivity.class)
                .putExtra("song_id", String.valueOf(track.getId()))).setup();
        final PlayerActivity player = screen.get();
        // More than one row means the related tracks have arrived, and a non-empty view count
        // means the stats have.
        waitFor(() -> ((ListView) player.findViewById(R.id.list)).getCount() > 1 && !text(player, R.id.viewCount).isEmpty());
        return screen;
    }

    private static PlayerActivity open(Track track) throws Exception {
        return opened(track).get();
    }

    private static List<String> names(List<Track> tracks) {
        List<String> names = new ArrayList<>();
        for (Track track : tracks)
            names.add(track.getName());
        return names;
    }

    /**
     * Callers use it on a player that is not playing yet, where the tap starts playback; the wait
     * lasts until PlaybackManager reports playing.
     */
    private static void play(PlayerActivity player) throws Exception {
        player.findViewById(R.id.play_pause).performClick();
        waitFor(() -> PlaybackManager.get().isPlaying());
    }

    @Test
    public void aMusicItemOfTheHomePageOpensThePlayerWhichPlaysIt() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout boxes = (LinearLayout) home.findViewById(R.id.mainList);
        waitFor(() -> boxes.getChildCount() == 4);
        // Child 2 of the home boxes is the best-musics box, in the order MainActivityTest checks.
        RecyclerView popularTracks = (RecyclerView) boxes.getChildAt(2).findViewById(R.id.recycler);
        popularTracks.getChildAt(0).findViewById(R.id.mainView).performClick();
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView underPlayer = (ListView) player.findViewById(R.id.list);
        // Four rows match the four-track playing queue asserted after play. The like count is the
        // last thing to fill in.
        waitFor(() -> underPlayer.getCount() == 4 && !text(player, R.id.likeCount).isEmpty());
        assertEquals("Bahar Miayad", text(player, R.id.trackName));
        assertEquals("Arash Nourbakhsh", text(player, R.id.artistName));
        assertTrue(text(player, R.id.lyricsTextView).startsWith("Spring is coming over the hill"));
        // The play count is shown in thousands with one decimal and a K Play suffix, for example
        // 1.2K Play.
        assertTrue(text(player, R.id.viewCount).matches("\\d\\.\\dK Play"));
        assertTrue(text(player, R.id.likeCount).matches("\\d+"));

        player.findViewById(R.id.play_pause).performClick();
        // The buffering view shows as soon as play is tapped, before playback starts.
        assertEquals(View.VISIBLE, player.findViewById(R.id.buffering).getVisibility());
        waitFor(() -> PlaybackManager.get().isPlaying());
        // After 2.5 s of looper time, buffering has cleared and the elapsed label shows whole
        // seconds, 00:02.
        idle(2500);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.buffering).getVisibility());
        assertEquals(R.drawable.pause, icon(player, R.id.play_pause));
        // The seek bar's maximum is the track length in milliseconds, 60000, which the total label
        // shows as 01:00.
        assertEquals(60000, ((SeekBar) player.findViewById(R.id.tracker)).getMax());
        assertEquals("00:02", text(player, R.id.current));
        assertEquals("01:00", text(player, R.id.total));
        List<Track> playing = GPQ.getInstance(true).getQueue();
        assertEquals(4, playing.size());
        assertEquals("Bahar Miayad", PlaybackManager.get().getCurrentTrack().getName());

        player.findViewById(R.id.next).performClick();
        waitFor(() -> PlaybackManager.get().isPlaying());
        // Next plays queue entry 1 and previous comes back to the first song; each waits for
        // playback to resume before reading the screen.
        assertEquals(playing.get(1), PlaybackManager.get().getCurrentTrack());
        assertEquals(playing.get(1).getName(), text(player, R.id.trackName));
        player.findViewById(R.id.previous).performClick();
        waitFor(() -> PlaybackManager.get().isPlaying());
        assertEquals("Bahar Miayad", text(player, R.id.trackName));

        player.findViewById(R.id.play_pause).performClick();
        // Pause and resume are read from the service state right after each tap, with no wait in
        // between.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, PlaybackManager.get().getService().getState());
        assertEquals(R.drawable.play, icon(player, R.id.play_pause));
        player.findViewById(R.id.play_pause).performClick();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, PlaybackManager.get().getService().getState());
    }

    @Test
    public void aLikeCountsOnceAndIsRemembered() throws Exception {
        PlayerActivity player = open(track(102, "Shab-e Mahtab"));
        int likes = Integer.parseInt(text(player, R.id.likeCount));
        player.findViewById(R.id.like).performClick();
        // Two quick taps raise the count by only one. A red SRC_IN filter on the drawable marks
        // the song as liked, and the id later appears in Hawk's KEY_LIKES list as the string 102.
        player.findViewById(R.id.like).performClick();
        assertEquals(String.valueOf(likes + 1), text(player, R.id.likeCount));
        assertEquals(new PorterDuffColorFilter(player.getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.SRC_IN),
                ((ImageView) player.findViewById(R.id.like)).getDrawable().getColorFilter());
        waitFor(() -> Hawk.<List<String>>get(GeneralValues.KEY_LIKES).contains("102"));

        // A reopened player reads the remembered like, so a further tap leaves the count
        // unchanged.
        PlayerActivity again = open(track(102, "Shab-e Mahtab"));
        assertEquals(String.valueOf(likes + 1), text(again, R.id.likeCount));
        again.findViewById(R.id.like).performClick();
        assertEquals(String.valueOf(likes + 1), text(again, R.id.likeCount));
    }

    @Test
    public void aLikeOnASongWithNoLikesCountsOne() throws Exception {
        PlayerActivity player = open(track(113, "Nasim"));
        // A song with no likes shows an empty count rather than 0, and one tap shows 1.
        assertEquals("", text(player, R.id.likeCount));
        player.findViewById(R.id.like).performClick();
        assertEquals("1", text(player, R.id.likeCount));
    }

    @Test
    public void aLikeIsKeptForTheSongItWasTappedOnAndOneThatFailsCanBeTappedAgain() throws Exception {
        PlayerActivity player = open(track(102, "Shab-e Mahtab"));
        String likes = text(player, R.id.likeCount);
        apiDown(true);
        player.findViewById(R.id.like).performClick();
        // With the API down, the wait needs the count to read its earlier value again after the
        // tap.
        waitFor(() -> text(player, R.id.likeCount).equals(likes));
        apiDown(false);
        play(player);
        // The like and the skip to the next song are tapped back to back, so the like's reply
        // comes after the shown song has changed. The stored list must still hold 102, exactly
        // once.
        player.findViewById(R.id.like).performClick();
        player.findViewById(R.id.next).performClick();
        waitFor(() -> Hawk.<List<String>>get(GeneralValues.KEY_LIKES).contains("102"));
        assertEquals(1, Hawk.<List<String>>get(GeneralValues.KEY_LIKES).size());
    }

    @Test
    public void aClosedPlayerPageStopsCheckingTheNetwork() throws Exception {
        ActivityController<PlayerActivity> screen = opened(track(102, "Shab-e Mahtab"));
        // A one-element array lets the anonymous observer record a change.
        boolean[] redrawn = {false};
        ((ListView) screen.get().findViewById(R.id.list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        screen.get().finish();
        // The screen is finished and then taken through pause, stop and destroy. Any network check
        // still scheduled in the next 6 s would change the list's data and set the flag.
        screen.pause().stop().destroy();
        idle(6000);
        assertFalse(redrawn[0]);
    }

    @Test
    public void lyricsVolumeMenuAndCommentsActOnTheShownTrack() throws Exception {
        PlayerActivity player = open(track(102, "Shab-e Mahtab"));
        player.findViewById(R.id.lyrics).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.lyricsScrollView).getVisibility());
        // Track 102 has no lyrics, so the panel shows the no-lyrics message; a second tap hides
        // the panel again.
        assertEquals("متن آهنگ موجود نیست", text(player, R.id.lyricsTextView));
        player.findViewById(R.id.lyrics).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.lyricsScrollView).getVisibility());

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        ((SeekBar) player.findViewById(R.id.volume)).setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        player.findViewById(R.id.comment).performClick();
        Intent comments = shadowOf(player).getNextStartedActivity();
        // The comments screen gets the song id as a string, along with the track and artist names.
        assertEquals("102", comments.getStringExtra("sid"));
        assertEquals("Shab-e Mahtab", comments.getStringExtra("track"));
        assertEquals("Sina Parvaneh", comments.getStringExtra("artist"));

        PackageInfo downloads = new PackageInfo(); // the device's download manager: the host's part
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app().getPackageManager()).installPackage(downloads);
        ViewGroup menu = (ViewGroup) player.findViewById(R.id.menu);
        player.findViewById(R.id.overflow).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Menu children in order: 0 starts an activity with aid 1, 1 shares, 2 queues the track
        // for download, and 3 opens MyTracksActivity in mode 1. The menu is hidden again after the
        // last tap.
        menu.getChildAt(0).performClick();
        assertEquals("1", shadowOf(player).getNextStartedActivity().getStringExtra("aid"));
        menu.getChildAt(1).performClick();
        // The share intent comes later, so peeking waits without consuming it. It is a chooser
        // whose EXTRA_INTENT carries text with the track's address on the test server.
        waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(server.getBaseUrl() + "tracks/102"));
        menu.getChildAt(2).performClick();
        assertEquals(102, PlaylistManager.getInstance().getDownloadQueue().get(0).getId());
        menu.getChildAt(3).performClick();
        Intent addTo = shadowOf(player).getNextStartedActivity();
        assertEquals(MyTracksActivity.class.getName(), addTo.getComponent().getClassName());
        assertEquals(1, addTo.getIntExtra("mode", 0));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void shuffleAndRepeatToggleOnlyOnThePlayingSong() throws Exception {
        PlayerActivity player = open(track(102, "Shab-e Mahtab"));
        player.findViewById(R.id.shuffle).performClick();
        // Shuffle tapped before anything plays is not stored.
        assertFalse(Hawk.get(GeneralValues.IS_SHUFFLE, false));
        play(player);
        int blue = player.getResources().getColor(R.color.blue);
        for (int id : new int[]{R.id.shuffle, R.id.repeat}) {
            player.findViewById(id).performClick();
            // Each toggle tints the button itself, not its drawable, blue with SRC_ATOP.
            assertEquals(new PorterDuffColorFilter(blue, android.graphics.PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) player.findViewById(id)).getColorFilter());
        }
        assertTrue(Hawk.get(GeneralValues.IS_SHUFFLE, false) && Hawk.get(GeneralValues.IS_REPEAT, false));
        player.findViewById(R.id.repeat).performClick();
        // The default here is true, so the repeat flag must be stored as false rather than just
        // being absent.
        assertFalse(Hawk.get(GeneralValues.IS_REPEAT, true));
    }

    @Test
    public void theQueueUnderThePlayerPlaysATappedRowAndKeepsThePlayingOne() throws Exception {
        PlayerActivity player = open(track(102, "Shab-e Mahtab"));
        play(player);
        ListView underPlayer = (ListView) player.findViewById(R.id.list);
        // getView builds a fresh row for position 2 and clicks it; 300 ms of looper time let the
        // tap's work run before the wait.
        underPlayer.getAdapter().getView(2, null, underPlayer).performClick();
        idle(300);
        waitFor(() -> PlaybackManager.get().isPlaying());
        Track tapped = PlaybackManager.get().getCurrentTrack();
        assertEquals(tapped.getName(), text(player, R.id.trackName));

        // Opens the row menu of row 2, now the playing row, and then of row 1, and taps the fifth
        // dialog item each time. The playing row is refused with a toast and stays; row 1 is
        // removed, which takes 4 rows to 3.
        for (int row : new int[]{2, 1}) {
            underPlayer.getAdapter().getView(row, null, underPlayer).findViewById(R.id.more).performClick();
            ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            items.getChildAt(4).performClick();
        }
        assertEquals("قطعه فعلی را نمیتوانید از لیست حذف کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(3, underPlayer.getAdapter().getCount());
        assertEquals(3, GPQ.getInstance(true).getQueue().size());
        assertEquals(tapped, GPQ.getInstance(true).getCurrentTrack());
        // After the removal, row 2 holds what was row 3, so tapping it plays the last of the three
        // tracks.
        underPlayer.getAdapter().getView(2, null, underPlayer).performClick();
        idle(300);
        waitFor(() -> PlaybackManager.get().isPlaying());
        assertEquals(GPQ.getInstance(true).getQueue().get(2), PlaybackManager.get().getCurrentTrack());
        assertEquals(3, GPQ.getInstance(true).getQueue().size());
        assertEquals("Baran", text(player, R.id.trackName));
    }

    @Test
    public void anotherSongShownWhilePlayingOffersTheWayBackToThePlayingOne() throws Exception {
        // 102 plays while 103 is opened. The other screen shows 103 with next dimmed to 0.2 alpha
        // and a visible thumbnail. Tapping the thumbnail finishes that screen and starts a player
        // on the playing song, which shows the pause icon and no thumbnail.
        play(open(track(102, "Shab-e Mahtab")));
        PlayerActivity other = open(track(103, "Khiaban"));
        assertEquals("Khiaban", text(other, R.id.trackName));
        assertEquals(0.2f, other.findViewById(R.id.next).getAlpha(), 0);
        View thumbnail = other.findViewById(R.id.toolbarImage);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        thumbnail.performClick();
        assertTrue(other.isFinishing());
        PlayerActivity back = Robolectric.buildActivity(PlayerActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
        assertEquals("Shab-e Mahtab", text(back, R.id.trackName));
        assertEquals(R.drawable.pause, icon(back, R.id.play_pause));
        assertEquals(View.GONE, back.findViewById(R.id.toolbarImage).getVisibility());
    }

    @Test
    public void theBackgroundIsTheCoverBlurredOnlyWhenTheSettingIsOn() throws Exception {
        // One run with blur on and one with it off. The background bitmap's width shows which path
        // produced it.
        for (boolean blur : new boolean[]{true, false}) {
            Util.setBlurEnabled(app(), blur);
            final ImageView background = (ImageView) open(track(101, "Baran")).findViewById(R.id.background_image);
            final int size = blur ? 48 : 96; // the cover is 96 px; the blur works at half size
            waitFor(() -> ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == size);
        }
    }

    @Test
    public void relatedTracksLeaveOutTheShownOne() throws Exception {
        PlayerActivity player = open(track(101, "Baran"));
        // Track 7 is the shown one. Both related tracks with id 7 are dropped whatever their
        // names, so matching is by id, and the rest keep their order. An empty related list gives
        // an empty result.
        List<Track> related = Arrays.asList(track(7, "a"), track(9, "b"), track(7, "c"), track(12, "d"));
        List<Track> kept = player.getRealQueue(track(7, "shown"), related);
        assertEquals(Arrays.asList(related.get(1), related.get(3)), kept);
        assertTrue(player.getRealQueue(track(7, "shown"), new ArrayList<Track>()).isEmpty());
    }

    @Test
    public void reopeningThePlayingSongShowsThePlayingQueueAsItIs() throws Exception {
        play(open(track(101, "Baran")));
        List<String> playing = names(GPQ.getInstance(true).getQueue());
        assertEquals(Arrays.asList("Baran", "Safar", "Khiaban", "Shab-e Mahtab"), playing);
        // Reopens the player with the intent the service's foreground notification carries, as a
        // notification tap would.
        Intent tap = shadowOf(shadowOf(PlaybackManager.get().getService()).getLastForegroundNotification().contentIntent).getSavedIntent();
        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, tap).setup().get();
        AppHost.<FullTrackDetail>fetch(cb -> api().getSongStats("101", cb)); // the time a related-tracks answer takes
        // Idling runs whatever the reopened screen posted in the meantime. The shown queue must
        // still be the playing four in the same order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((ListView) again.findViewById(R.id.list)).getCount());
        assertEquals(playing, names(GPQ.getInstance().getQueue()));
    }

    @Test
    public void aClosedPlayerPageNoLongerChangesTheOpenOne() throws Exception {
        ActivityController<PlayerActivity> baran = opened(track(101, "Baran"));
        play(baran.get());
        // Back and the full teardown close the Baran screen while Baran keeps playing.
        baran.get().onBackPressed();
        baran.pause().stop().destroy();
        PlayerActivity darya = open(track(105, "Darya"));
        idle(61000); // Baran ends, and the next song in its queue plays
        // Playback moves on to Safar, second in Baran's queue, while the open Darya screen keeps
        // showing its own song.
        waitFor(() -> PlaybackManager.get().isPlaying() && "Safar".equals(PlaybackManager.get().getCurrentTrack().getName()));
        assertEquals("Darya", text(darya, R.id.trackName));
        // Tapping play on the Darya screen switches playback to the song it shows.
        play(darya);
        assertEquals("Darya", PlaybackManager.get().getCurrentTrack().getName());
    }

    @Test
    public void aRowDeletedUnderThePlayerStaysOutOfTheQueueThatPlays() throws Exception {
        play(open(track(101, "Baran")));
        PlayerActivity darya = open(track(105, "Darya"));
        ListView underPlayer = (ListView) darya.findViewById(R.id.list);
        // The shown queue is Darya's five tracks while Baran's queue is still playing.
        assertEquals(Arrays.asList("Darya", "Nasim", "Panjereh", "Setareh", "Golhaye Yakh"), names(GPQ.getInstance().getQueue()));
        underPlayer.getAdapter().getView(2, null, underPlayer).performClick();
        idle(300);
        assertEquals("Panjereh", text(darya, R.id.trackName));
        // Row 1 is removed through its menu before play is tapped. The queue that then plays is
        // the shown one without that row, four tracks.
        underPlayer.getAdapter().getView(1, null, underPlayer).findViewById(R.id.more).performClick();
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        items.getChildAt(4).performClick();
        darya.findViewById(R.id.play_pause).performClick();
        waitFor(() -> PlaybackManager.get().isPlaying() && "Panjereh".equals(PlaybackManager.get().getCurrentTrack().getName()));
        assertEquals(Arrays.asList("Darya", "Panjereh", "Setareh", "Golhaye Yakh"), names(GPQ.getInstance(true).getQueue()));
    }
}
