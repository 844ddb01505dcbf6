/*
 * Shared base for screens with a right-side navigation drawer, a custom toolbar and a
 * loading/failed overlay. A subclass sets its layout and then calls setToolbar. That wires the
 * drawer, with its links, settings, tracks, about and four category shortcuts to the items list,
 * and wraps the toolbar view in an MToolBar builder. A load ends with fetchingDataDone, which
 * fades the overlay out, or with fetchingDataFailed, which shows a status and a retry button.
 * Retry resets the overlay before handing control to the caller's callback. The drawer field is
 * shared by setDrawer, the back key and the toolbar's menu icon.
 */
package com.lorvavio.base_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavio.AboutUsActivity;
import com.lorvavio.ItemsActivity;
import com.lorvavio.MyTracksActivity;
import com.lorvavio.R;
import com.lorvavio.SettingsActivity;
import com.lorvavio.adapters.ItemsAdapter;
import com.lorvavio.callback.OnLoadingFailed;
import com.lorvavio.model.ItemsCategoryContainer;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    /**
     * Null until setDrawer finds a drawer layout; onBackPressed and the menu icon check it, so
     * screens without a drawer still work.
     */
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Instance state is intentionally not saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Does nothing unless the layout holds both the drawer and its container; the opener button is
     * optional. Each call rebuilds the category list.
     */
    protected void setDrawer(){

        View drawerController = findViewById(R.id.drawerController);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LinearLayout drawerContainer = (LinearLayout) findViewById(R.id.drawerContainer);

        if(drawerLayout != null) {
            if(drawerContainer != null) {
                if (drawerController != null){
                    drawerController.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.animateView(view);
                            drawerLayout.openDrawer(Gravity.RIGHT);
                        }
                    });
                }

                // These four views are used without null checks, so any layout with a drawer
                // container must define all of them.
                TextView appTitle = (TextView) drawerContainer.findViewById(R.id.appTitle);
                TextView aboutUs = (TextView) drawerContainer.findViewById(R.id.aboutUs);
                TextView settings = (TextView) drawerContainer.findViewById(R.id.settings);
                TextView myTracks = (TextView) drawerContainer.findViewById(R.id.myTracks);


                appTitle.setTypeface(Util.getPrimaryTypeFace(this));
                aboutUs.setTypeface(Util.getPrimaryTypeFace(this));
                settings.setTypeface(Util.getPrimaryTypeFace(this));
                myTracks.setTypeface(Util.getPrimaryTypeFace(this));

                settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.animateView(view);
                        Intent intent = new Intent(BaseActivity.this, SettingsActivity.class);
                        startActivity(intent);
                    }
                });

                myTracks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.animateView(view);
                        Intent intent = new Intent(BaseActivity.this, MyTracksActivity.class);
                        // Opens the tracks screen in its all-playlists mode.
                        intent.putExtra(BundleData.KEY_MODE, BundleData.ALL_PLAY_LIST);
                        startActivity(intent);
                    }
                });


                aboutUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.animateView(view);
                        Intent intent = new Intent(BaseActivity.this, AboutUsActivity.class);
                        startActivity(intent);
                    }
                });

                drawerContainer.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.animateView(view);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account")));
                    }
                });

                drawerContainer.findViewById(R.id.telegram).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.animateView(view);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/example_channel")));
                    }
                });

                appTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.animateView(view);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example")));
                    }
                });



                ((TextView) drawerContainer.findViewById(R.id.telegramText)).setTypeface(Util.getPrimaryTypeFace(this));
                ((TextView) drawerContainer.findViewById(R.id.instagramText)).setTypeface(Util.getPrimaryTypeFace(this));

                LinearLayout categoryList = (LinearLayout) drawerContainer.findViewById(R.id.categoryList);

                // Insertion order sets the drawer order: featured (code 0), featured_video (2),
                // popular (1), popular_videos (3). An entry's position in the drawer is therefore
                // not its code.
                final List<ItemsCategoryContainer> containers = new LinkedList<>();
                ItemsCategoryContainer featured = new ItemsCategoryContainer(getResources().getString(R.string.last_musics), ItemsAdapter.MUSIC, null,0);
                ItemsCategoryContainer popular = new ItemsCategoryContainer(getResources().getString(R.string.best_musics), ItemsAdapter.MUSIC, null,1);
                ItemsCategoryContainer featured_video = new ItemsCategoryContainer(getResources().getString(R.string.last_video), ItemsAdapter.VIDEO, null,2);
                ItemsCategoryContainer popular_videos = new ItemsCategoryContainer(getResources().getString(R.string.best_video), ItemsAdapter.VIDEO, null,3);
                containers.add(featured);
                containers.add(featured_video);
                containers.add(popular);
                containers.add(popular_videos);

                // Clears earlier entries so a repeated setDrawer call leaves a single set.
                categoryList.removeAllViews();

                for (final ItemsCategoryContainer container : containers) {
                    TextView textView = (TextView) getLayoutInflater().inflate(R.layout.drawer_item, null);
                    textView.setText(container.getTitle());
                    textView.setTypeface(Util.getPrimaryTypeFace(this));
                    // Each handler captures its own container, so the entry opens the items screen
                    // with its own type, title and code. The VALUE_ITEMS_MORE mode sends
                    // BaseItemsActivity down its category branch.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.animateView(view);
                            Intent intent = new Intent(BaseActivity.this, ItemsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(BundleData.KEY_MODE, BundleData.VALUE_ITEMS_MORE);
                            bundle.putInt(BundleData.KEY_TYPE, container.getType());
                            bundle.putString(BundleData.KEY_TITLE, container.getTitle());
                            bundle.putInt(BundleData.KEY_NUMS, container.getCode());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    categoryList.addView(textView);
                    // A divider of the thin height goes under each entry; if inflating or sizing
                    // it throws, the entry is kept without one.
                    try {
                        View view = getLayoutInflater().inflate(R.layout.simple_line, null);
                        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.thin)));
                        categoryList.addView(view);
                    }catch (Exception ignored){}
                }
            }
        }
    }

    /**
     * Each call wires the drawer again and wraps the layout's mToolbar view, which must exist and
     * hold an arrow child for the MToolBar constructor to work.
     */
    protected MToolBar setToolbar(){
        setDrawer();
        return new MToolBar(findViewById(R.id.mToolbar));
    }

    /**
     * The spinner is hidden at once, but the overlay is only faded to transparent over 500 ms, not
     * removed, so it keeps its place in the layout.
     */
    private void hideLoading(){
        findViewById(R.id.loading_part).findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.loading_part).animate().alpha(0).setDuration(500);
    }


    protected void fetchingDataDone(){
        hideLoading();
    }


    /**
     * Replaces the spinner with the failed box, showing the given texts. The retry listener is
     * replaced on every call, so only the latest callback runs.
     */
    protected void fetchingDataFailed(String statusText, String actionButtonText, final OnLoadingFailed callback){

        final View failedBox = findViewById(R.id.failedBox);
        View loading = findViewById(R.id.loading);
        TextView retryButton = (TextView) findViewById(R.id.retryButton);
        TextView status = (TextView) findViewById(R.id.status);

        status.setText(statusText);
        retryButton.setText(actionButtonText);

        status.setTypeface(Util.getPrimaryTypeFace(this));
        retryButton.setTypeface(Util.getPrimaryTypeFace(this));

        loading.setVisibility(View.GONE);
        failedBox.setVisibility(View.VISIBLE);
        // Brings back the part that hideLoading faded out after an earlier load.
        findViewById(R.id.loading_part).animate().alpha(1);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay goes back to its loading state before the callback runs, so a retry
                // that fails again can show the failed box afresh.
                onRetryClicked();
                callback.onRetry();
            }
        });
    }

    /**
     * Only toggles visibility; the overlay's opacity is left as it is.
     */
    protected void onRetryClicked(){
        View failedBox = findViewById(R.id.failedBox);
        View loading = findViewById(R.id.loading);

        failedBox.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed, or absent, does the
        // screen handle back normally.
        if(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }else {
            super.onBackPressed();
        }
    }


    /**
     * Fluent wrapper around the toolbar view. Most setters return the same instance, so calls
     * chain, as in setToolbar().setPrimaryTitle(a).setSecondaryTitle(b). It is an inner class so
     * it can reach the activity's drawer and back handling.
     */
    public class MToolBar{

        private View mainView;
        public MToolBar(View mainView) {
            this.mainView = mainView;
            // The arrow acts as back by default, which closes an open drawer first; setMenuIcon
            // replaces this listener.
            mainView.findViewById(R.id.arrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.animateView(view);
                    onBackPressed();
                }
            });
        }

        public MToolBar setPrimaryTitle(String title){
            TextView trackName = (TextView) mainView.findViewById(R.id.trackName);
            trackName.setTypeface(Util.getPrimaryTypeFace(BaseActivity.this));
            trackName.setText(title);
            return this;
        }

        public MToolBar setSecondaryTitle(String title){
            TextView artistName = (TextView) mainView.findViewById(R.id.artistName);
            // The splitter is looked up in the whole activity layout, not inside the toolbar view.
            // It is made visible here along with the secondary title.
            View splitter = findViewById(R.id.splitter);
            artistName.setTypeface(Util.getPrimaryTypeFace(BaseActivity.this));
            artistName.setVisibility(View.VISIBLE);
            splitter.setVisibility(View.VISIBLE);
            artistName.setText(title);
            return this;
        }

        public MToolBar setSecondaryClickListener(View.OnClickListener listener){
            mainView.findViewById(R.id.artistName).setOnClickListener(listener);
            return this;
        }

        public MToolBar hideLine(){
            mainView.findViewById(R.id.line).setVisibility(View.GONE);
            return this;
        }

        /**
         * Returns the image view rather than the builder, so it ends a chain and lets the caller
         * keep the view.
         */
        public ImageView setImage(int resource, View.OnClickListener listener){
            ImageView view = (ImageView) mainView.findViewById(R.id.toolbarImage);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
            view.setImageResource(resource);
            return view;
        }

        public void hideImage(){
            mainView.findViewById(R.id.toolbarImage).setVisibility(View.GONE);
        }

        public MToolBar setMenuIcon(){
            // Reuses the arrow view: its image becomes the menu icon, and its back listener is
            // replaced by one that opens the drawer, or does nothing when the screen has no
            // drawer.
            ImageView menuIcon = (ImageView) mainView.findViewById(R.id.arrow);
            menuIcon.setImageResource(R.drawable.menu);
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(drawerLayout != null){
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
            });
            return this;
        }

        public MToolBar setBackground(int color){
            mainView.setBackgroundColor(color);
            return this;
        }
    }
}
