/*
 * Builds the home screen from one init request and also sets up push messages and playback.
 * onCreate subscribes to the "android" topic, sends any intent extras on to PlayerActivity, routes
 * first-run users to the introduction and offline users to the offline page, binds the media
 * service when needed, and requests the init page. success fills four category rows and the slide
 * pager, and failure offers a retry. The swipe flag, set by pull-to-refresh, tells both callbacks
 * to stop the refresh spinner.
 */
package com.lorvavio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvavio.adapters.ItemsAdapter;
import com.lorvavio.base_activity.BaseMainActivity;
import com.lorvavio.callback.OnLoadingFailed;
import com.lorvavio.model.ItemsCategoryContainer;
import com.lorvavio.model.Track;
import com.lorvavio.model.responses.InitResponse;
import com.lorvavio.player.MediaService;
import com.lorvavio.player.PlaybackManager;
import com.lorvavio.util.App;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.Util;
import com.squareup.otto.Subscribe;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * <h1>MainActivity of the application</h1>
 * Holds views of the {@link MainActivity},
 * Showing Pager, latest musics,best musics,latest videos and best videos
 */
public class MainActivity extends BaseMainActivity implements
        retrofit.Callback<InitResponse> {
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    public final String TAG = getClass().getSimpleName();
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "Setting screen name: " + TAG);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribing to an FCM topic lets this device receive messages sent to that topic.
        FirebaseMessaging.getInstance().subscribeToTopic("android");
        // Extras are treated as a notification payload. The four GCM_ values are copied, and a key
        // that is missing comes through as null from getString.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                String value = getIntent().getExtras().getString(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
            }
            Bundle extras = getIntent().getExtras();
            Intent i = new Intent(MainActivity.this, PlayerActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if a PlayerActivity is already in the task, the
            // activities above it are closed and it receives this intent.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setAction(GeneralValues.ACTION_NEW_NOTIF);
            i.putExtra(GeneralValues.GCM_TITLE, extras.getString(GeneralValues.GCM_TITLE));
            i.putExtra(GeneralValues.GCM_PIC, extras.getString(GeneralValues.GCM_PIC));
            i.putExtra(GeneralValues.GCM_CONTENT, extras.getString(GeneralValues.GCM_CONTENT));
            i.putExtra(GeneralValues.GCM_SID, extras.getString(GeneralValues.GCM_SID));
            startActivity(i);

        }
        // A first run opens the introduction and skips the online check; the rest of onCreate runs
        // in both cases.
        if (Util.firstTime(this)) {
            Intent i = new Intent(this, IntroductionActivity.class);
            startActivity(i);
        } else {
            if (!Util.isOnline(this)) {
                Toast.makeText(this, getResources().getString(R.string.no_internt), Toast.LENGTH_SHORT).show();
                Util.openOfflinePage(MainActivity.this, true);

            }
        }
        // initService itself checks only for a missing service, so a registered service with
        // isBound false leads to no new bind.
        if (PlaybackManager.get().getService() == null || !MediaService.isBound) {
            initService();
        }
        // The init page is requested on every create. This activity is the callback for the first
        // load, for pulls and for retries alike.
        App.getRestClient().getLorvavioAPI().initPage(MainActivity.this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // swipe is never set back to false, so every later response, retries included,
                // calls setRefreshing(false).
                swipe = true;
                App.getRestClient().getLorvavioAPI().initPage(MainActivity.this);
            }
        });
    }

    @Override
    public void success(final InitResponse initResponse, Response response) {
        if (swipe)
            swipeRefreshLayout.setRefreshing(false);
        // The last arguments 0 to 3 follow the same order as the nums values in
        // ItemsActivity.doFetchData: latest tracks, popular tracks, latest videos, popular videos.
        ItemsCategoryContainer featuredItems = new ItemsCategoryContainer(getResources().getString(R.string.last_musics), ItemsAdapter.MUSIC, initResponse.getFeatured(), 0);
        ItemsCategoryContainer popularItems = new ItemsCategoryContainer(getResources().getString(R.string.best_musics), ItemsAdapter.MUSIC, initResponse.getPopular(), 1);
        ItemsCategoryContainer videoItems = new ItemsCategoryContainer(getResources().getString(R.string.last_video), ItemsAdapter.VIDEO, initResponse.getFeatured_videos(), 2);
        ItemsCategoryContainer popularVideoItems = new ItemsCategoryContainer(getResources().getString(R.string.best_video), ItemsAdapter.VIDEO, initResponse.getPopular_videos(), 3);

        fetchingDataDone();
        // The rows go in as latest musics, latest videos, best musics, best videos, which is not
        // the order they were built in.
        setItems(featuredItems, videoItems, popularItems, popularVideoItems);
        setupPager(initResponse.getSlides());
        Log.e("Player", "set shod");

    }

    boolean swipe = false;


    @Override
    public void failure(RetrofitError error) {
        if (swipe)
            swipeRefreshLayout.setRefreshing(false);
        fetchingDataFailed("خطای دریافت اطلاعات", "تلاش مجدد", new OnLoadingFailed() {
            @Override
            public void onRetry() {
                App.getRestClient().getLorvavioAPI().initPage(MainActivity.this);
            }
        });

    }

    /**
     * Starting the service before binding keeps it running even after the binding ends.
     * bindService returns whether the bind request was accepted, and that result is stored in the
     * static MediaService.isBound.
     */
    public void initService() {
        if (PlaybackManager.get().getService() == null) {
            final Intent i = new Intent(MainActivity.this, MediaService.class);
            ServiceConnection conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    MediaService.MusicBinder binder = (MediaService.MusicBinder) service;
                    MediaService musicService = binder.getService();
                    // The binder arrives asynchronously after bindService, and setUp runs on each
                    // connection.
                    musicService.setUp();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };
            startService(i);
            boolean bound = bindService(i, conn, BIND_AUTO_CREATE);
            MediaService.isBound = bound;
            Log.w("Service Helper", "Bind Successful = " + String.valueOf(bound));

        }
    }

    @Subscribe
    public void onTrackPlayer(Track track) {
        Log.e("rid", "dsds");
    }


}
