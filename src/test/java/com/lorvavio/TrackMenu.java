package com.lorvavio;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** A track's menu as a user reaches it: a list of tracks (here the search's), a row's "more", an entry. */
final class TrackMenu {
    /** The entries of a track's menu; the player's menu has the first four, in the same order. */
    static final int ARTIST = 0, SHARE = 1, DOWNLOAD = 2, ADD_TO_PLAYLIST = 3, DELETE = 4;

    /** Opens the search, types the query and answers the list of the first tab (tracks). */
    static ListView searchTracks(String query) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.input)).setText(query);
        ViewPager pager = (ViewPager) search.findViewById(R.id.pager);
        AppHost.waitFor(() -> pager.getChildCount() > 0
                && ((ListView) pager.getChildAt(0).findViewById(R.id.list)).getChildCount() > 0);
        return (ListView) pager.getChildAt(0).findViewById(R.id.list);
    }

    static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.first)).getText().toString();
    }

    /** Taps a row's "more" and then the given entry of the menu that opens. */
    static void tap(ListView list, int row, int entry) {
        list.getChildAt(row).findViewById(R.id.more).performClick();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((LinearLayout) content.getChildAt(0)).getChildAt(entry).performClick();
    }

    /** Waits for the next activity the app starts, as Android would start it. */
    static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps an entry of the player's own menu. */
    static void tap(PlayerActivity player, int entry) {
        ((LinearLayout) player.findViewById(R.id.menu)).getChildAt(entry).performClick();
    }
}
