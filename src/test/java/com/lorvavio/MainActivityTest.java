package com.lorvavio;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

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
        final SwipeRefreshLayout refresher = (SwipeRefreshLayout) activity.findViewById(R.id.refresher);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresher.setRefreshing(true);
        mainList.removeAllViews();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
        waitFor(() -> !refresher.isRefreshing());
        assertEquals(4, mainList.getChildCount());
    }
}
