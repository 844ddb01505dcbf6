/*
 * Grid of tracks opened either as a category list or as an artist's items, chosen by the mode
 * extra. onCreate reads the extras and sets the toolbar to match. setupPage must run before
 * addItems, since it creates the adapter. Its scroll listener calls onScrolledToEnd once per list
 * size and shows a footer spinner until loadMoreDone.
 */
package com.lorvavio.base_activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvavio.R;
import com.lorvavio.adapters.ItemsAdapter;
import com.lorvavio.callback.LoadMoreCallback;
import com.lorvavio.model.Track;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;

import java.util.List;

public class BaseItemsActivity extends BaseOnGoingFragmentActivity{

    RecyclerView mRecyclerView;
    ItemsAdapter mAdapter;

    String title;
    int pageMode = 0; // 0: category list, otherwise artist list
    int type = 0;
    String artistId;
    String artistName;
    LoadMoreCallback callback;

    /**
     * Starts at -1 so the first check can fire even for an empty list.
     */
    int loadMoreCount = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        Bundle bundle = getIntent().getExtras();
        pageMode = bundle.getInt(BundleData.KEY_MODE);
        if(pageMode == BundleData.VALUE_ITEMS_MORE){
            title = bundle.getString(BundleData.KEY_TITLE);
            type = bundle.getInt(BundleData.KEY_TYPE);
            setToolbar().setPrimaryTitle(title);
        }else{
            type = bundle.getInt(BundleData.KEY_TYPE);
            title = bundle.getString(BundleData.KEY_TITLE);
            artistName = bundle.getString(BundleData.KEY_ARTIST_MORE);
            setToolbar().setPrimaryTitle(artistName).setSecondaryTitle(title);
        }
    }

    protected void setupPage(List<Track> tracks){
        // The same span count goes to the layout manager and the adapter so both agree on the
        // column count.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, Util.getSpanCount(type,this));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ItemsAdapter(tracks, type , Util.getSpanCount(type,this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A dy of zero also takes the down branch.
                if (dy < 0) {
                    // scrolled up
                } else {
                    // scrolled down
                    int lastN = mLayoutManager.findLastVisibleItemPosition();
                    int total = mAdapter.getItemCount();
                    int subtractor = 3;
                    // With slack 3 and 20 items, last visible position 17 gives 20, which is not
                    // above 20. Position 18 gives 21, so more items are requested and
                    // loadMoreCount becomes 20, blocking repeats until the count grows.
                    boolean shouldLoadMore = lastN + subtractor > total && total > loadMoreCount ;
                    if(shouldLoadMore ){
                        loadMoreCount = total;
                        onScrolledToEnd(total);
                    }
                }
            }
        });
        mRecyclerView.setNestedScrollingEnabled(false);

    }

    protected void loadMoreDone(){
        findViewById(R.id.loading_more).setVisibility(View.GONE);
    }

    protected void addItems(List<Track> tracks){
        mAdapter.addItems(tracks);
    }

    protected void onScrolledToEnd(int total){
        findViewById(R.id.loading_more).setVisibility(View.VISIBLE);
    }
}
