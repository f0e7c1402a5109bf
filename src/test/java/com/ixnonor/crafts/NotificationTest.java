/*
 * Feeds data-only remote messages built by message() to the app's messaging service and reads back
 * what the notification manager's shadow recorded. setUp grants the notification permission and
 * creates a new service for each test. posted() polls the main looper, because posting can happen
 * after the call returns. The tests cover channel choice and the tap intent, the big picture
 * versus the plain fallback, suppression when there is no link or the preference is off, and what
 * app start creates.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // Granted in every test, so whether a notification appears depends only on the message
        // data and the stored preferences.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Arguments are read in pairs, key then value, so callers must pass an even count; an odd
     * count makes keyValues[i + 1] run past the end.
     */
    private static RemoteMessage message(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    /** Idles the main looper until the notification is posted (image loads finish there). */
    private Notification posted(int id) throws InterruptedException {
        // 100 rounds with 100 ms sleeps give about ten seconds before null is returned, after
        // which the caller's asserts fail.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The id argument matches the "id" data field, so message "41" is looked up as 41.
            Notification notification = shadowOf(manager).getNotification(id);
            if (notification != null) {
                return notification;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void messageWithLinkPostsANotificationThatOpensTheSplash() throws Exception {
        service.onMessageReceived(message("link", "https%3A%2F%2Fexample.org%2Fvideo%3Fid%3D7", "title", "New video", "body", "Soap cutting", "id", "41"));
        Notification notification = posted(41);
        assertEquals("Others", notification.getChannelId());
        assertEquals("New video", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Soap cutting", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the Intent inside the PendingIntent, so its target and extras are
        // checked without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("https://example.org/video?id=7", open.getStringExtra("link"));

        // Same service, a different link and no body, yet a different channel, so the channel is
        // chosen from the message data.
        service.onMessageReceived(message("link", "https://example.org/article/3", "title", "Tip", "id", "42"));
        assertEquals("BeautyTips", posted(42).getChannelId());
    }

    @Test
    public void imageThatLoadsGivesTheBigPictureAndOneThatFailsThePlainNotification() throws Exception {
        // Returns the server's base URL; later calls reuse the same process.
        String server = StubServer.start();
        service.onMessageReceived(message("link", "l", "title", "Picture", "id", "51", "image", server + "/images/4caf50.png?w=100"));
        // A served image makes the service attach EXTRA_PICTURE.
        assertNotNull(posted(51).extras.get(Notification.EXTRA_PICTURE));

        // The stub server does not serve this path, yet the notification is still posted, with the
        // title and no picture.
        service.onMessageReceived(message("link", "l", "title", "Broken", "id", "52", "image", server + "/images/missing.jpg"));
        Notification plain = posted(52);
        assertEquals("Broken", plain.extras.getString(Notification.EXTRA_TITLE));
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void noLinkOrNotificationsOffPostNothingButTheDataIsKept() {
        RemoteMessage noLink = message("title", "No link", "id", "61");
        service.onMessageReceived(noLink);
        // Even with no link the data map's toString is stored under "notifyreceive" in the
        // package-named preferences.
        assertEquals(noLink.getData().toString(), app.getSharedPreferences(app.getPackageName(), 0).getString("notifyreceive", ""));
        // apply() updates the in-memory preferences at once, so the next message already sees
        // notifications off.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("notification", false).apply();
        RemoteMessage off = message("link", "l", "id", "62");
        service.onMessageReceived(off);
        // Runs anything queued on the main looper, so a late post would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Zero covers both messages: the one without a link and the one sent with notifications
        // off.
        assertEquals(0, shadowOf(manager).size());
        // The second message replaced the stored data, so it is kept even though nothing was
        // posted.
        assertEquals(off.getData().toString(), app.getSharedPreferences(app.getPackageName(), 0).getString("notifyreceive", ""));
    }

    @Test
    public void appStartCreatesTheChannelsAndOneTracker() {
        // No test creates these channels; Robolectric runs the application's onCreate before each
        // test.
        assertNotNull(manager.getNotificationChannel("Others"));
        assertNotNull(manager.getNotificationChannel("BeautyTips"));
        AnalyticsApplication application = (AnalyticsApplication) app;
        // The same instance twice shows getTracker builds its tracker once and reuses it.
        assertSame(application.getTracker(), application.getTracker());
    }
}
