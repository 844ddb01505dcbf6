/*
 * Sets up the search layout and sends the whole current input text to an overridable hook on every
 * edit. Results come back through setResult, which replaces the pager's adapter and rebinds the
 * tabs, so onCreate must have set the layout first.
 */
package com.lorvavio.base_activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lorvavio.R;
import com.lorvavio.adapters.SearchPagerAdapter;
import com.lorvavio.model.SearchResultNode;
import com.lorvavio.util.Util;

import java.util.List;

/**
 * Search screen: an input, and tabs over a pager with one page per result category. Every change
 * of the input goes to onInputChanged; subclasses search and hand the categories to setResult.
 */
public class BaseSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        EditText input = (EditText) findViewById(R.id.input);
        input.setTypeface(Util.getPrimaryTypeFace(this));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, deletions included, and passes the whole text rather than
                // the changed part. An emptied field yields an empty string.
                onInputChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Does nothing here; subclasses override it to run a search.
     */
    protected void onInputChanged(String input) {
    }

    /**
     * Each call builds a fresh adapter and rebinds the tabs, so the tabs always follow the latest
     * list. Being view work, it must run on the main thread.
     */
    protected void setResult(List<SearchResultNode> results) {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new SearchPagerAdapter(this, results));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(pager);
    }
}
