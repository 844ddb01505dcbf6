/*
 * Shows each search result group as one swipeable page that holds a list of that group's items,
 * with the group's category as the page title. For each position the pager asks for, a list layout
 * is inflated and added to the container. That page view is also returned as the page's key, and
 * destroyItem removes it again.
 */
package com.lorvavio.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvavio.R;
import com.lorvavio.model.SearchResultNode;

import java.util.List;

public class SearchPagerAdapter extends PagerAdapter{

    Context context;
    List<SearchResultNode> results;

    public SearchPagerAdapter(Context context, List<SearchResultNode> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        // Reads the list live, so the pager only picks up a change to results after it is told the
        // data set changed.
        return results.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check is enough because instantiateItem returns the page view itself as
        // its key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return results.get(position).getCategory();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.search_result_list, null);
        final ListView list = (ListView) itemView.findViewById(R.id.list);
        ItemsListAdapter adapter = new ItemsListAdapter<>(context,results.get(position).getResult());
        list.setAdapter(adapter);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
