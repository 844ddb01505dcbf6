/*
 * Drives ArtistActivity under Robolectric for three artist ids and checks what the screen shows.
 * It covers the toolbar's two text lines, two tabs with their list sizes and cropped header image,
 * an empty tab's message, a video tap that starts VideoPlayerActivity, and the failed box with its
 * retry. Each test first calls bindableMediaService().setUp(). It then opens the screen through
 * open and polls with waitFor, because the artist loads after setup returns. page selects a tab
 * and then finds that tab's laid-out view, so a tab's rows are read only after it has been picked.
 */
package com.lorvavio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ArtistTest extends AppHost {

    /**
     * setup runs the activity through create, start and resume with the artist id in the "aid"
     * extra; the returned activity may still be loading its content.
     */
    private static ArtistActivity open(String aid) {
        return Robolectric.buildActivity(ArtistActivity.class, new Intent(app(), ArtistActivity.class).putExtra("aid", aid)).setup().get();
    }

    /**
     * Reads the current text of the TextView with that id under parent; a view of another type
     * fails with ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The page of the tab the user picks, found where the pager lays it out. */
    private static View page(ArtistActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Runs the main looper's pending tasks so the tab change and the pager's layout happen
        // before its children are searched.
        shadowOf(getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager keeps more than one page as children, so the chosen one is matched by its left
        // edge: page n starts at n times the pager width, e.g. tab 1 in a 480-pixel pager sits at
        // left 480.
        for (int c = 0; c < pager.getChildCount(); c++)
            if (pager.getChildAt(c).getLeft() == tab * pager.getWidth())
                return pager.getChildAt(c);
        // Reached when no child starts at that offset, as when the pager has not laid that page
        // out.
        throw new AssertionError("no page " + tab);
    }

    @Test
    public void artistPageShowsNameDescriptionAndTabsOfTracksAndVideos() throws Exception {
        bindableMediaService().setUp();
        final ArtistActivity activity = open("3");
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        // The tabs appear only once the artist has loaded, so nothing is read before both exist.
        waitFor(() -> tabs.getTabCount() == 2);
        View toolbar = activity.findViewById(R.id.mToolbar);
        assertEquals("Arash Nourbakhsh", text(toolbar, R.id.trackName));
        assertEquals("Composer", text(toolbar, R.id.artistName));
        assertEquals("تک‌قطعه‌ها", tabs.getTabAt(0).getText().toString());
        assertEquals("ویدئوها", tabs.getTabAt(1).getText().toString());

        // Expected row counts in tab order: four in the first tab's list, two in the second's.
        int[] sizes = {4, 2};
        for (int tab = 0; tab < 2; tab++) {
            final View page = page(activity, tab);
            assertEquals(sizes[tab], ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
            // The header is the artist's cover, cropped to 1.6:1.
            waitFor(() -> {
                Drawable header = ((ImageView) page.findViewById(R.id.image)).getDrawable();
                if (!(header instanceof BitmapDrawable))
                    return false;
                Bitmap bitmap = ((BitmapDrawable) header).getBitmap();
                // 96 by 60 pixels is the 1.6:1 crop; the poll goes on until the drawable is a
                // bitmap of exactly that size, since the image may load after the list.
                return bitmap.getWidth() == 96 && bitmap.getHeight() == 60;
            });
        }
    }

    @Test
    public void anArtistWithVideosOnlyHasBothTabsTheEmptyOneSayingSo() throws Exception {
        bindableMediaService().setUp();
        final ArtistActivity activity = open("4");
        waitFor(() -> ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount() == 2);
        // The empty first tab is itself a TextView holding the not_exists string, not a page with
        // a recycler.
        assertEquals(activity.getString(R.string.not_exists), ((TextView) page(activity, 0)).getText().toString());
        RecyclerView videos = (RecyclerView) page(activity, 1).findViewById(R.id.recycler);
        assertEquals(2, videos.getAdapter().getItemCount());
        // Clicking the first video row's mainView must start VideoPlayerActivity, read back as the
        // next started activity.
        videos.getChildAt(0).findViewById(R.id.mainView).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsTheFailedBoxAndRetryLoadsAgain() throws Exception {
        bindableMediaService().setUp();
        // With apiDown(true) the first load is expected to fail and show the failed box; the API
        // is switched back before retrying.
        apiDown(true);
        final ArtistActivity activity = open("1");
        final View failedBox = activity.findViewById(R.id.failedBox);
        waitFor(() -> failedBox.getVisibility() == View.VISIBLE);
        apiDown(false);
        activity.findViewById(R.id.retryButton).performClick();
        // Retry hides the failed box at once, before the second load ends; the tab wait after it
        // covers that load.
        assertEquals(View.GONE, failedBox.getVisibility());
        waitFor(() -> ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount() == 2);
    }
}
