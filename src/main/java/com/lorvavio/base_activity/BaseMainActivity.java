/*
 * Builds the home screen: a title, a search button, a drawer, a list of item boxes and a
 * self-advancing track slider with a page indicator. Subclasses fill it through setItems and
 * setupPager after onCreate has set the layout. The slider, onResume and onStop share one Handler.
 * startAnimatingPager clears it and posts a self-renewing run, onStop clears it, and onResume
 * starts the run again once the pager has an adapter. A touch timestamp, shared with the run,
 * holds back automatic paging while the user interacts.
 */
package com.lorvavio.base_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvavio.R;
import com.lorvavio.SearchActivity;
import com.lorvavio.adapters.MainViewPagerAdapter;
import com.lorvavio.custom.ItemBoxMaker;
import com.lorvavio.custom.PagerIndicator;
import com.lorvavio.model.ItemsCategoryContainer;
import com.lorvavio.model.Track;
import com.lorvavio.util.Util;

import java.util.List;

public class BaseMainActivity extends BaseOnGoingFragmentActivity {

    /**
     * Request code handed to the Play services error dialog, so a result from its resolution
     * screen can be matched to it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Time in ms of the last pager touch, written by the touch listener and read by the slider
     * run; it is 0 until the first touch, so the first run always advances.
     */
    private long lastTouch;

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it returns false after one of
     * two things: it shows the library's resolution dialog for a user-resolvable error, or it
     * logs, sends a NoPlayServices event and finishes the activity.
     */
    protected boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        boolean flag = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i("main", "This device is not supported.");
                Answers.getInstance().logCustom(new CustomEvent("NoPlayServices"));
                finish();
            }
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop ended the slider's chain: a slider that is set up starts it again.
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        // The pager has no adapter before setupPager runs, so no chain is started then.
        if (pager.getAdapter() != null)
            startAnimatingPager(pager, pager.getAdapter().getCount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BaseMainActivity.this, SearchActivity.class));
            }
        });
        setDrawer();
        TextView title = ((TextView) findViewById(R.id.mainTitle));
        title.setTypeface(Util.getPrimaryTypeFace(this));
        SpannableString str = new SpannableString("تماشاخانه موسیقی ما");
        // Colors characters 9 through 18 of the 19-character title, from the space after the first
        // word to the end; the end index is exclusive.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 9, 19,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(str, TextView.BufferType.SPANNABLE);
    }

    protected void setItems(ItemsCategoryContainer... items) {
        LinearLayout list = (LinearLayout) findViewById(R.id.mainList);
        list.removeAllViews();
        for (ItemsCategoryContainer item : items) {
            if (item != null) {
                // Null containers and containers with empty lists get no box; the rest keep the
                // order they were passed in.
                if (item.getList().size() == 0)
                    continue;
                ItemBoxMaker maker = new ItemBoxMaker(this, item);
                list.addView(maker.getView());
            }
        }
    }

    /**
     * Built on the creating thread's Looper, so posted runs execute on the UI thread, where the
     * pager may be changed.
     */
    Handler handler = new Handler();

    /**
     * Each run posts the next one 7000 ms later, so one self-renewing chain runs until onStop
     * clears the handler; each start first ends the chain before it. A page advance is skipped
     * when the pager was touched within the last 5000 ms. size must be above zero, because it is
     * the wrap-around modulus: with 4 pages, index 3 goes back to 0.
     */
    private void startAnimatingPager(final ViewPager pager, final int size) {
        handler.removeCallbacksAndMessages(null);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (pager != null) {
                    // Example: after a touch at t=0, a run at t=3000 skips the advance and a run
                    // at t=7000 advances.
                    if (System.currentTimeMillis() - lastTouch > 5000)
                        pager.setCurrentItem((pager.getCurrentItem() + 1) % size, true);
                    // This run has already left the queue, so the clear in that call finds nothing
                    // and only the next run is posted, 7000 ms on.
                    startAnimatingPager(pager, size);
                }
            }
        };
        handler.postDelayed(runnable, 7000);
    }

    protected void setupPager(List<Track> tracks) {
        MainViewPagerAdapter adapter = new MainViewPagerAdapter(this, tracks);
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        // Height follows screen width by a fixed ratio: a 1080 px wide screen gives (int) 610.17,
        // so 610 px.
        pager.getLayoutParams().height = (int) (0.5649717514124294 * Util.getScreenWidth(this));
        final PagerIndicator indicator = (PagerIndicator) findViewById(R.id.indicator);
        indicator.setCount(tracks.size());
        // The chain starts before the adapter is set, but its first run comes 7000 ms later, after
        // setAdapter below.
        startAnimatingPager(pager, tracks.size());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and automatic advances alike, so the indicator follows both.
                indicator.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setAdapter(adapter);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                lastTouch = System.currentTimeMillis();
                // Returning false lets the pager still handle the event, so swiping works; the
                // listener only records the time.
                return false;
            }
        });
    }

    private void showLoading() {
        findViewById(R.id.loading_part).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
