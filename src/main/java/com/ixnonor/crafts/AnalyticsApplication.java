package com.ixnonor.crafts;

import android.app.Application;

import asmr.videos.slicing.cutting.relaxing.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Created lazily on first call. The method is synchronized, so concurrent callers share one
     * tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics
                    .getInstance(this)
                    .newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }

}
