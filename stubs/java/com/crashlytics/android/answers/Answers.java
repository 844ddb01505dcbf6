/* Plain stand-in for Answers, an analytics service that is not rebuilt here: events go to the log. */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.name);
    }
}
