/*
 * Runs a server search each time the search text changes and passes the grouped results to the
 * base search screen. The trimmed text goes to doSearch with this activity as callback. On success
 * the tracks, artists and videos are grouped into titled nodes, only the non-empty ones are kept
 * in that order, and the result goes to setResult.
 */
package com.lorvavio;

import android.os.Bundle;

import com.lorvavio.base_activity.BaseSearchActivity;
import com.lorvavio.model.SearchResultNode;
import com.lorvavio.model.responses.SearchResponse;
import com.lorvavio.util.App;

import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends BaseSearchActivity implements Callback<SearchResponse> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInputChanged(String input) {
        super.onInputChanged(input);
        // Each change sends its own request, with leading and trailing spaces removed.
        App.getRestClient().getLorvavioAPI().doSearch(input.trim(), this);
    }

    @Override
    public void success(SearchResponse searchResponse, Response response) {

        SearchResultNode songs = new SearchResultNode<>("ترانه ها", searchResponse.tracks);
        SearchResultNode artist = new SearchResultNode<>("هنرمندان", searchResponse.artists);
        SearchResultNode videos = new SearchResultNode<>("ویدئو ها", searchResponse.videos);

        List<SearchResultNode> resultNodes = new LinkedList<>();

        // Empty groups are left out, so a response with only artists gives one node. All three
        // lists must be non-null.
        if (searchResponse.tracks.size() != 0)
            resultNodes.add(songs);
        if (searchResponse.artists.size() != 0)
            resultNodes.add(artist);
        if (searchResponse.videos.size() != 0)
            resultNodes.add(videos);

        setResult(resultNodes);

    }

    /**
     * Failures are ignored, and no result is set.
     */
    @Override
    public void failure(RetrofitError error) {

    }
}
