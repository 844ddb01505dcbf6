/*
 * Checks the main screen's navigation drawer under Robolectric. A tap on the drawer controller
 * opens the drawer from the right edge. Each entry then starts the expected screen with its
 * extras, or a view intent for its link. The tap helper clicks on the main field, so the activity
 * must be built before any tap. Each tap consumes the next started intent from the shadow's queue,
 * so every assertion sees only the intent its own tap started.
 */
package com.lorvavio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppHost {

    private MainActivity main;

    /**
     * Clicks the view with that id and pops the next started intent, which is null if the click
     * started nothing.
     */
    private Intent tap(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerOpensFromTheRightAndEachEntryOpensItsScreenOrLink() throws Exception {
        notFirstRun();
        bindableMediaService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.drawerController).performClick();
        // Gives the drawer's open animation a second of main-looper time before the frame is
        // drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames of its own: the drawer slides in as a display draws one.
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs whatever the drawn frame posted, so the drawer is settled when its state is read.
        shadowOf(getMainLooper()).idle();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // An open right-hand drawer ends flush with the layout, so its container's right edge
        // equals the drawer layout's width.
        assertEquals(drawer.getWidth(), main.findViewById(R.id.drawerContainer).getRight());

        assertEquals(SettingsActivity.class.getName(), tap(R.id.settings).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), tap(R.id.aboutUs).getComponent().getClassName());
        Intent myMusic = tap(R.id.myTracks);
        assertEquals(MyTracksActivity.class.getName(), myMusic.getComponent().getClassName());
        // The my-tracks entry opens in mode 0; the player's add-to-list menu opens the same screen
        // with mode 1.
        assertEquals(0, myMusic.getIntExtra("mode", -1));

        LinearLayout categories = (LinearLayout) main.findViewById(R.id.categoryList);
        int[] titles = {R.string.last_musics, R.string.last_video, R.string.best_musics, R.string.best_video};
        // Entries are read only at even child indexes 0, 2, 4 and 6. Their nums run out of order:
        // the second entry (i = 1, latest videos) must send nums 2 and type 1. The third (i = 2,
        // best musics) sends nums 1 and type 0.
        int[] nums = {0, 2, 1, 3};
        for (int i = 0; i < 4; i++) {
            TextView entry = (TextView) categories.getChildAt(2 * i);
            entry.performClick();
            Intent grid = shadowOf(main).getNextStartedActivity();
            assertEquals(ItemsActivity.class.getName(), grid.getComponent().getClassName());
            assertEquals(main.getString(titles[i]), entry.getText().toString());
            assertEquals(main.getString(titles[i]), grid.getStringExtra("title"));
            assertEquals(nums[i], grid.getIntExtra("nums", -1));
            assertEquals(i % 2, grid.getIntExtra("type", -1));
            assertEquals(0, grid.getIntExtra("mode", -1));
        }

        // The app title is tapped like the two social links and must also give a plain ACTION_VIEW
        // intent with its own address.
        int[] links = {R.id.instagram, R.id.telegram, R.id.appTitle};
        String[] urls = {"https://www.instagram.com/example_account", "https://telegram.me/example_channel", "https://www.app.example"};
        for (int i = 0; i < 3; i++) {
            Intent view = tap(links[i]);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }
}
