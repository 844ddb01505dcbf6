package com.lorvavio;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lorvavio.adapters.IntroPagerAdapter;
import com.lorvavio.base_activity.BaseActivity;

/**
 * The introduction shown on the first run: four pages; Done on the last one closes it.
 */
public class IntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new IntroPagerAdapter(this));
    }
}
