/*
 * Tests the search screen. MainActivity's search button opens it, the typed text is trimmed before
 * the request, results are split into one tab per group that has results, and each row or menu
 * entry leads to its screen or action. The search field holds the activity built by searchFor, and
 * tabs, row and tap all act on it, so searchFor has to run first. The helper row selects a tab and
 * builds the adapter rows directly. tap waits for the activity that the click starts and consumes
 * its intent.
 */
package com.lorvavio;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppHost {

    private SearchActivity search;

    private SearchActivity searchFor(String typed) throws Exception {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.input)).setText(typed);
        // Results arrive asynchronously, and the pager receives its adapter only after they do.
        waitFor(() -> ((ViewPager) search.findViewById(R.id.pager)).getAdapter() != null);
        return search;
    }

    private TabLayout tabs() {
        return (TabLayout) search.findViewById(R.id.tabLayout);
    }

    /** The row named text on the tab at tab, shown as the user picks that tab. */
    private View row(int tab, String text) {
        // Selecting the tab and idling the main looper lets the pager create that page before it
        // is scanned.
        tabs().getTabAt(tab).select();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = (ViewPager) search.findViewById(R.id.pager);
        // Searches every page the pager currently holds and builds each row through the adapter's
        // getView, so rows that are not on screen can be matched by their R.id.first text.
        for (int c = 0; c < pager.getChildCount(); c++) {
            ListView list = (ListView) pager.getChildAt(c);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (text.equals(((TextView) row.findViewById(R.id.first)).getText().toString()))
                    return row;
            }
        }
        // Fails the test when no page holds a row with that text.
        throw new AssertionError("no row " + text);
    }

    private Intent tap(View view) throws Exception {
        view.performClick();
        // peek waits without consuming the intent, and get then removes it, so the next tap sees
        // only its own launch.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void typingSearchesTheTrimmedTextAndEachRowOpensItsScreen() throws Exception {
        notFirstRun();
        bindableMediaService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The extra spaces check that the request is built from the trimmed text.
        searchFor("  Sina ");
        boolean trimmed = false;
        // Retrofit logs its request lines under this tag; one of them must end with the trimmed
        // query.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Retrofit"))
            trimmed |= item.msg.endsWith("/search?query=Sina");
        assertTrue(trimmed);
        // Three groups give three tabs; the taps below show that tab 0 holds tracks, tab 1 artists
        // and tab 2 videos.
        assertEquals(3, tabs().getTabCount());
        assertEquals("ترانه ها", tabs().getTabAt(0).getText().toString());
        assertEquals("هنرمندان", tabs().getTabAt(1).getText().toString());
        assertEquals("ویدئو ها", tabs().getTabAt(2).getText().toString());

        assertEquals(PlayerActivity.class.getName(), tap(row(0, "Baran")).getComponent().getClassName());
        // Tapping a track row also makes it the queue's current track, and a video row sets the
        // current video.
        assertEquals(101, GPQ.getInstance().getCurrentTrack().getId());
        assertEquals(ArtistActivity.class.getName(), tap(row(1, "Sina Parvaneh")).getComponent().getClassName());
        assertEquals(VideoPlayerActivity.class.getName(), tap(row(2, "Baran (Live)")).getComponent().getClassName());
        assertEquals(201, GPQ.getInstance().getCurrentVideo().getId());

        // The device's download manager, as Android has it: the host's part.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(search.getPackageManager()).installPackage(downloads);
        View track = row(0, "Khiaban");
        ViewGroup menu = null;
        // Reopens the track's menu on each pass and clicks entries 0 to 3. Entry 2, download,
        // starts no activity. Artist passes the artist id as "aid", share wraps the track link in
        // a chooser, and add-to-playlist opens My music in mode 1 with the track.
        for (int i = 0; i < 4; i++) {
            track.findViewById(R.id.more).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            menu = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            if (i == 2)
                menu.getChildAt(i).performClick();
            else {
                Intent opened = tap(menu.getChildAt(i));
                if (i == 0)
                    assertEquals("1", opened.getStringExtra("aid"));
                if (i == 1)
                    assertTrue(opened.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT).contains(server.getBaseUrl() + "tracks/103"));
                if (i == 3) {
                    assertEquals(MyTracksActivity.class.getName(), opened.getComponent().getClassName());
                    assertEquals(1, opened.getIntExtra("mode", 0));
                    assertEquals(103, opened.getParcelableExtra("track", Track.class).getId());
                }
            }
        }
        // The search row's menu has only four entries, with no delete, and the download entry
        // queued track 103.
        assertEquals(4, menu.getChildCount());
        assertEquals(103, PlaylistManager.getInstance().getDownloadQueue().get(0).getId());
    }

    @Test
    public void groupsWithoutResultsGetNoTab() throws Exception {
        bindableMediaService().setUp();
        searchFor("mina");
        // The query "mina" finds no tracks, so the track tab is left out and the artist tab comes
        // first.
        assertEquals(2, tabs().getTabCount());
        assertEquals("هنرمندان", tabs().getTabAt(0).getText().toString());
        assertEquals("ویدئو ها", tabs().getTabAt(1).getText().toString());
    }
}
