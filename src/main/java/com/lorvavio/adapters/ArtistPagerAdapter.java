/*
 * Builds the pages of an artist screen's pager, one page per ItemsCategoryContainer passed in,
 * each topped by the artist's image. A page whose container is null or has no items shows the
 * not_exists layout. Any other page shows the image cropped to a 1.6:1 banner above a grid of that
 * container's tracks, drawn by an ItemsAdapter in artist mode. The view each page builds is also
 * the key object handed to the pager, which isViewFromObject matches by identity and destroyItem
 * removes.
 */
package com.lorvavio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavio.R;
import com.lorvavio.model.Artist;
import com.lorvavio.model.ItemsCategoryContainer;
import com.lorvavio.util.App;
import com.lorvavio.util.Util;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ArtistPagerAdapter extends PagerAdapter {

    /**
     * One entry per page, in page order; entries may be null.
     */
    ItemsCategoryContainer[] containers;
    Context context;
    Artist artist;

    public ArtistPagerAdapter (Context context, Artist artist, ItemsCategoryContainer... containers) {
        this.containers = containers;
        this.context = context;
        this.artist = artist;
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {

        View view;
        // The root of the not_exists layout is cast to a TextView, so that layout must be a single
        // TextView.
        if (containers[position] == null || containers[position].getList () == null || containers[position].getList ().size () < 1) {
            view = ((LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.not_exists, null);
            ((TextView) view).setTypeface (Util.getPrimaryTypeFace (context));
            container.addView (view);
            return view;
        }
        view = ((LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.artist_pager_item, null);
        final ImageView image = (ImageView) view.findViewById (R.id.image);
        int width = Util.getScreenWidth (context);
        // The image box is sized from the screen width at a 1.6:1 ratio: a 1080-pixel-wide screen
        // gives a height of 675.
        image.getLayoutParams ().height = (int) (width / 1.6);

        App.getLoader ().displayImage (artist.getImageAddress (), image, new ImageLoadingListener () {
            @Override
            public void onLoadingStarted (String s, View view) {

            }

            @Override
            public void onLoadingFailed (String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete (String imageAddress, View view, Bitmap loadedImage) {
                try {
                    // A null bitmap here falls back to the bundled artist drawable, so the crop
                    // below still has something to work on.
                    if (loadedImage == null)
                        loadedImage = BitmapFactory.decodeResource (context.getResources (), R.drawable.artist);
                    int bitmapWidth = loadedImage.getWidth ();
                    // Keeps the top band of the bitmap at the same 1.6:1 ratio, so an
                    // 800-pixel-wide bitmap keeps its top 500 rows. A bitmap shorter than that
                    // makes createBitmap throw, and the catch leaves the image as the loader
                    // displayed it.
                    Bitmap cropped = Bitmap.createBitmap (loadedImage, 0, 0, bitmapWidth, (int) (bitmapWidth / 1.6));
                    image.setImageBitmap (cropped);
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onLoadingCancelled (String s, View view) {

            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById (R.id.recycler);
        // The span count comes from the container's type, and the same value goes to ItemsAdapter
        // so its row count matches this grid.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager (context, Util.getSpanCount (containers[position].getType (), context));
        recyclerView.setLayoutManager (mLayoutManager);

        // The four-argument constructor turns on artist mode, which stops ItemsAdapter from
        // resizing this RecyclerView to fit all of its rows.
        ItemsAdapter mAdapter = new ItemsAdapter (containers[position].getList (), containers[position].getType (), Util.getSpanCount (containers[position].getType (), context), true);
        recyclerView.setAdapter (mAdapter);

        container.addView (view);
        return view;
    }

    @Override
    public CharSequence getPageTitle (int position) {
        // A null container, which instantiateItem shows as not_exists, has no title.
        return containers[position] == null ? null : containers[position].getTitle ();
    }

    @Override
    public int getCount () {
        // One page per container, null entries included.
        return containers.length;
    }

    @Override
    public boolean isViewFromObject (View view, Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem (ViewGroup container, int position, Object object) {
        container.removeView ((View) object);
    }
}
