/*
 * Inflates a box layout for one category container. It fills in the title and a grid whose column
 * count depends on the category type, and wires the more link to open the full category. The
 * container's getters run again at click time, so the extras carry whatever it holds when the link
 * is tapped.
 */
package com.lorvavio.custom;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvavio.ItemsActivity;
import com.lorvavio.R;
import com.lorvavio.adapters.ItemsAdapter;
import com.lorvavio.model.ItemsCategoryContainer;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;

/**
 * Builds one home page box: the category title, a grid of its items, and "more", which opens the
 * whole category in ItemsActivity as the drawer's entries do.
 */
public class ItemBoxMaker {

    private final Context context;
    private final ItemsCategoryContainer container;

    public ItemBoxMaker(Context context, ItemsCategoryContainer container) {
        this.context = context;
        this.container = container;
    }

    public View getView() {
        // Inflated with a null parent, so the root's layout_ params take effect only once the
        // caller adds the view to a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_box, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView more = (TextView) view.findViewById(R.id.more);
        title.setText(container.getTitle());
        title.setTypeface(Util.getPrimaryTypeFace(context));
        more.setTypeface(Util.getPrimaryTypeFace(context));

        // The same span count feeds both the layout manager and the adapter, so they agree on the
        // number of columns.
        int spanCount = Util.getSpanCount(container.getType(), context);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(context, spanCount));
        // With nested scrolling off, the grid moves with the enclosing scrolling page instead of
        // scrolling on its own.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(new ItemsAdapter(container.getList(), container.getType(), spanCount));

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.animateView(v);
                // Starts ItemsActivity in the more mode with the category's type, title and code
                // as extras.
                context.startActivity(new Intent(context, ItemsActivity.class)
                        .putExtra(BundleData.KEY_MODE, BundleData.VALUE_ITEMS_MORE)
                        .putExtra(BundleData.KEY_TYPE, container.getType())
                        .putExtra(BundleData.KEY_TITLE, container.getTitle())
                        .putExtra(BundleData.KEY_NUMS, container.getCode()));
            }
        });
        // Each call builds a new view, which the caller then adds to its own parent.
        return view;
    }
}
