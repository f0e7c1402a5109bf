/*
 * Sets the app's night mode from a saved preference at startup, creates the two notification
 * channels that pushed messages are posted to, and hands out one shared analytics tracker.
 */
package com.ixnonor.crafts;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import asmr.videos.slicing.cutting.relaxing.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Applies the theme stored by Settings and creates the channels that push notifications use.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (String channel : new String[]{"Others", "BeautyTips"}) {
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * Creates the tracker lazily on first call and returns that same instance afterwards. It is
     * synchronized so that two threads calling at once cannot each build a tracker.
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
