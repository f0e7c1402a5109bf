/*
 * Robolectric tests that drive ExerciseActivity through a session of three exercises, each four
 * seconds long. They advance the main looper's virtual clock so the activity's timers fire without
 * waiting in real time. They check the countdown, pause and resume, the foreground service's
 * notification, skipping, the exercise list sheet, the description dialog, sharing and exiting.
 * Results are read from the views and from the state the activity keeps in the package's shared
 * preferences.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixnonor.crafts.exercise_activity.ExerciseActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;
import com.ixnonor.crafts.exercise_activity.ForegroundService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import asmr.videos.slicing.cutting.relaxing.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    /**
     * Every exercise lasts 4 seconds, runs 1 loop and has an empty video. The titles and
     * descriptions are what the views and the description dialog are checked against.
     */
    static final String EXERCISES = "[{\"title\":\"Warm-up\",\"desc\":\"Loosen up slowly\",\"duration\":4,\"loop\":1,\"video\":\"\"},"
            + "{\"title\":\"Jogging\",\"desc\":\"Light jog\",\"duration\":4,\"loop\":1,\"video\":\"\"},"
            + "{\"title\":\"Cool-down\",\"desc\":\"Breathe\",\"duration\":4,\"loop\":1,\"video\":\"\"}]";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer needs to be told what each sound is
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Granted in every test, so any share can write its screenshot.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds the session intent with the exercise JSON, an image URL, total duration, pack name, a
     * start flag and a loop count. setup() then takes the activity through create, start and
     * resume.
     */
    static ActivityController<ExerciseActivity> start(String imageUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class).putExtra("exercises", EXERCISES)
                .putExtra("imageUrl", imageUrl).putExtra("totalDuration", 120L).putExtra("pack_name", "Walk")
                .putExtra("exerciseStart", true).putExtra("loop", 1);
        return Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
    }

    /** FileProvider keeps the first test's cache folder; each Robolectric test has its own. */
    static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static void idle(long millis) {
        // idleFor moves the virtual clock forward and runs every main-thread task that falls due
        // in that span, in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(ExerciseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionRunsToTheFinishScreenAndTheNextSessionStartsOver() {
        ActivityController<ExerciseActivity> controller = start("");
        ExerciseActivity activity = controller.get();
        // After 5.8 s of virtual time the first exercise is expected to be playing with its full
        // "00:04" shown. One more second later it reads "00:03", so the display ticks once per
        // second.
        idle(3000 + 2700 + 100);
        assertEquals(true, prefs.getBoolean("isPlaying", false));
        assertEquals("00:04", text(activity, R.id.exercise_time_textView));
        idle(1000);
        assertEquals("00:03", text(activity, R.id.exercise_time_textView));

        // Robolectric only records started services, so the test builds ForegroundService itself
        // from the recorded intent and reads its foreground notification.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals("Warm-up", serviceIntent.getStringExtra("walkingName"));
        ForegroundService service = Robolectric.buildService(ForegroundService.class, serviceIntent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Warm-up", notification.extras.getString(Notification.EXTRA_TEXT));

        // Skipping adds the played part to totalWorkoutTime: elapsed = 4 − remaining. With
        // remaining 3, elapsed is 1 and the expected MET sum is 4.3 + 1493 × 2.3 / 24 × 1 / 3600 ≈
        // 4.3397.
        int remaining = prefs.getInt("currentDuration", 0);
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        long elapsed = 4 - remaining;
        assertEquals(elapsed, prefs.getLong("totalWorkoutTime", 0));
        assertEquals(4.3f + 1493f * 2.3f / 24 * elapsed / 3600, prefs.getFloat("metValueSum", 0), 0.001f);
        // After the skip, position 1 is stored and "Jogging" is shown.
        assertEquals(1, prefs.getInt("currentExercisePosition", 0));
        assertEquals("Jogging", text(activity, R.id.currentExerciseTextView));

        // Twenty virtual seconds cover both remaining four-second exercises and whatever runs
        // between them, so the session reaches the finish screen.
        idle(20000);
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("Walk", finish.getStringExtra("pack_name"));
        assertEquals(1, prefs.getInt("dateClicked", 0));
        // The first activity is destroyed before the second starts, so its timers cannot tick into
        // the new session that shares the same preferences.
        controller.pause().stop().destroy();

        // The new session must start again at "Warm-up" and store position 0, even though the
        // previous session left other values in the preferences.
        ExerciseActivity second = start("").get();
        assertEquals("Warm-up", text(second, R.id.currentExerciseTextView));
        idle(3000);
        assertEquals(true, prefs.getBoolean("isPlaying", false));
        assertEquals(0, prefs.getInt("currentExercisePosition", -1));
    }

    @Test
    public void playPauseStopsAndResumesTheCountdown() {
        ExerciseActivity activity = start("").get();
        // The click comes about one second into the first exercise and pauses it.
        idle(3000 + 2700 + 1100);
        activity.findViewById(R.id.playPauseLayout).performClick();
        assertEquals(false, prefs.getBoolean("isPlaying", true));
        String paused = text(activity, R.id.exercise_time_textView);
        idle(2000);
        // The text is unchanged after two more seconds, so the countdown has stopped and is not
        // merely hidden.
        assertEquals(paused, text(activity, R.id.exercise_time_textView));

        activity.findViewById(R.id.playPauseLayout).performClick();
        assertEquals(true, prefs.getBoolean("isPlaying", false));
        idle(1000 + 1100);
        // The comparison works because both "mm:ss" strings are zero-padded to the same width, so
        // text order matches time order. For example, "00:02" sorts before "00:03".
        assertTrue(text(activity, R.id.exercise_time_textView).compareTo(paused) < 0);
    }

    @Test
    public void shareThenPlayRunsASingleCountdown() {
        ExerciseActivity activity = start("").get();
        idle(3000 + 2700 + 1100);
        activity.findViewById(R.id.shareExerciseButton).performClick();
        activity.findViewById(R.id.playPauseLayout).performClick();
        assertEquals(true, prefs.getBoolean("isPlaying", false));
        // the resumed countdown ends the first exercise once; a second one would skip "Jogging"
        idle(1000 + 4000 + 500);
        assertEquals(1, prefs.getInt("currentExercisePosition", 0));
        assertEquals("Jogging", text(activity, R.id.currentExerciseTextView));
    }

    @Test
    public void listSheetJumpsToTheTappedExerciseAndTheDescriptionShows() {
        ExerciseActivity activity = start("").get();
        activity.findViewById(R.id.exerciseListLayout).performClick();
        idle(100);
        // The sheet is the only fragment, so it sits at index 0. The earlier idle lets its show
        // transaction commit.
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rows = sheet.getView().findViewById(R.id.itemsRecyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The third row is created and bound directly, and clicking it runs the adapter's listener
        // for position 2.
        RecyclerView.ViewHolder third = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(third, 2);
        third.itemView.performClick();
        idle(100);
        assertEquals(2, prefs.getInt("currentExercisePosition", 0));
        // 4 is Cool-down's full length, so the jump starts it from the beginning.
        assertEquals(4, prefs.getInt("currentDuration", 0));
        assertEquals("Cool-down", text(activity, R.id.currentExerciseTextView));
        // No fragments remain, which shows the sheet was dismissed.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());

        // The info button's dialog describes the exercise that is now current.
        activity.findViewById(R.id.infoImage).performClick();
        Dialog description = ShadowDialog.getLatestDialog();
        assertEquals("Cool-down", ((TextView) description.findViewById(R.id.workoutName)).getText().toString());
        assertEquals("Breathe", ((TextView) description.findViewById(R.id.workoutDesc)).getText().toString());
    }

    @Test
    public void shareWritesTheImageAndExitAsksFirst() throws Exception {
        // the host installs the manifest's providers; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // Without this, FileProvider could resolve paths in a cache folder left by an earlier
        // test.
        forgetFileProviderRoots();
        // The image URL points at the address StubServer.start() returns, so the share has a real
        // image to load.
        ExerciseActivity activity = start(StubServer.start() + "/images/3f51b5.png").get();
        activity.findViewById(R.id.shareExerciseButton).performClick();
        Intent chooser = null;
        // The loop polls up to 100 rounds. Each real sleep gives Picasso's background threads time
        // to finish, so the whole wait can take up to about 10 s.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            System.gc(); // Picasso holds the share's Target weakly
            idle(100); // Picasso batches its results for 200 ms of the (virtual) clock
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The screenshot is written under my_images in the external cache folder.
        assertTrue(new File(activity.getExternalCacheDir(), "my_images/Image_123.png").exists());

        activity.findViewById(R.id.exitExerciseButton).performClick();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Exiting first asks in an AlertDialog; only the positive button finishes the activity.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
