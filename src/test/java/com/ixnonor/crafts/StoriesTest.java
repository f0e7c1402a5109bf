/*
 * Opens StoriesActivity with a highlight id in the "dietData" extra and follows the pages it loads
 * from the stub server, which setUp starts before every test. awaitLoad waits for the progress bar
 * to go away; then skip and reverse clicks, and simulated time on the main looper, move between
 * pages. The tests cover a normal highlight, pages without a title, an unknown id, and the
 * no-connection dialog's retry.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonor.crafts.fragment.newTracking.StoriesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import asmr.videos.slicing.cutting.relaxing.R;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private StoriesActivity open(String id) {
        return Robolectric.buildActivity(StoriesActivity.class, new Intent(app, StoriesActivity.class).putExtra("dietData", id)).setup().get();
    }

    /** Lets the highlight arrive from the server (the answer is handed to the main looper). */
    private static void awaitLoad(StoriesActivity stories) throws InterruptedException {
        // Up to 100 polls 50 ms apart; it returns silently if the bar is still visible, leaving
        // the later asserts to fail.
        for (int i = 0; i < 100 && stories.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String title(StoriesActivity stories) {
        return ((TextView) stories.findViewById(R.id.tvStories)).getText().toString();
    }

    @Test
    public void highlightIsShownPageByPageAcrossItsStories() throws Exception {
        StoriesActivity stories = open("walk101");
        awaitLoad(stories);
        assertEquals("Why walk every day", title(stories));
        assertEquals("Thirty minutes a day", ((TextView) stories.findViewById(R.id.tvStories2)).getText().toString());
        assertEquals(Color.parseColor("#FFF3E0"), ((ColorDrawable) stories.findViewById(R.id.parent).getBackground()).getColor());
        // For this highlight the stories container holds five child views.
        assertEquals(5, ((ViewGroup) stories.findViewById(R.id.stories)).getChildCount());

        stories.findViewById(R.id.skip).performClick();
        assertEquals("Start slowly", title(stories));
        // Reverse goes back one page, to the title shown before skip.
        stories.findViewById(R.id.reverse).performClick();
        assertEquals("Why walk every day", title(stories));

        // idleFor advances the looper's clock, so 10.1 s of simulated time moves on without any
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10100));
        assertEquals("Warm up first", title(stories));
        assertEquals("Then speed up", ((TextView) stories.findViewById(R.id.tvStories3)).getText().toString());
        // Another 15.1 s runs past the last page, and the activity finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15100));
        assertTrue(stories.isFinishing());
    }

    @Test
    public void pagesWithoutTextKeepTheirPlace() throws Exception {
        StoriesActivity stories = open("pause202");
        awaitLoad(stories);
        // A page without a title shows a single space rather than an empty string, both when
        // opened and after a skip.
        assertEquals(" ", title(stories));
        stories.findViewById(R.id.skip).performClick();
        assertEquals(" ", title(stories));
        assertEquals("Breathe out slowly", ((TextView) stories.findViewById(R.id.tvStories2)).getText().toString());
        stories.findViewById(R.id.skip).performClick();
        // A third page with a title follows the two untitled ones in order.
        assertEquals("Stand up", title(stories));
    }

    @Test
    public void unknownHighlightShowsNoPages() throws Exception {
        StoriesActivity stories = open("nothing");
        awaitLoad(stories);
        // the server answers 404: the activity drops the bar and shows nothing, without crashing
        assertEquals("", title(stories));
        // After a 404 the container stays empty and the activity stays open.
        assertEquals(0, ((ViewGroup) stories.findViewById(R.id.stories)).getChildCount());
        assertEquals(false, stories.isFinishing());
    }

    @Test
    public void withoutNetworkTheDialogRetries() throws Exception {
        // Clearing the networks and the active network info makes the activity see no connection,
        // so it shows the dialog instead of loading.
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StoriesActivity stories = open("walk101");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // The positive button retries, and the highlight then loads as in the first test.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitLoad(stories);
        assertEquals("Why walk every day", title(stories));
    }
}
