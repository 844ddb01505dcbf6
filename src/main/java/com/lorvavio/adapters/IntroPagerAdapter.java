/*
 * Supplies the four fixed pages of an introduction pager. Each page is an image with a title and a
 * description, all picked by page position. Only the last page shows the done button, which
 * finishes the hosting activity.
 */
package com.lorvavio.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavio.R;
import com.lorvavio.util.Util;

public class IntroPagerAdapter extends PagerAdapter {

    Context context;
    /**
     * Drawables in page order, so page 0 shows intro_3.
     */
    int[] resource;
    String[] titles;
    String[] descs;

    public IntroPagerAdapter (Context context) {
        this.context = context;
        resource = new int[]{R.drawable.intro_3, R.drawable.intro_1, R.drawable.intro_4, R.drawable.intro_2};
        // Both arrays need at least four entries, one per page, or instantiateItem reads past
        // their end.
        titles = context.getResources ().getStringArray (R.array.intro_titles);
        descs = context.getResources ().getStringArray (R.array.intro_descs);
    }

    @Override
    public Object instantiateItem (ViewGroup container, final int position) {

        View view = ((LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.intro_pager_item, null);
        TextView doneButton = (TextView) view.findViewById (R.id.doneButton);
        ImageView image = (ImageView) view.findViewById (R.id.image);
        TextView title = (TextView) view.findViewById (R.id.title);
        TextView desc = (TextView) view.findViewById (R.id.desc);

        title.setTypeface (Util.getSecondaryTypeFace (context));
        desc.setTypeface (Util.getSecondaryTypeFace (context));

        image.setImageResource (resource[position]);
        title.setText (titles[position]);
        desc.setText (descs[position]);

        doneButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                ((Activity) context).finish ();
            }
        });

        if (position == getCount () - 1) doneButton.setVisibility (View.VISIBLE);
        // Page 1 fits its image centered and the last page pins its image to the top; pages 0 and
        // 2 keep the layout's scale type.
        if (position == 1) {
            image.setScaleType (ImageView.ScaleType.FIT_CENTER);
        } else if (position == getCount () - 1) {
            image.setScaleType (ImageView.ScaleType.FIT_START);
        }


        container.addView (view);
        return view;
    }

    @Override
    public int getCount () {
        // Fixed at four to match the resource array; titles and descs are read at the same
        // positions.
        return 4;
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
