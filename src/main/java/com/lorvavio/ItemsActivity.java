/*
 * Shows a grid of tracks or videos, either fetched page by page from one of four server lists or
 * taken whole from the intent. nums picks the list in doFetchData. type decides between fetching
 * (VALUE_ITEMS_MORE) and using the parcelable list in KEY_ITEMS_DATA; the second choice sets
 * artist, so scrolling loads nothing more. counter holds the next page: the first success sets up
 * the grid and later ones append. In the UI flavor, lists from Util.getFakeList are used and
 * nothing is requested.
 */
package com.lorvavio;

import android.os.Bundle;
import android.util.Log;

import com.lorvavio.base_activity.BaseItemsActivity;
import com.lorvavio.callback.OnLoadingFailed;
import com.lorvavio.model.Track;
import com.lorvavio.model.responses.SillyEndlessResponse;
import com.lorvavio.util.App;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ItemsActivity extends BaseItemsActivity implements retrofit.Callback<SillyEndlessResponse<Track>> {
    int type;
    int nums;
    boolean artist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, because getExtras() is dereferenced. A missing KEY_NUMS
        // gives 0 (getLatests) and a missing KEY_MODE gives 1.
        nums = getIntent().getExtras().getInt(BundleData.KEY_NUMS, 0);
        type = getIntent().getExtras().getInt(BundleData.KEY_MODE, 1);
        if (BuildConfig.FLAVOR.equals(Util.UI)) {
            fetchingDataDone();
            setupPage(Util.getFakeList(21));
            showOnGoingFragment(Util.getFakeList(1).get(0));
        } else {
            if (type == BundleData.VALUE_ITEMS_MORE) {
                doFetchData(0);
            } else {
                Log.wtf("wtf", "oomad artisto");
                // The grid gets every item at once, and artist = true makes later scroll-to-end
                // calls only end the load-more state.
                ArrayList<Track> items = getIntent().getParcelableArrayListExtra(BundleData.KEY_ITEMS_DATA);
                setupPage(items);
                fetchingDataDone();
                artist = true;
            }
        }
    }

    @Override
    public void onScrolledToEnd(int count) {
        super.onScrolledToEnd(count);
        if (BuildConfig.FLAVOR.equals(Util.UI)) {
            loadMoreDone();
            addItems(Util.getFakeList(10));
        } else {
            if (!artist) {
                // counter is the next page index: after pages 0 and 1 have succeeded, it is 2.
                doFetchData(counter);
            } else {
                loadMoreDone();
            }
        }
    }

    @Override
    public void success(SillyEndlessResponse<Track> trackGridResponse, Response response) {
        if (counter == 0) {
            setupPage(trackGridResponse.getItems());
            fetchingDataDone();
            counter++;

        } else {
            counter++;
            addItems(trackGridResponse.getItems());
            loadMoreDone();
            // Clears the failed box when a retried later page arrives.
            fetchingDataDone();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        loadMoreDone();
        fetchingDataFailed("خطای دریافت اطلاعات", "تلاش مجدد", new OnLoadingFailed() {
            @Override
            public void onRetry() {
                // The page that failed: 0 before the grid is set up, the next one after.
                doFetchData(counter);
            }
        });
    }

    int counter = 0;

    /**
     * The parameter, which shadows the field type, is the page index. nums 0 to 3 choose latest
     * tracks, popular tracks, latest videos and popular videos; any other nums sends no request.
     */
    public void doFetchData(int type) {
        if (nums == 0)
            App.getRestClient().getLorvavioAPI().getLatests(type, this);
        else if (nums == 1)
            App.getRestClient().getLorvavioAPI().getPopularTracks(type, this);
        else if (nums == 2)
            App.getRestClient().getLorvavioAPI().getLatestsVids(type, this);
        else if (nums == 3)
            App.getRestClient().getLorvavioAPI().getPopularVideos(type, this);
    }

    /**
     * Otto calls this for each posted Track while the activity is registered on a bus; the body is
     * empty.
     */
    @Subscribe
    public void onTrackPlayer(Track track) {
    }
}
