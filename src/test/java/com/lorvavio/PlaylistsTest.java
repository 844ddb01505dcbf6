/*
 * Drives playlists through the app's screens with Robolectric: they are made in My music, reloaded
 * after an app restart, filled from the search and player menus, trimmed and played, and deleted.
 * PlaylistManager is also checked directly. The helpers read the visible row names, run the
 * add-to-playlist picker that a menu opens, and open a playlist row into PlayingQueue. The steps
 * of the long test depend on their order, because rows are reached by index after the newest-first
 * sort and later steps use playlists that earlier steps made.
 */
package com.lorvavio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;
import com.lorvavio.util.App;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistsTest extends AppHost {

    /**
     * Collects the R.id.name text of every child row in layout order, so one assertion checks both
     * membership and order; an empty layout gives an empty list.
     */
    private static List<String> names(LinearLayout rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    /** My music in add mode, opened by a menu's "add to playlist": tapping the named playlist adds the track. */
    private static void pick(String playlist, String track) throws Exception {
        // Built from the intent the menu just started, so pick only works right after a menu tap
        // that launched the picker; TrackMenu.started waits for that launch.
        MyTracksActivity picker = Robolectric.buildActivity(MyTracksActivity.class, TrackMenu.started()).setup().get();
        // In add mode the tabs are hidden and the pager refuses a touch, which leaves the playlist
        // list as the only target.
        assertEquals(View.GONE, picker.findViewById(R.id.tab_layout).getVisibility());
        assertFalse(picker.findViewById(R.id.pager).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        LinearLayout rows = (LinearLayout) picker.findViewById(R.id.list);
        // The playlist must be listed, otherwise indexOf gives -1 and there is no row to click.
        rows.getChildAt(names(rows).indexOf(playlist)).performClick();
        // The toast puts the track name before the playlist name, and the picker finishes after a
        // single add.
        assertEquals(track + " به " + playlist + " اضافه شد", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    /**
     * Taps the row, then builds PlayingQueue from the intent that was started for a result, so the
     * caller can later hand that screen's result back to the list.
     */
    private static PlayingQueue open(Activity lists, int row) {
        ((LinearLayout) lists.findViewById(R.id.list)).getChildAt(row).performClick();
        return Robolectric.buildActivity(PlayingQueue.class, shadowOf(lists).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The app's MediaService runs, as MainActivity sets it up at start (Robolectric's end of the app asks it). */
    @Before
    public void serviceRunning() {
        bindableMediaService().setUp();
    }

    @Test
    public void playlistsAreMadeKeptFilledPlayedAndDeleted() throws Exception {
        // My music opens with an empty playlist list, because clicking add with no name adds
        // nothing.
        MyTracksActivity myMusic = Robolectric.buildActivity(MyTracksActivity.class).setup().get();
        EditText input = (EditText) myMusic.findViewById(R.id.input);
        View add = myMusic.findViewById(R.id.addButton);
        LinearLayout rows = (LinearLayout) myMusic.findViewById(R.id.list);
        add.performClick();
        assertEquals(0, rows.getChildCount());
        // The add button is fully opaque while the input holds text and fades to 0.1 alpha when it
        // is empty.
        input.setText("R");
        assertEquals(1f, add.getAlpha(), 0);
        input.setText("");
        assertEquals(.1f, add.getAlpha(), 0.001);
        // Road is made before Night.
        for (String name : Arrays.asList("Road", "Night")) {
            Thread.sleep(5); // typing the name: a playlist is known by the millisecond it was made
            input.setText(name);
            add.performClick();
        }
        // The newer playlist, Night, is listed above Road.
        assertEquals(Arrays.asList("Night", "Road"), names(rows));

        // a restart of the app: the playlists come back from storage, newest on top
        ((App) app()).onCreate();
        // After App.onCreate runs again, PlayListsActivity shows the same newest-first order as
        // the stored playlists.
        PlayListsActivity lists = Robolectric.buildActivity(PlayListsActivity.class).setup().get();
        assertEquals(Arrays.asList("Night", "Road"), names((LinearLayout) lists.findViewById(R.id.list)));

        ListView found = TrackMenu.searchTracks("Sina");
        // Each of the first three search rows is added to Road through its menu and the picker;
        // pick checks the toast against that row's name.
        for (int row = 0; row < 3; row++) {
            TrackMenu.tap(found, row, TrackMenu.ADD_TO_PLAYLIST);
            pick("Road", TrackMenu.name(found, row));
        }

        // Road lists its tracks; delete removes one for good; a tap plays the list from there
        PlayingQueue road = open(lists, 1);
        // The playlist id comes from the "id" extra; -1 is returned only if the extra is missing.
        long roadId = road.getIntent().getLongExtra("id", -1);
        ListView tracks = (ListView) road.findViewById(R.id.list);
        // The track rows load asynchronously, so the test waits until all three are shown.
        waitFor(() -> tracks.getChildCount() == 3);
        // DELETE is entry 4 of a row's menu; the removal shows in PlaylistManager at once, before
        // the list redraws.
        TrackMenu.tap(tracks, 0, TrackMenu.DELETE);
        assertEquals(2, PlaylistManager.getInstance().getPlaylistByID(roadId).getTracks().size());
        waitFor(() -> tracks.getChildCount() == 2);
        // After row 0 is deleted, Road holds search rows 1 and 2. Tapping its row 1 puts that list
        // in the queue at index 1, so queue[0] is search row 1 and the current track is search row
        // 2.
        tracks.getChildAt(1).performClick();
        assertEquals(1, GPQ.getInstance().getIndex());
        assertEquals(TrackMenu.name(found, 1), GPQ.getInstance().getQueue().get(0).getName());
        assertEquals(TrackMenu.name(found, 2), GPQ.getInstance().getCurrentTrack().getName());
        // Opening the player that the tap started leaves the current track unchanged.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, TrackMenu.started()).setup().get();
        assertEquals(TrackMenu.name(found, 2), GPQ.getInstance().getCurrentTrack().getName());

        // the player's menu adds its track to Night
        TrackMenu.tap(player, TrackMenu.ADD_TO_PLAYLIST);
        // The player's menu has the same order as a row's menu, so ADD_TO_PLAYLIST (entry 3) opens
        // the same picker.
        pick("Night", TrackMenu.name(found, 2));

        // in My music, Night holds it; Night's delete icon asks, and on yes Night is gone from the list
        myMusic = Robolectric.buildActivity(MyTracksActivity.class).setup().get();
        // In My music, Night is row 0.
        PlayingQueue night = open(myMusic, 0);
        long nightId = night.getIntent().getLongExtra("id", -1);
        assertEquals(TrackMenu.name(found, 2), PlaylistManager.getInstance().getPlaylistByID(nightId).getTracks().get(0).getName());
        // The toolbar image asks for confirmation, and the positive button of the latest dialog
        // confirms the deletion.
        night.findViewById(R.id.toolbarImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(night::isFinishing);
        // Passes the finished screen's result code back to My music, then idles the main looper so
        // the refreshed list is drawn before the check.
        shadowOf(myMusic).receiveResult(night.getIntent(), shadowOf(night).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Road"), names((LinearLayout) myMusic.findViewById(R.id.list)));
        assertNull(PlaylistManager.getInstance().getPlaylistByID(nightId));
    }

    /**
     * Builds a Track with the given id and name, a fixed artist string and a null third argument,
     * for tests that bypass the server.
     */
    static Track track(int id, String name) {
        Track track = new Track(name, "Sina Parvaneh", null);
        track.setId(id);
        return track;
    }

    @Test
    public void playlistManagerRemovesTracksByIdAndIgnoresUnknownPlaylists() {
        PlaylistManager manager = PlaylistManager.getInstance();
        // addPlaylist returns the new playlist's id, which keys both getPlaylistByID and the
        // getAllPlaylists map.
        long pid = manager.addPlaylist("Mix");
        manager.addTrackToPlaylist(pid, track(101, "Baran"));
        manager.addTrackToPlaylist(pid, track(102, "Shab-e Mahtab"));
        // A different Track object that shares only id 101 still removes Baran, so removal matches
        // tracks by id and not by object or name.
        manager.removeTrackFromPlaylist(pid, track(101, "another copy"));
        assertEquals(1, manager.getPlaylistByID(pid).getTracks().size());
        assertEquals(102, manager.getPlaylistByID(pid).getTracks().get(0).getId());

        // An id with no playlist is ignored, and Mix stays in the id-to-name map.
        manager.removePlayList(pid + 1);
        assertEquals("Mix", manager.getAllPlaylists().get(pid));
        manager.removePlayList(pid);
        assertNull(manager.getPlaylistByID(pid));
        assertTrue(manager.getAllPlaylists().isEmpty());
    }
}
