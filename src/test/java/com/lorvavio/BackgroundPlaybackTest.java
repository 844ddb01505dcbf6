package com.lorvavio;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavio.player.MediaService;
import com.lorvavio.player.PlaybackManager;
import com.lorvavio.player.SystemMediaSessions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {SystemMediaSessions.Controller.class, SystemMediaSessions.Transport.class})
public class BackgroundPlaybackTest extends AppHost {

    @Test
    public void playsInTheBackgroundUnderTheNotificationSessionAndOngoingBar() throws Exception {
        notFirstRun();
        MediaService service = bindableMediaService();
        for (int nid = 101; nid <= 113; nid++)
            playable(server.getBaseUrl() + "media/audio/" + nid + ".mp3", 60000);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final LinearLayout boxes = (LinearLayout) home.get().findViewById(R.id.mainList);
        waitFor(() -> boxes.getChildCount() == 4);
        RecyclerView latest = (RecyclerView) boxes.getChildAt(0).findViewById(R.id.recycler);
        latest.getChildAt(0).findViewById(R.id.mainView).performClick();
        home.pause();
        ActivityController<PlayerActivity> playerScreen = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        final ListView underPlayer = (ListView) playerScreen.get().findViewById(R.id.list);
        waitFor(() -> underPlayer.getAdapter().getCount() > 1);
        playerScreen.get().findViewById(R.id.play_pause).performClick();
        waitFor(() -> PlaybackManager.get().isPlaying());
        playerScreen.pause().stop();
        home.resume();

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

        // The notification's Next: MediaButtonReceiver hands the button to MediaService, as Android does.
        notification.actions[2].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; )
            service.onStartCommand(started, 0, 1);
        waitFor(() -> PlaybackManager.get().isPlaying() && !first.equals(PlaybackManager.get().getCurrentTrack().getName()));
        String second = PlaybackManager.get().getCurrentTrack().getName();
        assertEquals(second, ((TextView) ongoing.findViewById(R.id.trackName)).getText().toString());
        assertEquals(second, shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        MediaControllerCompat.TransportControls session = new MediaControllerCompat(app(), service.getSession().getSessionToken()).getTransportControls();
        session.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(PlaybackManager.get().getCurrentPosInTrack() >= 30000);
        session.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.getState());
        assertEquals(R.drawable.play, shadowOf(((ImageView) ongoing.findViewById(R.id.actionButton)).getDrawable()).getCreatedFromResId());
        session.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.getState());
        session.skipToPrevious();
        waitFor(() -> PlaybackManager.get().isPlaying() && first.equals(PlaybackManager.get().getCurrentTrack().getName()));

        ongoing.findViewById(R.id.actionButton).performClick();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.getState());
        ongoing.findViewById(R.id.actionButton).performClick();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.getState());
        ongoing.performClick();
        assertTrue(shadowOf(home.get()).getNextStartedActivity().getBooleanExtra("is_same", false));
        ongoing.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, ongoing.getVisibility());

        session.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, service.getState());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
