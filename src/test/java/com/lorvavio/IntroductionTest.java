/*
 * Walks through the first-run introduction. A first MainActivity start launches
 * IntroductionActivity, whose pager must hold four pages. Each page takes its title and
 * description from string arrays and has its own image, and only the last page shows the done
 * button. Tapping done finishes the activity. A second MainActivity start then launches nothing,
 * so the first run is remembered across activity builds.
 */
package com.lorvavio;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroductionTest extends AppHost {

    @Test
    public void firstRunShowsFourPagesUntilDoneAndTheSecondRunDoesNot() throws Exception {
        bindableMediaService();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());

        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        String[] titles = activity.getResources().getStringArray(R.array.intro_titles);
        String[] descs = activity.getResources().getStringArray(R.array.intro_descs);
        assertEquals(4, pager.getAdapter().getCount());
        Set<Integer> images = new HashSet<>();
        View page = null;
        for (int i = 0; i < 4; i++) {
            // Without smooth scrolling the pager jumps straight to the page, and idling the looper
            // lets it lay out its children.
            pager.setCurrentItem(i, false);
            shadowOf(getMainLooper()).idle();
            // The pager also keeps neighbouring pages as children. The page on screen is the child
            // whose left edge equals the pager's scroll offset.
            for (int c = 0; c < pager.getChildCount(); c++)
                if (pager.getChildAt(c).getLeft() == pager.getScrollX())
                    page = pager.getChildAt(c);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(descs[i], ((TextView) page.findViewById(R.id.desc)).getText().toString());
            // Reads the drawable's resource id rather than comparing pixels.
            images.add(shadowOf(((ImageView) page.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, page.findViewById(R.id.doneButton).getVisibility());
        }
        // The images are collected as a set, so order does not matter; a repeated image would
        // shrink the set and fail the check.
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_4)), images);
        // After the loop, page holds the fourth page, the only one whose done button is visible.
        page.findViewById(R.id.doneButton).performClick();
        assertTrue(activity.isFinishing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
