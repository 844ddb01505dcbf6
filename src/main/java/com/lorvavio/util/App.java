/*
 * Sets up process-wide services when the application starts and exposes them through static
 * getters: an Otto event bus that accepts posts from any thread, a RestClient, a configured image
 * loader, and a base directory path for app files. onCreate runs the setup in a fixed order: crash
 * reporting first, then the rest client, the storage path and the image loader, and finally Hawk
 * storage with its default entries. The static getters for the client and the loader return null
 * until onCreate has run. onTerminate takes the playback service out of the foreground unless it
 * is currently playing.
 */
package com.lorvavio.util;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lorvavio.R;
import com.lorvavio.network.RestClient;
import com.lorvavio.player.PlaybackManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Application to initialize configurations which run whole app
 */

public class App extends Application {

    // bus to maintain event bus
    private static Bus bus = new Bus(ThreadEnforcer.ANY);

    // rest client instance created for all RestClient class
    private static RestClient restClient;

    // image loader initialize at start up in App
    private static ImageLoader loader;

    /**
     * Absolute path chosen by initMemory; it stays null until onCreate has called it.
     */
    public static String baseDir;

    public static Bus getBus() {
        return bus;
    }

    public static ImageLoader getLoader() {
        return loader;
    }

    public static RestClient getRestClient() {
        return restClient;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e("filan", "terminated");
        // Foreground is dropped only when the service state is anything other than STATE_PLAYING,
        // so a track that is playing keeps its notification.
        if (PlaybackManager.get().getService().getState() != PlaybackStateCompat.STATE_PLAYING) {
            PlaybackManager.get().getService().removeForeground(true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is started first, so exceptions thrown by the later setup steps already
        // happen with it in place.
        Fabric.with(this, new Crashlytics());

        restClient = new RestClient();
        initMemory();
        initImageLoader();

        // Hawk must be built before any Hawk.contains or Hawk.put below; values are kept
        // unencrypted in shared preferences, and every operation is logged.
        Hawk.init(this)
                .setEncryptionMethod(HawkBuilder.EncryptionMethod.NO_ENCRYPTION)
                .setStorage(HawkBuilder.newSharedPrefStorage(this))
                .setLogLevel(LogLevel.FULL)
                .build();

        // Each default is written only when its key is absent, so stored likes, dislikes, offline
        // entries and the playlist map survive restarts, and other code can read them as non-null
        // collections.
        if(!Hawk.contains(GeneralValues.KEY_GETPLAYLISTS))
            Hawk.put(GeneralValues.KEY_GETPLAYLISTS,new HashMap<String,List<Integer>>());

        if(!Hawk.contains(GeneralValues.KEY_DISLIKES))
            Hawk.put(GeneralValues.KEY_DISLIKES,new ArrayList<String>());

        if(!Hawk.contains(GeneralValues.KEY_LIKES))
            Hawk.put(GeneralValues.KEY_LIKES,new ArrayList<String>());

        if(!Hawk.contains(GeneralValues.KEY_OFFLINES))
            Hawk.put(GeneralValues.KEY_OFFLINES,new ArrayList<String>());

        // Unlike the collections, shuffle and repeat are overwritten on every launch, so both
        // modes always start off.
        Hawk.put(GeneralValues.IS_SHUFFLE,false);
        Hawk.put(GeneralValues.IS_REPEAT,false);
    }

    public void initMemory() {
        // External app storage is used only when the medium is mounted and getExternalFilesDir
        // returns a directory; otherwise the internal files directory is used, so baseDir is set
        // on every path through this method.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = getExternalFilesDir(null);
            if (f == null)
                baseDir = getFilesDir().getAbsolutePath();
            else
                baseDir = f.getAbsolutePath();

        } else
            baseDir = getFilesDir().getAbsolutePath();
    }

    public void initImageLoader() {

        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        // These are the defaults for every display call: images are cached in memory and on disk,
        // scaled to exactly fit the target, and replaced by the def_music drawable on failure. The
        // Handler is created here on the thread running onCreate, which is the main thread.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.def_music)
                .imageScaleType(ImageScaleType.EXACTLY)
                .handler(new Handler())
                .build();
        // The memory cache limit is 2 * 1024 * 1024 = 2,097,152 bytes, and
        // denyCacheImageMultipleSizesInMemory keeps one cached size per image URI. Disk cache
        // files live in the app cache directory and are named by the hash code of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(150)
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .build();

        // init must run once before any display call; getLoader hands out this same singleton.
        loader = ImageLoader.getInstance();
        loader.init(config);
    }
}
