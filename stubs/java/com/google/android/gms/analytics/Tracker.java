package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' tracker (see GoogleAnalytics): it keeps its configuration resource.
 */
public class Tracker {
    final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }
}
