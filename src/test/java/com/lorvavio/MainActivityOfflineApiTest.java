/*
 * Runs MainActivity against an API address where no server listens, so every home-page load fails.
 * The test checks that the failed box shows with its status text and retry label while the spinner
 * is gone. A retry must hide the box and show the spinner at once, and the box must come back when
 * the new request fails.
 */
package com.lorvavio;

import android.view.View;
import android.widget.TextView;

import com.lorvavio.network.RestClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

/**
 * The API setting points at a port of 127.0.0.1 where nothing listens.
 */
public class MainActivityOfflineApiTest extends AppHost {

    @BeforeClass
    public static void pointAtClosedPort() throws Exception {
        // Binding port 0 takes a free port from the system. Closing the socket at once leaves that
        // port with no listener, so connections to it are refused. The property is set once for
        // the class, before any test builds an activity.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(RestClient.API_URL_SETTING, "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1/");
        }
    }

    @Test
    public void failedLoadShowsTheFailedBoxAndRetrySendsAgain() throws Exception {
        notFirstRun();
        bindableMediaService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View failedBox = activity.findViewById(R.id.failedBox);
        waitFor(() -> failedBox.getVisibility() == View.VISIBLE);
        assertEquals("خطای دریافت اطلاعات", ((TextView) activity.findViewById(R.id.status)).getText().toString());
        TextView retry = (TextView) activity.findViewById(R.id.retryButton);
        assertEquals("تلاش مجدد", retry.getText().toString());
        // The spinner is gone while the failure is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        retry.performClick();
        // Both checks run right after the click, before any reply can arrive.
        assertEquals(View.GONE, failedBox.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // Only a new reply to a new request shows the box again.
        waitFor(() -> failedBox.getVisibility() == View.VISIBLE);
    }
}
