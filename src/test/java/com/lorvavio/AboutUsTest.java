/*
 * Checks the About screen from start to finish. It reads the texts right after create, checks the
 * animated icon's end callback and its pixels once the activity is visible, and checks the intent
 * started by tapping the site link. The service binder is registered first, so a bindService call
 * during setup finds the service.
 */
package com.lorvavio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.eftimoff.androipathview.PathView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing produce real pixels, which the icon check reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutUsTest extends AppHost {

    @Test
    public void aboutShowsItsTextsOpensTheSiteAndDrawsTheIcon() throws Exception {
        bindableMediaService().setUp();
        // Only create runs here, so the texts are checked before the screen is shown.
        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).create();
        AboutUsActivity activity = controller.get();
        assertEquals(activity.getString(R.string.about_text), ((TextView) activity.findViewById(R.id.mainContent)).getText().toString());
        assertEquals(activity.getString(R.string.site), ((TextView) activity.findViewById(R.id.davat)).getText().toString());

        // The icon's path draws itself in, once the screen is shown.
        final boolean[] drawn = {false};
        ((PathView) activity.findViewById(R.id.davatIcon)).getPathAnimator().listenerEnd(() -> drawn[0] = true);
        // Running the rest of the lifecycle makes the screen visible, which starts the path
        // animation; the end listener was attached just before.
        controller.start().postCreate(null).resume().visible();
        // Advancing the looper clock by five seconds lets the animation reach its end, which sets
        // drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(drawn[0]);
        final PathView icon = (PathView) activity.findViewById(R.id.davatIcon);
        // The icon must be laid out by now, since a zero width or height makes createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        // Redraws and scans until a pixel exactly equals the path colour, retrying within
        // waitFor's ten seconds. Blended edge pixels do not match, so a fully coloured stroke
        // pixel must exist.
        waitFor(() -> {
            icon.draw(new Canvas(bitmap));
            for (int x = 0; x < bitmap.getWidth(); x++)
                for (int y = 0; y < bitmap.getHeight(); y++)
                    if (bitmap.getPixel(x, y) == icon.getPathColor())
                        return true;
            return false;
        });

        activity.findViewById(R.id.davat).performClick();
        // Takes the most recently started intent off the shadow's list. If none was started it is
        // null, and the next line fails.
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.studio.example", site.getDataString());
    }
}
