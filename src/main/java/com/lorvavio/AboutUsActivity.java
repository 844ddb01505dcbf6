/*
 * Shows the about page: it sets the toolbar title, gives the two text views the secondary
 * typeface, opens a web page in a browser when the davat text is tapped, and plays a path-drawing
 * animation on the davatIcon view.
 */
package com.lorvavio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eftimoff.androipathview.PathView;
import com.lorvavio.base_activity.BaseOnGoingFragmentActivity;
import com.lorvavio.util.Util;

public class AboutUsActivity extends BaseOnGoingFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setToolbar().setPrimaryTitle("درباره ما");
        ((TextView) findViewById(R.id.mainContent)).setTypeface(Util.getSecondaryTypeFace(AboutUsActivity.this));
        ((TextView) findViewById(R.id.davat)).setTypeface(Util.getSecondaryTypeFace(AboutUsActivity.this));
        // ACTION_VIEW with an http URI goes to whatever app handles web links; startActivity
        // throws ActivityNotFoundException if no app does.
        findViewById(R.id.davat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
                startActivity(browserIntent);
            }
        });

        // The animator waits 1000 ms and then draws for 3000 ms, so the icon is complete four
        // seconds after onCreate.
        PathView pathView = (PathView) findViewById(R.id.davatIcon);
        pathView.getPathAnimator()
                .delay(1000)
                .duration(3000)
                .start();
    }

}
