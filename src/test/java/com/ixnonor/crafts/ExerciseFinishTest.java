/*
 * Robolectric tests of ExerciseFinishActivity. Each test seeds the package's shared preferences
 * with the totals a session leaves behind: workout seconds, MET sum and day. It then builds the
 * activity and checks the shown totals, the day ticks and heading, the stored finished days, the
 * release of every sound player, and the share and done buttons.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import asmr.videos.slicing.cutting.relaxing.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer needs media info for each source; every source gets a 200 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    private ExerciseFinishActivity finish(long seconds) {
        // The seeded values are 135 or 45 seconds, a MET sum of 41.6, day 9, and the "Walk" pack
        // name passed as an extra below.
        prefs.edit().putLong("totalWorkoutTime", seconds).putFloat("metValueSum", 41.6f).putInt("dateClicked", 9).apply();
        return Robolectric.buildActivity(ExerciseFinishActivity.class,
                new Intent(app, ExerciseFinishActivity.class).putExtra("pack_name", "Walk")).setup().get();
    }

    private static String text(ExerciseFinishActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTotalsTicksAndHeadingAndStoresTheDay() throws Exception {
        ExerciseFinishActivity activity = finish(135);
        // 135 seconds are expected as "2" in minutes. 41.6 is expected as "42", so the calories
        // are rounded, not cut off.
        assertEquals("2", text(activity, R.id.totalWorkoutTime));
        assertEquals("Min total", text(activity, R.id.minTotal));
        assertEquals("42", text(activity, R.id.caloriesBurned));
        // With day 9, the expected screen ticks days one and two, hides the third tick while
        // showing its label, and titles the pack "Walk week 2".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dayOneTick).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dayTwoTick).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dayThreeTick).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dayThreeText).getVisibility());
        assertEquals("Walk week 2", text(activity, R.id.textViewPack));
        // Exactly one finished entry is expected, and it records the pack name and the seeded day.
        JSONArray finished = new JSONArray(prefs.getString("finishedData", ""));
        assertEquals(1, finished.length());
        assertEquals("Walk", finished.getJSONObject(0).getString("finishCatName"));
        assertEquals(9, finished.getJSONObject(0).getInt("finishDay"));
    }

    @Test
    public void leavingReleasesEveryPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects the shadow of every MediaPlayer the activity creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        prefs.edit().putInt("dateClicked", 1).apply();
        // Here the activity is built with no pack name and no totals, only the day, and is then
        // taken through pause, stop and destroy.
        Robolectric.buildActivity(ExerciseFinishActivity.class).setup().pause().stop().destroy();
        // Exactly two players are expected, and each must reach END, the state after release().
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void shortWorkoutsShowSecondsAndOtherLanguagesHideTheTotals() {
        // 45 seconds, less than a minute, are expected as plain seconds with the "Sec total"
        // label. Each call to finish builds a new activity.
        assertEquals("45", text(finish(45), R.id.totalWorkoutTime));
        assertEquals("Sec total", text(finish(45), R.id.minTotal));
        Locale english = Locale.getDefault();
        // The default Locale is JVM-wide, so it is restored in finally. With French, both totals
        // layouts are expected to be hidden.
        Locale.setDefault(Locale.FRENCH);
        try {
            ExerciseFinishActivity activity = finish(135);
            assertEquals(View.GONE, activity.findViewById(R.id.totalCalorieLayout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.totalTimeLayout).getVisibility());
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void shareSendsAScreenshotAndDoneGoesBackToTheMainScreen() {
        // The storage permission lets the screenshot be written. Clearing FileProvider's roots
        // stops it from resolving paths in an earlier test's cache folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExerciseTest.forgetFileProviderRoots();
        ExerciseFinishActivity activity = finish(135);
        activity.findViewById(R.id.shareCardView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent. That intent carries a content URI for the
        // image and a text with a store link built from the package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals("Take a look at ASMR Slicing https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The screenshot must exist under my_images with a non-zero size.
        assertTrue(new File(activity.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doneCardView).getVisibility());

        activity.findViewById(R.id.doneCardView).performClick();
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), done.getComponent().getClassName());
        // Done returns to MainActivity with fromNotification set. CLEAR_TOP with SINGLE_TOP reuses
        // an existing MainActivity in the task instead of stacking a new one. The exact flag
        // equality means no other flags are set.
        assertEquals(true, done.getBooleanExtra("fromNotification", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, done.getFlags());
    }
}
