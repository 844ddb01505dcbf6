/*
 * Base screen for one artist: it sets the artist layout, puts the artist's full name and
 * description in the toolbar, and shows the given item categories as tabs backed by a pager.
 * setArtist must run before setItems, because the pager adapter is built from the stored artist
 * field.
 */
package com.lorvavio.base_activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavio.R;
import com.lorvavio.adapters.ArtistPagerAdapter;
import com.lorvavio.model.Artist;
import com.lorvavio.model.ItemsCategoryContainer;
import com.lorvavio.util.Util;

public class BaseArtistActivity extends BaseActivity {

    Artist artist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist);
    }

    protected void setArtist(Artist artist){

        this.artist = artist;
        // Name and family are joined with a single space.
        setToolbar().setPrimaryTitle(artist.getName() + " " + artist.getFamily()).setSecondaryTitle(artist.getDesc());
    }

    protected void setItems(ItemsCategoryContainer... items){

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        ArtistPagerAdapter adapter = new ArtistPagerAdapter(this,artist,items);
        pager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);

        // Apply the primary typeface to the tab titles
        try {
            // Walks the tab strip, the tab layout's first child, and each tab's children. This
            // only finds tabs after setupWithViewPager has created them, and any exception leaves
            // the default font in place.
            ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
            for(int i =0 ; i < vg.getChildCount();i++){
                ViewGroup vgTab = (ViewGroup)vg.getChildAt(i);
                for(int j = 0; j< vgTab.getChildCount();j++){
                    View tabViewChild = vgTab.getChildAt(j);
                    if(tabViewChild instanceof TextView){
                        ((TextView)tabViewChild).setTypeface(Util.getPrimaryTypeFace(this));
                    }
                }
            }
        }catch (Exception ignored){
        }
    }
}
