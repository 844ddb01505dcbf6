/*
 * Tests the push entry points. A launch intent that carries notification extras with a song id
 * makes MainActivity subscribe to a topic and start the player on that song, which loads its
 * details and plays it; the same intent with an unknown id makes the player finish. The
 * instance-id refresh action resolves to TokenRefreshService, which registers the current push
 * token with the server.
 */
package com.lorvavio;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvavio.network.TokenRefreshService;
import com.lorvavio.player.PlaybackManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppHost {

    @Test
    public void aPushOpensThePlayerOnItsSongOrClosesItForAnUnknownOne() throws Exception {
        notFirstRun();
        bindableMediaService();
        // Makes the song's audio URL playable, so that the play tap can actually start playback.
        playable(server.getBaseUrl() + "media/audio/105.mp3", 60000);
        // The song id travels as a string extra together with the title, image and body of the
        // push.
        Intent push = new Intent(app(), MainActivity.class).putExtra("song_id", "105")
                .putExtra("title", "New song").putExtra("image", server.getBaseUrl() + "media/cover/105.png").putExtra("body", "Darya");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("android"));
        // MainActivity forwards to the player, and that started intent is reused below with a
        // changed id.
        Intent opened = shadowOf(main).getNextStartedActivity();
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, opened).setup().get();
        // The name and the like count arrive asynchronously, so the test waits for both before
        // checking the artist and the lyrics.
        waitFor(() -> text(player, R.id.trackName).equals("Darya") && !text(player, R.id.likeCount).isEmpty());
        assertEquals("Leila Farahani", text(player, R.id.artistName));
        assertTrue(text(player, R.id.lyricsTextView).startsWith("The sea keeps every secret"));
        player.findViewById(R.id.play_pause).performClick();
        waitFor(() -> PlaybackManager.get().isPlaying());
        assertEquals(105, PlaybackManager.get().getCurrentTrack().getId());

        // A copy of the opened intent in which only song_id changes to an id the server does not
        // know.
        final PlayerActivity unknown = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(opened).putExtra("song_id", "999")).setup().get();
        waitFor(unknown::isFinishing);
    }

    @Test
    public void aNewPushTokenIsRegisteredWithTheAdNetwork() throws Exception {
        bindableMediaService().setUp(); // App.onTerminate, which Robolectric calls at the end, reads it
        // The package is set so that only this app's declared services can match the action.
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app().getPackageName());
        // The first service that matches the refresh action must be TokenRefreshService.
        ResolveInfo hook = app().getPackageManager().queryIntentServices(refresh, 0).get(0);
        assertEquals(TokenRefreshService.class.getName(), hook.serviceInfo.name);
        Robolectric.buildService(TokenRefreshService.class, refresh).create().startCommand(0, 1);
        // The service sends its token asynchronously; the test passes once the server has recorded
        // the current FirebaseInstanceId token.
        waitFor(() -> server.getRegisteredTokens().contains(FirebaseInstanceId.getInstance().getToken()));
    }
}
