/*
 * Robolectric tests of SplashScreen. One checks that a "link" extra is forwarded to MainActivity
 * and that the stored course id and its list are removed. Another checks the premium label, and a
 * third that the stored language wins over a French device configuration. nextStarted bridges the
 * splash's loading thread and the main looper.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import asmr.videos.slicing.cutting.relaxing.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Waits for the splash screen's loading thread, then returns the activity it started. */
    public static Intent nextStarted(SplashScreen splash) throws InterruptedException {
        // Each round first runs the main looper's pending tasks, so a start posted back to the
        // main thread gets recorded. Between rounds the thread sleeps 100 ms of real time, for
        // about five seconds in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(splash).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        // Returns null if nothing started in time; the caller asserts that the result is not null.
        return null;
    }

    @Test
    public void splashForwardsTheLinkToMainActivityAndClearsTheCourse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds course id "12" together with its "dietListJson_12" entry; both keys are expected
        // to be gone after the splash.
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putString("currentCourseId", "12").putString("dietListJson_12", "[]").apply();
        Intent intent = new Intent(context, SplashScreen.class).putExtra("link", "https://example.org/article/1");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();

        Intent started = nextStarted(splash);
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The link extra must reach MainActivity unchanged.
        assertEquals("https://example.org/article/1", started.getStringExtra("link"));
        assertEquals(false, context.getSharedPreferences(context.getPackageName(), 0).contains("dietListJson_12"));
        assertEquals(false, context.getSharedPreferences(context.getPackageName(), 0).contains("currentCourseId"));
    }

    @Test
    public void premiumSplashShowsThePremiumText() {
        Context context = RuntimeEnvironment.getApplication();
        // When premiumapp is true, the splash's textView3 is expected to read "PREMIUM".
        context.getSharedPreferences(context.getPackageName(), 0).edit().putBoolean("premiumapp", true).apply();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    @Config(qualifiers = "fr")
    public void chosenLanguageIsAppliedOnANonEnglishDevice() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), 0).edit().putString("languageset", "de").apply();
        // The default Locale is saved and restored in finally, so whatever the splash sets does
        // not leak into later tests in the same JVM.
        Locale before = Locale.getDefault();
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            assertEquals("de", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
