/*
 * Exercises ItemsActivity, the paged grid behind each category. It covers opening the grid from a
 * home box, loading further pages as the user scrolls, recovering from failed loads with the retry
 * button, and opening the video player from a cell. Static helpers build a category intent, find
 * the grid, read a name from a laid-out cell, and scroll until a page request starts. Tests switch
 * apiDown on and off around a retry. They assert on visible state such as the adapter count and
 * the loading_more, loading_part and failedBox views.
 */
package com.lorvavio;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavio.player.GPQ;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ItemsActivityTest extends AppHost {

    /**
     * Builds the intent a category screen opens with, mode 0 and a fixed title. Type is nums / 2,
     * so nums 0 and 1 give type 0 and nums 2 and 3 give type 1. This matches the drawer's pairs,
     * for example nums 2 with type 1.
     */
    private static Intent category(int nums) {
        return new Intent(app(), ItemsActivity.class).putExtra("mode", 0).putExtra("type", nums / 2)
                .putExtra("title", "grid").putExtra("nums", nums);
    }

    private static RecyclerView grid(ItemsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * Needs a view holder laid out at that position; a position off the screen has a null holder
     * and throws a NullPointerException.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.trackName)).getText().toString();
    }

    @Test
    public void eachHomeBoxMoreOpensItsCategoryWithPageZeroOfItsEndpoint() throws Exception {
        notFirstRun();
        bindableMediaService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout boxes = (LinearLayout) main.findViewById(R.id.mainList);
        waitFor(() -> boxes.getChildCount() == 4);
        for (int i = 0; i < 4; i++) {
            View box = boxes.getChildAt(i);
            box.findViewById(R.id.more).performClick();
            // Each box's more tap is consumed here, so the next box reads only its own intent.
            final ItemsActivity activity = Robolectric.buildActivity(ItemsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // A view holder at position 3 means at least four cells are laid out, which the name
            // comparison below needs.
            waitFor(() -> grid(activity).getAdapter() != null && grid(activity).findViewHolderForAdapterPosition(3) != null);
            TextView title = (TextView) activity.findViewById(R.id.mToolbar).findViewById(R.id.trackName);
            assertEquals(((TextView) box.findViewById(R.id.title)).getText().toString(), title.getText().toString());
            RecyclerView boxItems = (RecyclerView) box.findViewById(R.id.recycler);
            // The first four names in the box and in the grid must match one by one, which ties
            // the box to page zero of the same list.
            for (int p = 0; p < 4; p++)
                assertEquals(name(boxItems, p), name(grid(activity), p));
        }
    }

    /** The latest tracks' grid, its first two pages loaded: track lists come in pages of 6, 6, 1, then empty; the first two fill the screen. */
    private static ItemsActivity latestTracksTwoPagesIn() throws Exception {
        bindableMediaService().setUp();
        final ItemsActivity activity = Robolectric.buildActivity(ItemsActivity.class, category(0)).setup().get();
        // A count of 12 is two pages of 6. The loading_more view being gone as well means no
        // further request is showing as in flight.
        waitFor(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getItemCount() == 12
                && activity.findViewById(R.id.loading_more).getVisibility() == View.GONE);
        return activity;
    }

    /** The user scrolls down until the grid asks for its next page. */
    private static void scrollToTheNextPage(ItemsActivity activity) {
        // Scrolls 40 px at a time until loading_more appears, for at most 20 steps (800 px). A
        // trigger that never fires ends the loop instead of hanging, and each caller then checks
        // the result itself.
        for (int i = 0; i < 20 && activity.findViewById(R.id.loading_more).getVisibility() == View.GONE; i++)
            grid(activity).scrollBy(0, 40);
    }

    @Test
    public void loadMoreFiresOncePerSizeWhenScrollingDownNearTheEndAndStopsAfterAnEmptyPage() throws Exception {
        ItemsActivity activity = latestTracksTwoPagesIn();
        final RecyclerView grid = grid(activity);
        final View loadingMore = activity.findViewById(R.id.loading_more);
        // The grid ends on the screen and scrolls itself: its scrolling is what the trigger hears.
        int[] at = new int[2];
        grid.getLocationOnScreen(at);
        // The grid's bottom must lie within the window, which the scroll trigger relies on.
        assertTrue(at[1] + grid.getHeight() <= activity.getWindow().getDecorView().getHeight());
        scrollToTheNextPage(activity);
        assertEquals(View.VISIBLE, loadingMore.getVisibility());
        // On to the bottom while page 2 loads: no second request for the same size.
        grid.scrollBy(0, 1000);
        // Page 2 arrives, and the user scrolls up before the next frame is laid out: no request.
        ShadowLooper looper = shadowOf(getMainLooper());
        // Runs main-looper tasks one at a time until the count leaves 12, and sleeps 20 ms
        // whenever the queue is empty so that a network reply can post. It stops after at most 500
        // rounds, about 10 s of sleeping. Running one task at a time lets the scroll below land
        // before the next layout.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() == 12; i++) {
            if (looper.isIdle())
                Thread.sleep(20);
            else
                looper.runOneTask();
        }
        // 13 is 6 + 6 + 1, the two full pages plus the one-item third page.
        assertEquals(13, grid.getAdapter().getItemCount());
        grid.scrollBy(0, -20);
        assertEquals(View.GONE, loadingMore.getVisibility());
        // The count has gone from 12 to 13, so a new size allows one new request, and scrolling
        // back down 20 px fires it.
        grid.scrollBy(0, 20);
        assertEquals(View.VISIBLE, loadingMore.getVisibility());
        // Page 3 comes back empty: no more requests.
        waitFor(() -> loadingMore.getVisibility() == View.GONE);
        // After the empty page, a scroll to the end and back and forth must start no request and
        // leave the count at 13.
        grid.scrollBy(0, 1000);
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 100);
        assertEquals(View.GONE, loadingMore.getVisibility());
        assertEquals(13, grid.getAdapter().getItemCount());
    }

    @Test
    public void failedLoadShowsTheFailedBoxAndRetryLoadsAgain() throws Exception {
        bindableMediaService().setUp();
        // The API is down before the activity is built, so the very first page fails.
        apiDown(true);
        final ItemsActivity activity = Robolectric.buildActivity(ItemsActivity.class, category(3)).setup().get();
        final View failedBox = activity.findViewById(R.id.failedBox);
        waitFor(() -> failedBox.getVisibility() == View.VISIBLE);
        apiDown(false);
        activity.findViewById(R.id.retryButton).performClick();
        // The box hides as soon as retry is tapped, before any reply; the wait then needs the six
        // items of the first page.
        assertEquals(View.GONE, failedBox.getVisibility());
        waitFor(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getItemCount() == 6);
    }

    @Test
    public void aFailedLaterPageShowsTheFailedBoxAndRetryAppendsThatPageOnce() throws Exception {
        ItemsActivity activity = latestTracksTwoPagesIn();
        final RecyclerView grid = grid(activity);
        final View loadingMore = activity.findViewById(R.id.loading_more);
        final View failedBox = activity.findViewById(R.id.failedBox);
        View loadingPart = activity.findViewById(R.id.loading_part);
        apiDown(true);
        scrollToTheNextPage(activity);
        waitFor(() -> failedBox.getVisibility() == View.VISIBLE);
        // Gives any fade on loading_part a second to finish before its alpha is read: 1 while the
        // failure shows, 0 after the retried page is appended.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, loadingPart.getAlpha(), 0);
        assertEquals(View.GONE, loadingMore.getVisibility());

        apiDown(false);
        activity.findViewById(R.id.retryButton).performClick();
        // The test waits for any change from 12 and then requires exactly 13. A retry that
        // appended the page twice would give 12 + 1 + 1 = 14 and fail.
        waitFor(() -> grid.getAdapter().getItemCount() != 12);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(13, grid.getAdapter().getItemCount());
        assertEquals(0f, loadingPart.getAlpha(), 0);
        assertEquals(View.GONE, failedBox.getVisibility());
    }

    @Test
    public void tappingAVideoOpensTheVideoPlayerOnThatListAtThatPosition() throws Exception {
        bindableMediaService().setUp();
        final ItemsActivity activity = Robolectric.buildActivity(ItemsActivity.class, category(2)).setup().get();
        waitFor(() -> grid(activity).getAdapter() != null && grid(activity).findViewHolderForAdapterPosition(3) != null);
        // The name is read before the tap so it can be compared with the player's toolbar.
        String tapped = name(grid(activity), 3);
        grid(activity).findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The tapped position and the whole loaded list reach the player through the GPQ singleton
        // as its video index and queue.
        assertEquals(3, GPQ.getInstance().getVideo_index());
        assertEquals(grid(activity).getAdapter().getItemCount(), GPQ.getInstance().getVideo_queue().size());
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        assertEquals(tapped, ((TextView) video.findViewById(R.id.mToolbar).findViewById(R.id.trackName)).getText().toString());
    }
}
