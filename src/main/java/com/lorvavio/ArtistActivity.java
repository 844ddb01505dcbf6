/*
 * Loads one artist by the id in the "aid" extra and fills the shared artist screen with it.
 * onCreate sends the request with this activity as the Retrofit callback. On success the base
 * class gets the artist, two item categories are built and fetching is marked done. On failure the
 * error is logged and a retry box repeats the same request.
 */
package com.lorvavio;

import android.os.Bundle;
import android.util.Log;

import com.lorvavio.adapters.ItemsAdapter;
import com.lorvavio.base_activity.BaseArtistActivity;
import com.lorvavio.callback.OnLoadingFailed;
import com.lorvavio.model.Artist;
import com.lorvavio.model.ItemsCategoryContainer;
import com.lorvavio.util.App;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArtistActivity extends BaseArtistActivity implements retrofit.Callback<Artist> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String artistId = getIntent().getStringExtra("aid");
        // A missing "aid" extra gives a null id, which is passed to the request unchanged.
        App.getRestClient().getLorvavioAPI().getArtistInfo(artistId, this);
    }

    @Override
    public void success(final Artist artist, Response response) {
        setArtist(artist);
        // Both categories get a tab; an empty one shows the not-exists text.
        setItems(new ItemsCategoryContainer("تک‌قطعه‌ها", ItemsAdapter.MUSIC, artist.getTracks(), 4),
                new ItemsCategoryContainer("ویدئوها", ItemsAdapter.VIDEO, artist.getVideos(), 4));
        // This runs after setArtist and setItems, so the loading state ends only once the data is
        // in place.
        fetchingDataDone();
    }

    @Override
    public void failure(RetrofitError error) {
        Log.e("ARTIST", "rid : " + error.getMessage());
        fetchingDataFailed("خطای دریافت اطلاعات", "تلاش مجدد", new OnLoadingFailed() {
            @Override
            public void onRetry() {
                // The retry reads the extra again and reuses this activity as the callback, so a
                // second failure shows the retry box again.
                App.getRestClient().getLorvavioAPI().getArtistInfo(getIntent().getStringExtra("aid"), ArtistActivity.this);
            }
        });
    }
}
