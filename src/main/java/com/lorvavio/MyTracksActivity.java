/*
 * Shows the user's tracks in a tabbed pager whose pages come from MyTracksPagerAdapter. KEY_MODE
 * and KEY_TRACK are repacked into a bundle for the adapter only when a mode is given.
 * SELECT_PLAY_LIST mode hides the tabs and locks swiping, and a KEY_TAB of VALUE_OFFLINE_TAB opens
 * the second page. After CHECK_DELETE returns DELETED, a new adapter without extras replaces the
 * old one.
 */
package com.lorvavio;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavio.adapters.MyTracksPagerAdapter;
import com.lorvavio.base_activity.BaseActivity;
import com.lorvavio.custom.AdvancedViewpager;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;

public class MyTracksActivity extends BaseActivity {
    MyTracksPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tracks);
        setToolbar().setPrimaryTitle("موسیقی من");
        // -1 marks an absent extra. With mode -1, extras stays null and the adapter gets no
        // arguments.
        int mode = getIntent().getIntExtra(BundleData.KEY_MODE, -1);
        int tab = getIntent().getIntExtra(BundleData.KEY_TAB, -1);
        Bundle extras = null;
        if (mode != -1) {
            extras = new Bundle();
            extras.putInt(BundleData.KEY_MODE, mode);
            extras.putParcelable(BundleData.KEY_TRACK, getIntent().getParcelableExtra(BundleData.KEY_TRACK));
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        AdvancedViewpager pager = (AdvancedViewpager) findViewById(R.id.pager);
        adapter = new MyTracksPagerAdapter(getSupportFragmentManager(), extras);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        // With the tabs hidden and swiping off, the pager stays on whichever page it opens on.
        if (mode == BundleData.SELECT_PLAY_LIST) {
            tabLayout.setVisibility(View.GONE);
            pager.setSwipeAble(false);
        }
        if (tab == BundleData.VALUE_OFFLINE_TAB) {
            pager.setCurrentItem(1);
        }

        // Walks the TabLayout's internal view tree, first the tab strip and then each tab's
        // children, to set the label typeface. A different structure makes a cast fail, and the
        // catch then leaves the tabs in their default font.
        try {
            ViewGroup vgTabs = (ViewGroup) tabLayout.getChildAt(0);
            for (int j = 0; j < vgTabs.getChildCount(); j++) {

                ViewGroup vgTabsChild = (ViewGroup) vgTabs.getChildAt(j);

                for (int i = 0; i < vgTabsChild.getChildCount(); i++) {
                    View tabViewChild = vgTabsChild.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(Util.getPrimaryTypeFace(MyTracksActivity.this));
                    }
                }

            }
        }catch (Exception ignored){}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BundleData.CHECK_DELETE && resultCode == BundleData.DELETED) {
            // Refresh pager
            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            // The new adapter gets null extras, so any mode from the starting intent is not passed
            // on after a deletion.
            adapter = new MyTracksPagerAdapter(getSupportFragmentManager(), null);
            pager.setAdapter(adapter);

        }
    }
}
