package com.lorvavio;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lorvavio.network.AppAPI;
import com.lorvavio.network.RestClient;
import com.lorvavio.player.GPQ;
import com.lorvavio.player.MediaService;
import com.lorvavio.player.PlaybackManager;
import com.lorvavio.util.App;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import apistub.ApiServer;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests: the API stand-in on a free port of 127.0.0.1 (the app's API setting
 * points at it), MediaService's binder for bindService, media the players may play, and waiting
 * for replies, which Retrofit posts to the main looper from its own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected static ApiServer server;

    @BeforeClass
    public static void startApi() throws Exception {
        if (server == null)
            server = ApiServer.start(0);
        System.setProperty(RestClient.API_URL_SETTING, server.getBaseUrl());
        System.setProperty("lorvavio.ads.url", "http://127.0.0.1:" + server.getPort() + "/add_device");
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
    }

    /**
     * Android's SAX parser reports elements by local name unasked (androidsvg, which draws the About
     * icon, relies on it); the JVM's, which Robolectric leaves in its place, does so when asked.
     */
    public static class AndroidSaxParserFactory extends SAXParserFactory {
        private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

        public AndroidSaxParserFactory() {
            jvm.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return jvm.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            jvm.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return jvm.getFeature(name);
        }
    }

    /** Robolectric keeps static state between the tests of one sandbox; the app's singletons start afresh. */
    @Before
    public void resetSingletons() throws Exception {
        Field listeners = PlaybackManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(PlaybackManager.get())).clear();
        PlaybackManager.from(null);
        MediaService.isBound = false;
        GPQ.getInstance().setQueue(new ArrayList<>(), -1);
        GPQ.getInstance(true).setQueue(new ArrayList<>(), -1);
        PlaylistManager.getInstance().getDownloadQueue().clear();
    }

    /** The app's requests still on their way land, and their answers run, before the next test resets the app. */
    @After
    public void answersLand() throws Exception {
        Object restHandler = Proxy.getInvocationHandler(api());
        Field adapter = restHandler.getClass().getDeclaredField("this$0");
        Field executor = RestAdapter.class.getDeclaredField("httpExecutor");
        adapter.setAccessible(true);
        executor.setAccessible(true);
        ThreadPoolExecutor http = (ThreadPoolExecutor) executor.get(adapter.get(restHandler));
        waitFor(() -> http.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text that one of the activity's TextViews shows. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Not the first run: MainActivity opens no introduction. */
    protected static void notFirstRun() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("first_time", false).commit();
    }

    /** Hands bindService the real MediaService's binder, as Android would. */
    protected static MediaService bindableMediaService() {
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MediaService.class), service.onBind(null));
        return service;
    }

    /** A device's decoder knows the media at url: Robolectric's MediaPlayer may play it. */
    protected static void playable(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** The device's download provider is installed and enabled, so DownloadManager takes requests. */
    protected static void downloadProvider() {
        shadowOf(app().getPackageManager()).addPackage("com.android.providers.downloads");
    }

    /** Runs one of the app's API calls, e.g. fetch(cb -> api().getVideoStats("201", cb)), and waits for its answer. */
    @SuppressWarnings("unchecked")
    protected static <T> T fetch(Consumer<Callback<T>> call) throws Exception {
        final Object[] answer = new Object[1];
        call.accept(new Callback<T>() {
            public void success(T t, Response response) { answer[0] = t; }
            public void failure(RetrofitError error) { answer[0] = error; }
        });
        waitFor(() -> answer[0] != null);
        if (answer[0] instanceof RetrofitError)
            throw (RetrofitError) answer[0];
        return (T) answer[0];
    }

    protected static AppAPI api() {
        return App.getRestClient().getLorvavioAPI();
    }

    /** The API goes down (a closed port) or comes back: App's REST client, built at start from the API setting, is rebuilt. */
    protected static void apiDown(boolean down) throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            if (down)
                System.setProperty(RestClient.API_URL_SETTING, "http://127.0.0.1:" + closed.getLocalPort() + "/");
            Field client = App.class.getDeclaredField("restClient");
            client.setAccessible(true);
            client.set(null, new RestClient());
        } finally {
            System.setProperty(RestClient.API_URL_SETTING, server.getBaseUrl());
        }
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
