/*
 * Checks the home screen once its four catalogue boxes have loaded: their titles in order, a
 * four-slide pager and a hidden failed box. A pull-to-refresh must rebuild the boxes. A second
 * test counts the slider's page changes over a plain wait, after a pause and resume, and after a
 * refresh. It expects the same count each time, so the slider runs on one timer chain, never two.
 */
package com.lorvavio;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppHost {

    @Test
    public void homePageShowsTheCatalogueBoxesAndSlides() throws Exception {
        notFirstRun();
        bindableMediaService();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout mainList = (LinearLayout) activity.findViewById(R.id.mainList);
        waitFor(() -> mainList.getChildCount() == 4);

        assertEquals(activity.getString(R.string.last_musics), ((TextView) mainList.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.last_video), ((TextView) mainList.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.best_musics), ((TextView) mainList.getChildAt(2).findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.best_video), ((TextView) mainList.getChildAt(3).findViewById(R.id.title)).getText().toString());
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.failedBox).getVisibility());

        // The pull-to-refresh gesture's handler loads the page again and stops the spinner.
        mainList.removeAllViews();
        // The boxes were removed just before, so four children afterwards can only come from the
        // refresh handler.
        pullToRefresh(activity);
        assertEquals(4, mainList.getChildCount());
    }

    /**
     * Fires the refresh as a swipe would by reading SwipeRefreshLayout's private mListener field
     * through reflection and calling it directly. The spinner is turned on first, so the wait
     * proves that the handler turns it off.
     */
    private static void pullToRefresh(MainActivity activity) throws Exception {
        final SwipeRefreshLayout refresher = (SwipeRefreshLayout) activity.findViewById(R.id.refresher);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresher.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
        waitFor(() -> !refresher.isRefreshing());
    }

    @Test
    public void theSliderAdvancesEverySevenSecondsWithOneChainAtATime() throws Exception {
        notFirstRun();
        bindableMediaService();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final LinearLayout mainList = (LinearLayout) home.get().findViewById(R.id.mainList);
        waitFor(() -> mainList.getChildCount() == 4);
        // A one-element array lets the anonymous listener count, since it can only capture
        // effectively final locals.
        final int[] advances = {0};
        ((ViewPager) home.get().findViewById(R.id.viewPager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                advances[0]++;
            }
        });
        // Round 0 is the plain run, round 1 follows a pause, stop, restart and resume, and round 2
        // follows a refresh. Each round must give exactly four advances, so a second chain started
        // by resume or refresh would give about eight.
        for (int round = 0; round < 3; round++) {
            if (round == 1) // another screen opens, then the user comes back
                home.pause().stop().restart().resume();
            if (round == 2)
                pullToRefresh(home.get());
            advances[0] = 0;
            // 28.5 s covers four 7 s periods (28 s) plus half a second of slack, and stays short
            // of a fifth advance at 35 s.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(28500)); // a frame's lag a run: 4 runs
            assertEquals("round " + round, 4, advances[0]);
        }
    }
}
