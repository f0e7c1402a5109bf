/*
 * Fills and submits SignupActivity's form through submit(), then checks either the JSON the stub
 * feeds server logged, read by lastRequest(), or what the screen shows. The post runs in the
 * background, so awaitFinish and the retry loop alternate short sleeps with idling the main looper
 * until the activity finishes or the button comes back. StubServer.start() must run before
 * submitting, so that "feeds.url" points at the local server.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnonor.crafts.activity.SignupActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import asmr.videos.slicing.cutting.relaxing.R;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    private static SignupActivity submit(String email, String userName, boolean newsletter) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.input_email)).setText(email);
        ((EditText) signup.findViewById(R.id.user_name)).setText(userName);
        ((CheckBox) signup.findViewById(R.id.checkbox_verify)).setChecked(newsletter);
        // One click both validates the form and, when it is valid, sends the post.
        signup.findViewById(R.id.btn_signup).performClick();
        return signup;
    }

    private static void awaitFinish(SignupActivity signup) throws InterruptedException {
        // Up to about ten seconds; the sleep lets the background post finish, and idling runs the
        // result handed back to the main looper.
        for (int i = 0; i < 100 && !signup.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(signup.isFinishing());
    }

    private static JSONObject lastRequest() throws Exception {
        JSONArray kept = new JSONArray(StubServer.requests());
        // The latest post is the last element; an empty log would throw here.
        return kept.getJSONObject(kept.length() - 1);
    }

    @Test
    public void validFormIsPostedAndTheScreenCloses() throws Exception {
        StubServer.start();
        SignupActivity ticked = submit("ann@example.org", "Soap carving", true);
        // The button is disabled while the post is in flight, so a second tap cannot send twice.
        assertEquals(false, ticked.findViewById(R.id.btn_signup).isEnabled());
        awaitFinish(ticked);
        JSONObject request = lastRequest();
        assertEquals("default", request.getString("bolton"));
        JSONObject fields = request.getJSONObject("fields");
        assertEquals("signup", fields.getString("action"));
        assertEquals("ann@example.org", fields.getString("email"));
        assertEquals("Soap carving", fields.getString("categoryRequest"));
        // A ticked checkbox is sent as "1"; the second submit shows an unticked one sent as "0".
        assertEquals("1", fields.getString("newsletter"));
        assertEquals("asmr.videos.slicing.cutting.relaxing", fields.getString("appname"));

        awaitFinish(submit("bob@example.org", "Sand", false));
        assertEquals("0", lastRequest().getJSONObject("fields").getString("newsletter"));
    }

    @Test
    public void invalidFormShowsErrorsAndSendsNothing() throws Exception {
        StubServer.start();
        // The server runs once per JVM and keeps posts from other tests, so only the change in
        // count is compared.
        int before = new JSONArray(StubServer.requests()).length();
        // A name of spaces only counts as empty.
        SignupActivity signup = submit("not an email", "   ", true);
        assertEquals("enter a valid email address", ((EditText) signup.findViewById(R.id.input_email)).getError().toString());
        assertEquals("Cannot be empty", ((EditText) signup.findViewById(R.id.user_name)).getError().toString());
        assertTrue(signup.findViewById(R.id.btn_signup).isEnabled());

        ((EditText) signup.findViewById(R.id.input_email)).setText("ann@example.org");
        // Only the email is corrected, so its error clears but the empty name still blocks
        // sending.
        signup.findViewById(R.id.btn_signup).performClick();
        assertNull(((EditText) signup.findViewById(R.id.input_email)).getError());
        // Gives a stray post time to reach the server before the count is compared.
        Thread.sleep(300);
        assertEquals(before, new JSONArray(StubServer.requests()).length());
        assertEquals(false, signup.isFinishing());
    }

    @Test
    public void unreachableServerKeepsTheFormOpenToRetry() throws Exception {
        // Saved so it can be put back, because the other tests rely on the value StubServer set.
        String url = System.getProperty("feeds.url");
        // The test expects the post to this address to fail.
        System.setProperty("feeds.url", "http://127.0.0.1:9/otherapps/videoFeeds/makeup_json.php");
        try {
            SignupActivity signup = submit("ann@example.org", "Soap", true);
            for (int i = 0; i < 100 && !signup.findViewById(R.id.btn_signup).isEnabled(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // After a failure the button is enabled again, the toast reads "Login failed", and the
            // typed email stays for a retry.
            assertTrue(signup.findViewById(R.id.btn_signup).isEnabled());
            assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
            assertEquals(false, signup.isFinishing());
            assertEquals("ann@example.org", ((EditText) signup.findViewById(R.id.input_email)).getText().toString());
        } finally {
            // Restores the earlier value only when there was one.
            if (url != null) {
                System.setProperty("feeds.url", url);
            }
        }
    }
}
