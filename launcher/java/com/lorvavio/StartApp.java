/*
 * Runs as one Robolectric test. A class-level hook sets the API URL property before anything reads
 * it. The test then registers the service binder before building the activity, so a bindService
 * call made while the activity is set up finds it. After the main looper has run for a while, it
 * walks the visible view tree for texts and renders the decor view into a PNG.
 */
package com.lorvavio;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavio.network.RestClient;
import com.lorvavio.player.MediaService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user's launcher would: the API stand-in (unless
 * -Dlorvavio.api.url names a server), the Application, MediaService's binder for bindService, then
 * the launcher activity. Prints the screen's visible texts and writes it to target/start-screen.png.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startApi() throws Exception {
        // A URL already given on the command line is kept. Only when none is set does the stub
        // server start, and its base URL becomes the setting the app reads.
        if (System.getProperty(RestClient.API_URL_SETTING) == null)
            System.setProperty(RestClient.API_URL_SETTING, ApiServer.start(0).getBaseUrl());
    }

    @Test
    public void start() throws Exception {
        System.out.println("API: " + System.getProperty(RestClient.API_URL_SETTING));
        Application app = RuntimeEnvironment.getApplication();
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        // Registers this created service's binder for MediaService's component name. It must
        // happen before the activity is built, or a bind made during setup would not get this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaService.class), service.onBind(null));

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sixty rounds of idling the main looper with 50 ms sleeps, about three seconds in all,
        // give replies posted from other threads time to land before the screen is read.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size. With the 400x800 dp xhdpi qualifiers
        // that is at most about 800x1600 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must exist there
        // for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, since isShown is false below a hidden
        // parent anyway.
        if (!view.isShown())
            return;
        // Only TextViews with non-empty text are printed, indented by two spaces. Subclasses of
        // TextView such as buttons are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
