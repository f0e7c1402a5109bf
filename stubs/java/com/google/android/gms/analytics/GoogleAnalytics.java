package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics, whose implementation package is not served here: it makes
 * trackers from a tracker configuration resource and logs what it is given.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        Log.d("GoogleAnalytics", "newTracker " + context.getResources().getResourceEntryName(configResId));
        return new Tracker(configResId);
    }
}
