/*
 * Checks downloading end to end. Tracks are queued from search results and from the player through
 * TrackMenu, and the DownloadManager requests they make are checked. Completion broadcasts are
 * then sent, and with no network the Downloaded list in My music must show the track and play its
 * file. A second test checks the offline playlist's order and that it leaves out tracks whose file
 * is gone. file gives the path a track downloads to, and downloaded does the system's part when a
 * download ends.
 */
package com.lorvavio;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;
import com.lorvavio.player.PlaybackManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends AppHost {

    /** The app's MediaService runs, as MainActivity sets it up at start (Robolectric's end of the app asks it). */
    @Before
    public void serviceRunning() {
        bindableMediaService().setUp();
    }

    private static File file(Track track) {
        // Downloads land in the public Downloads directory as "mma_" plus the track id plus
        // ".mp3", the destination each request is checked against.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mma_" + track.getId() + ".mp3");
    }

    /** What the system does when a download ends: the file is in place, and it says so. */
    private static void downloaded(Track track) throws Exception {
        // The directory is created first since it may not exist yet; the file's bytes are
        // arbitrary, only its presence counts.
        file(track).getParentFile().mkdirs();
        Files.write(file(track).toPath(), new byte[]{1, 2, 3});
        // The broadcast carries the download id stored on the track, which ties the completion to
        // that track.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, track.getDownload_id()));
    }

    private static List<Integer> ids(List<Track> tracks) {
        List<Integer> ids = new ArrayList<>();
        for (Track track : tracks)
            ids.add(track.getId());
        return ids;
    }

    @Test
    public void downloadedTracksAreListedAndPlayFromTheirFilesOffline() throws Exception {
        downloadProvider();
        ListView found = TrackMenu.searchTracks("Sina");
        // The first result is queued from its menu; clicking the second row opens the player,
        // whose menu queues that track as well.
        TrackMenu.tap(found, 0, TrackMenu.DOWNLOAD);
        found.getChildAt(1).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, TrackMenu.started()).setup().get();
        TrackMenu.tap(player, TrackMenu.DOWNLOAD);

        List<Track> queued = new ArrayList<>(PlaylistManager.getInstance().getDownloadQueue());
        // The queue keeps the order the downloads were asked for: first result, then second.
        assertEquals(Arrays.asList(TrackMenu.name(found, 0), TrackMenu.name(found, 1)),
                Arrays.asList(queued.get(0).getName(), queued.get(1).getName()));
        ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        for (Track track : queued) {
            DownloadManager.Request request = manager.getRequest(track.getDownload_id());
            assertEquals(track.getUrl(), shadowOf(request).getUri().toString());
            // Each request must fetch the track's URL into the file that file(track) names.
            assertEquals(Uri.fromFile(file(track)), shadowOf(request).getDestination());
            downloaded(track);
        }
        // Once both completion broadcasts are handled the download queue must be empty.
        waitFor(() -> PlaylistManager.getInstance().getDownloadQueue().isEmpty());
        // Deleting the second file leaves only the first track downloaded for the offline part
        // below.
        file(queued.get(1)).delete();

        // offline at start, My music opens on the Downloaded tab: the track whose file is there
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        notFirstRun();
        shadowOf(app()).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app().getString(R.string.no_internt), ShadowToast.getTextOfLatestToast());
        MyTracksActivity myMusic = Robolectric.buildActivity(MyTracksActivity.class, TrackMenu.started()).setup().get();
        assertEquals(1, ((ViewPager) myMusic.findViewById(R.id.pager)).getCurrentItem());
        ListView list = null;
        // The Downloaded list is reached through the OfflineFragment among the activity's
        // fragments; list stays null if none is found.
        for (Fragment fragment : myMusic.getSupportFragmentManager().getFragments())
            if (fragment instanceof OfflineFragment)
                list = (ListView) fragment.getView().findViewById(R.id.list);
        // Copied into a local that is never reassigned, so the lambda below can use it.
        ListView downloadedList = list;
        waitFor(() -> downloadedList.getChildCount() > 0);
        assertEquals(1, downloadedList.getAdapter().getCount());
        assertEquals(queued.get(0).getName(), TrackMenu.name(downloadedList, 0));

        downloadedList.getChildAt(0).performClick();
        assertEquals(queued.get(0).getId(), GPQ.getInstance().getCurrentTrack().getId());
        player = Robolectric.buildActivity(PlayerActivity.class, TrackMenu.started()).setup().get();
        String path = file(queued.get(0)).getAbsolutePath();
        // The file's path is made playable just before play; the player's data source must then be
        // that path, not the track's URL.
        playable(path, 60000);
        player.findViewById(R.id.play_pause).performClick();
        assertEquals(DataSource.toDataSource(path), shadowOf(PlaybackManager.get().getMediaPlayer()).getDataSource());
        waitFor(() -> PlaybackManager.get().isPlaying());
    }

    @Test
    public void theDownloadedListDropsMissingFilesAndMovesARedownloadToTheEnd() throws Exception {
        PlaylistManager manager = PlaylistManager.getInstance();
        Track baran = PlaylistsTest.track(101, "Baran"), mahtab = PlaylistsTest.track(102, "Shab-e Mahtab");
        // Baran is put in twice; the second put moves it to the end, so the list reads 102 then
        // 101 rather than holding Baran twice.
        for (Track track : Arrays.asList(baran, mahtab, baran)) {
            file(track).getParentFile().mkdirs();
            Files.write(file(track).toPath(), new byte[]{1});
            manager.putSongInOfflines(track);
        }
        assertEquals(Arrays.asList(102, 101), ids(manager.getOfflinePlayList().getTracks()));
        file(mahtab).delete();
        // After Shab-e Mahtab's file is deleted, reading the playlist again drops it and leaves
        // only 101.
        assertEquals(Arrays.asList(101), ids(manager.getOfflinePlayList().getTracks()));
    }
}
