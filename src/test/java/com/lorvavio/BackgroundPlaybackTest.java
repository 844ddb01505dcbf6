/*
 * Starts a track from the home page and checks that playback carries on in the background through
 * MediaService. The checks cover its foreground notification (title, artist, actions, tap intent),
 * its media session's transport controls and play/pause key, and the home page's ongoing bar. The
 * @Before step calls notFirstRun, keeps the bound service in service, and passes thirteen audio
 * URLs to playable. Each test begins with playingFromHome, which leaves a track playing and the
 * home screen resumed. pressNextInTheNotification and controller then reach the service from
 * outside the screens, as the system and other apps would.
 */
package com.lorvavio;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavio.player.MediaService;
import com.lorvavio.player.PlaybackManager;
import com.lorvavio.player.SystemMediaSessions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both SystemMediaSessions shadows are applied to every test in the class, so the controller calls
 * below go through them.
 */
@Config(shadows = {SystemMediaSessions.Controller.class, SystemMediaSessions.Transport.class})
public class BackgroundPlaybackTest extends AppHost {

    // The service returned by bindableMediaService, used by the helpers and the assertions; it is
    // set again before each test.
    private MediaService service;

    @Before
    public void mediaServiceAndItsTracks() {
        notFirstRun();
        service = bindableMediaService();
        // Ids 101 to 113 inclusive give thirteen URLs under the test server's media/audio path,
        // each passed to playable with 60000.
        for (int nid = 101; nid <= 113; nid++)
            playable(server.getBaseUrl() + "media/audio/" + nid + ".mp3", 60000);
    }

    /** The home page's first latest track plays from its player, and the user is back on the home page. */
    private static ActivityController<MainActivity> playingFromHome() throws Exception {
        // setup takes the home screen through resume; its boxes load afterwards, so the wait needs
        // all four before any row is used.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final LinearLayout boxes = (LinearLayout) home.get().findViewById(R.id.mainList);
        waitFor(() -> boxes.getChildCount() == 4);
        // The first box's recycler holds the latest tracks; clicking its first row's mainView
        // makes the home activity start the player.
        RecyclerView latest = (RecyclerView) boxes.getChildAt(0).findViewById(R.id.recycler);
        latest.getChildAt(0).findViewById(R.id.mainView).performClick();
        // Home is paused as Android would when the player opens, and the player is built from the
        // very intent home started.
        home.pause();
        ActivityController<PlayerActivity> playerScreen = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        final ListView underPlayer = (ListView) playerScreen.get().findViewById(R.id.list);
        // Play is tapped only once the list under the player has more than one row, so a queue
        // with a next and a previous track exists.
        waitFor(() -> underPlayer.getAdapter().getCount() > 1);
        playerScreen.get().findViewById(R.id.play_pause).performClick();
        waitFor(() -> PlaybackManager.get().isPlaying());
        // The player screen is paused and stopped and home resumed, as when the user goes back,
        // leaving playback to the service.
        playerScreen.pause().stop();
        home.resume();
        return home;
    }

    /** The notification's Next: MediaButtonReceiver hands the button to MediaService, as Android does. */
    private void pressNextInTheNotification() throws Exception {
        // Index 2 is the third notification action, used here as Next (the first test reads index
        // 1 as "Pause"); sending its PendingIntent and idling the looper lets the media button
        // receiver run.
        shadowOf(service).getLastForegroundNotification().actions[2].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the service starts the receiver makes, so each recorded intent
        // is handed to onStartCommand (flags 0, start id 1) until none are left.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; )
            service.onStartCommand(started, 0, 1);
    }

    private MediaControllerCompat controller() throws Exception {
        // A new controller on the session token each call, reaching the session as an outside
        // client would.
        return new MediaControllerCompat(app(), service.getSession().getSessionToken());
    }

    @Test
    public void playsInTheBackgroundUnderTheNotificationSessionAndOngoingBar() throws Exception {
        ActivityController<MainActivity> home = playingFromHome();
        String first = PlaybackManager.get().getCurrentTrack().getName();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(first, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(PlaybackManager.get().getCurrentTrack().getArtist(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Pause", notification.actions[1].title);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("is_same", false));
        View ongoing = home.get().findViewById(R.id.ongoing);
        assertEquals(View.VISIBLE, ongoing.getVisibility());
        assertEquals(first, ((TextView) ongoing.findViewById(R.id.trackName)).getText().toString());

        pressNextInTheNotification();
        // The wait needs both a playing state and a changed name, since the next track loads
        // before it plays.
        waitFor(() -> PlaybackManager.get().isPlaying() && !first.equals(PlaybackManager.get().getCurrentTrack().getName()));
        String second = PlaybackManager.get().getCurrentTrack().getName();
        assertEquals(second, ((TextView) ongoing.findViewById(R.id.trackName)).getText().toString());
        assertEquals(second, shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        MediaControllerCompat.TransportControls session = controller().getTransportControls();
        // After seekTo(30000) and a 100 ms idle the position is checked with >=, since playback
        // can move past the target during the idle.
        session.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(PlaybackManager.get().getCurrentPosInTrack() >= 30000);
        session.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.getState());
        // Once paused, the bar's action button shows the play drawable, checked by the resource id
        // it was created from.
        assertEquals(R.drawable.play, shadowOf(((ImageView) ongoing.findViewById(R.id.actionButton)).getDrawable()).getCreatedFromResId());
        session.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.getState());
        session.skipToPrevious();
        // Previous must go back to the first track and play it.
        waitFor(() -> PlaybackManager.get().isPlaying() && first.equals(PlaybackManager.get().getCurrentTrack().getName()));

        // The bar's action button toggles, and each click's state holds without idling the looper:
        // pause, then play.
        ongoing.findViewById(R.id.actionButton).performClick();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.getState());
        ongoing.findViewById(R.id.actionButton).performClick();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.getState());
        ongoing.performClick();
        // Tapping the bar itself opens the player with is_same set to true.
        assertTrue(shadowOf(home.get()).getNextStartedActivity().getBooleanExtra("is_same", false));
        ongoing.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, ongoing.getVisibility());

        session.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, service.getState());
        // Stop also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void playAndPauseCommandsLeaveTheStateTheyAskForAndTheMediaKeyToggles() throws Exception {
        playingFromHome();
        MediaControllerCompat controller = controller();
        // Pause twice, then play twice: a repeated command must keep the state it asks for rather
        // than toggle it.
        int[] expected = {PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_PLAYING};
        for (int i = 0; i < 4; i++) {
            if (i < 2)
                controller.getTransportControls().pause();
            else
                controller.getTransportControls().play();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], service.getState());
        }
        // The play/pause key (a headset's button) waits out a double tap, then toggles.
        for (int state : new int[]{PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_PLAYING}) {
            // A single ACTION_DOWN of the play/pause key changes the state only after the
            // one-second idle; the first press pauses, the second plays again.
            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(state, service.getState());
        }
    }

    @Test
    public void afterBackOnTheHomePageTheSongPlaysOnUnderItsNotification() throws Exception {
        ActivityController<MainActivity> home = playingFromHome();
        home.get().onBackPressed();
        home.pause().stop().destroy();
        service.onUnbind(new Intent(app(), MediaService.class)); // Android unbinds the destroyed screen's connection
        // After the unbind the song must still play, the service stay in the foreground, and its
        // notification name the current track with all three actions.
        assertTrue(PlaybackManager.get().isPlaying());
        assertFalse(shadowOf(service).isForegroundStopped());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(PlaybackManager.get().getCurrentTrack().getName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, notification.actions.length);
    }

    @Test
    public void nextWhilePausedShowsTheNewTrackOnTheOngoingBar() throws Exception {
        ActivityController<MainActivity> home = playingFromHome();
        View ongoing = home.get().findViewById(R.id.ongoing);
        // One click on the bar's action button pauses, so Next is pressed while paused; Next then
        // plays a new track and the bar must show its name.
        ongoing.findViewById(R.id.actionButton).performClick();
        String first = PlaybackManager.get().getCurrentTrack().getName();
        assertEquals(first, ((TextView) ongoing.findViewById(R.id.trackName)).getText().toString());
        pressNextInTheNotification();
        waitFor(() -> PlaybackManager.get().isPlaying());
        String second = PlaybackManager.get().getCurrentTrack().getName();
        assertNotEquals(first, second);
        assertEquals(second, ((TextView) ongoing.findViewById(R.id.trackName)).getText().toString());
    }

    @Test
    public void aClosedScreenNoLongerShowsTheNextTrack() throws Exception {
        ActivityController<MainActivity> home = playingFromHome();
        String first = PlaybackManager.get().getCurrentTrack().getName();
        View ongoing = home.get().findViewById(R.id.ongoing);
        // The bar is closed and home destroyed before Next; a new track then plays, yet the bar
        // must stay GONE.
        ongoing.findViewById(R.id.closeButton).performClick();
        home.pause().stop().destroy();
        pressNextInTheNotification();
        waitFor(() -> PlaybackManager.get().isPlaying() && !first.equals(PlaybackManager.get().getCurrentTrack().getName()));
        assertEquals(View.GONE, ongoing.getVisibility());
    }
}
