/*
 * Checks that sharing a track from a search row's menu and from the player's own menu both start a
 * chooser whose text carries the track's name, its artist and the share link that the server
 * reports for it.
 */
package com.lorvavio;

import android.content.Intent;
import android.widget.ListView;

import com.lorvavio.model.FullTrackDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShareTest extends AppHost {

    /** The app opens a chooser whose text holds Khiaban's name, artist and share link from /tracks/103. */
    private static void sharesKhiaban() throws Exception {
        // Waits for the chooser that the share entry started.
        Intent chooser = TrackMenu.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The expected link is fetched from the same stats endpoint the app uses.
        FullTrackDetail detail = fetch(cb -> api().getSongStats("103", cb));
        assertTrue(text, text.contains("Khiaban") && text.contains("Sina Parvaneh") && text.contains(detail.shareLink));
    }

    @Test
    public void shareFromATracksMenuAndFromThePlayerSendsNameArtistAndLink() throws Exception {
        bindableMediaService().setUp();
        ListView found = TrackMenu.searchTracks("Khiaban");
        TrackMenu.tap(found, 0, TrackMenu.SHARE);
        sharesKhiaban();

        // Tapping the row starts the player, which is then built from that started intent.
        found.getChildAt(0).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, TrackMenu.started()).setup().get();
        TrackMenu.tap(player, TrackMenu.SHARE);
        sharesKhiaban();
    }
}
