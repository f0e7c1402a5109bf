/*
 * Receives push messages, decides whether to show them, and turns their data fields into a system
 * notification. onMessageReceived records the raw data and passes the message to showNotification
 * only when it carries a link, notifications are enabled in preferences and the notification
 * permission is granted. showNotification reads the title, body, link, id and flags. It then
 * either posts a plain notification at once or asks Glide for the image and posts from Glide's
 * callback, using custom layouts and bitmaps reshaped by getRoundedBitmap and getCircleBitmap.
 * Every notification opens SplashScreen with the link and id as extras.
 */
package com.ixnonor.crafts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import asmr.videos.slicing.cutting.relaxing.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Last image Glide delivered. It is written in onResourceReady and read only inside that
     * callback, but it sits on the service instance, so messages handled one after another
     * overwrite it.
     */
    Bitmap iconBitmap = null;

    private void storeToken(String token) {
    }
    /**
     * Center-crops the bitmap to a square and masks it to a circle. For a 300x200 input, the
     * source rect is (50,0)-(250,200), drawn into a 200x200 output with radius 100. Returns null
     * if anything throws.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output ;
        try {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final Bitmap outputimage;
            final Rect srcRect;
            final Rect dstRect;
            final float r;
            // The longer side is trimmed equally on both ends so the crop stays centered; an odd
            // difference drops the extra pixel on the far side.
            if (width > height) {
                outputimage = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
                int left = (width - height) / 2;
                int right = left + height;
                int top = 0;
                int bottom = height;
                srcRect = new Rect(left, top, right, bottom);
                dstRect = new Rect(0, 0, height, height);
                // Integer division, so an odd side such as 201 gives a radius of 100.
                r = height / 2;
            } else {
                outputimage = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                int top = (height - width) / 2;
                int bottom = top + width;
                int left = 0;
                int right = width;
                srcRect = new Rect(left, top, right, bottom);
                dstRect = new Rect(0, 0, width, width);
                r = width / 2;
            }

            Canvas canvas = new Canvas(outputimage);


            final Paint paint = new Paint();
            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(0xff424242);
            // The opaque circle acts as a mask: with SRC_IN, the bitmap drawn next keeps only the
            // pixels that fall on it, and the corners stay transparent.
            canvas.drawCircle(r, r, r, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

            // The input is recycled, so callers must pass a bitmap they no longer need; the
            // callers below pass a fresh copy of iconBitmap.
            bitmap.recycle();
            output =  outputimage;
            return output;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Builds and posts one notification from the message. It posts synchronously when there is no
     * image URL, or asynchronously through Glide when there is one. Afterwards it logs a
     * "notificationShown" analytics event with the saved language, whether or not posting has
     * happened yet.
     */
    private void showNotification(final RemoteMessage remoteMessage) {
        try {
            final Map<String, String> data = remoteMessage.getData();
            Log.e("datanotify",data + " ");
            String title = "";
            String body = "";
            String link = "";
            int notificationID=0;
            // When the message has a notification payload, only its title is used and the body
            // stays empty. Otherwise both come from the data map, and a missing key leaves the
            // empty default.
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
            } else {
                try {

                    title = data.get("title").toString();

                } catch (Exception e) {

                    e.printStackTrace();

                }
                try {

                    body = data.get("body").toString();

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }
            try {

                link = data.get("link").toString();
                // Percent-decodes the link, so "%2F" becomes "/". A missing link stays "" and is
                // still passed to SplashScreen.
                link = URLDecoder.decode(link);

            } catch (Exception e) {

                e.printStackTrace();

            }
            try {

                // A missing or non-numeric "id" leaves 0, which the next check replaces.
                notificationID = Integer.parseInt(data.get("id").toString());

            } catch (Exception e) {

                e.printStackTrace();

            }
            // Ids of zero or below are replaced by a time-based one, so messages without an id
            // don't overwrite each other's notification.
            if (notificationID<=0){
                try {

                    notificationID = generateNotificationId();

                } catch (Exception e) {

                    e.printStackTrace();

                }
            }
            Boolean displayTitle = false;
            try {
                // Only the exact string "1" turns on the title line in the large layout.
                if (data.get("displaytitle") != null) {
                    displayTitle = data.get("displaytitle").toString().equals("1");
                }

            } catch (Exception e) {

                e.printStackTrace();

            }
            String CHANNEL_ID = "Others";
            try {
                // Both channel ids are the ones AnalyticsApplication creates. An empty link falls
                // into "Others".
                if (link.contains("article")) {
                    CHANNEL_ID = "BeautyTips";
                }

            } catch (Exception e) {

                e.printStackTrace();

            }

            Intent mainIntent = new Intent(this, SplashScreen.class);// SplashScreen

            mainIntent.putExtra("link", link);
            mainIntent.putExtra("notifyID", notificationID);

            // Starts SplashScreen in a new task if needed and clears any activities above an
            // existing instance of it.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code is the low 28 bits of the current time, which are never negative
            // and vary per millisecond. Because of that, FLAG_UPDATE_CURRENT does not replace the
            // extras of a pending intent from an earlier notification.
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), mainIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // One-element arrays let the anonymous Glide target below assign these values, which
            // plain captured locals would not allow.
            final NotificationCompat.Builder[] notificationBuilder = new NotificationCompat.Builder[1];

            // Expanded layout. Its title text is set only when displaytitle is "1", and the image
            // is added later in onResourceReady.
            final RemoteViews customView= new RemoteViews(this.getPackageName(), R.layout.notification_large);
            if (displayTitle) {
                customView.setTextViewText(R.id.notification_message, title);
                customView.setViewVisibility(R.id.notification_message, View.VISIBLE);
            }

            final RemoteViews[] smallCustomView = new RemoteViews[1];
            smallCustomView[0] = new RemoteViews(this.getPackageName(), R.layout.notification_small_new);

            smallCustomView[0].setTextViewText(R.id.content_title, title);

            if (!body.equals("")) {
                smallCustomView[0].setTextViewText(R.id.content_text, body);
            }

            // Effectively final copies so the anonymous target can capture the values parsed
            // above.
            String finalTitle = title;
            String finalBody = body;
            int finalNotificationID = notificationID;
            String finalChannelId = CHANNEL_ID;
            try {
                if (data.get("image") != null) {
                    String urlToLoad = data.get("image").toString();
                    // Drops the query string before loading, so "img.jpg?size=2" loads as
                    // "img.jpg".
                    if(urlToLoad.contains("?")) {
                        String[] strURL = urlToLoad.split("\\?");
                        if (strURL.length > 0 && strURL[0] != null) {
                            urlToLoad = strURL[0];
                        }
                    }
                    Log.e("datanotify",urlToLoad + " ");

                    if (urlToLoad != null && !urlToLoad.equals("")) {
                        // Glide loads in the background, so showNotification returns before the
                        // notification is posted. Exactly one of onResourceReady or onLoadFailed
                        // later posts it.
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(urlToLoad)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            Log.e("datanotify","onResourceReady ");
                                            iconBitmap = resource;
                                            try {
                                                Log.e("datanotify", "after loading ");
                                                if (iconBitmap != null) {
                                                    // Puts the downloaded image into the expanded
                                                    // layout; a null image hides that view instead.
                                                    customView.setImageViewBitmap(R.id.notification_img, iconBitmap);
                                                } else {
                                                    customView.setViewVisibility(R.id.notification_img, View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                iconBitmap.copy(iconBitmap.getConfig(), true);
                                                if (iconBitmap != null) {
                                                    // Rebuilds the collapsed layout from scratch, and
                                                    // here the body view is also made visible when there
                                                    // is a body.
                                                    smallCustomView[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                                    smallCustomView[0].setTextViewText(R.id.content_title, finalTitle);

                                                    if (!finalBody.equals("")) {
                                                        smallCustomView[0].setTextViewText(R.id.content_text, finalBody);
                                                        smallCustomView[0].setViewVisibility(R.id.content_text, View.VISIBLE);
                                                    }
                                                } else {
                                                    Log.d("datanotify", "getCircleBitmap is null");

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Without an image, this falls back to the plain
                                            // notification with the launcher icon.
                                            if (iconBitmap == null) {
                                                Log.d("datanotify", "3");
                                                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                                notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                        .setSmallIcon(R.drawable.notifications_icon)
                                                        .setContentTitle(finalTitle)
                                                        .setContentText(finalBody).setLargeIcon(largeIcon)
                                                        .setAutoCancel(true)
                                                        .setSound(defaultSoundUri)
                                                        .setContentIntent(notifyPendingIntent);
                                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                                notificationManager.notify(finalNotificationID, notificationBuilder[0].build());

                                            } else {
                                                try {
                                                    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                                    // The rich notification shows the custom collapsed
                                                    // and expanded layouts, with a rounded copy of the
                                                    // image as the big picture. getRoundedBitmap
                                                    // recycles what it gets, so it is given a copy and
                                                    // iconBitmap stays usable.
                                                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(finalTitle)
                                                            .setContentText(finalBody)
                                                            .setLargeIcon(largeIcon)
                                                            .setStyle(new NotificationCompat.BigPictureStyle()
                                                                    .bigPicture(getRoundedBitmap(iconBitmap.copy(iconBitmap.getConfig(), true), 56)))
                                                            .setCustomContentView(smallCustomView[0])
                                                            .setCustomBigContentView(customView)
                                                            .setAutoCancel(true)
                                                            .setSound(defaultSoundUri)
                                                            .setContentIntent(notifyPendingIntent);
                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    // Build the notification and issues it with notification manager

                                                    notificationManager.notify(finalNotificationID, notificationBuilder[0].build());

                                                } catch (Exception e) {
                                                    // If building or posting the rich version throws,
                                                    // this retries without the custom layouts, using the
                                                    // image cropped to a circle as the large icon.
                                                    Log.d("datanotify", "2: " + e.getMessage());

                                                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(finalTitle)
                                                            .setContentText(finalBody).setLargeIcon(getCircleBitmap(iconBitmap.copy(iconBitmap.getConfig(), true)))
                                                            .setStyle(new NotificationCompat.BigPictureStyle()
                                                                    .bigPicture(getRoundedBitmap(iconBitmap.copy(iconBitmap.getConfig(), true), 56)))
                                                            .setAutoCancel(true)
                                                            .setSound(defaultSoundUri)
                                                            .setContentIntent(notifyPendingIntent);
                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    // Build the notification and issues it with notification manager

                                                    notificationManager.notify(finalNotificationID, notificationBuilder[0].build());

                                                }

                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }

                                    // Glide calls this when the image fails to load: it posts the
                                    // plain notification with the launcher icon and no image.
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        try {
                                            Log.d("datanotify",  "on load failed normal notifiation");
                                            Bitmap largeIcon= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                            notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(finalTitle)
                                                    .setContentText(finalBody).setLargeIcon(largeIcon)
                                                    .setAutoCancel(true)
                                                    .setSound(defaultSoundUri)
                                                    .setContentIntent(notifyPendingIntent);
                                            NotificationManager notificationManager =
                                                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                            // Build the notification and issues it with notification manager

                                            notificationManager.notify(finalNotificationID,notificationBuilder[0].build());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }else{
                        // A blank image URL after stripping posts the plain notification right
                        // away.
                        Log.d("datanotify",  "4");
                        Bitmap largeIcon= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                        notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_ID)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(finalTitle)
                                .setContentText(finalBody).setLargeIcon(largeIcon)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(notifyPendingIntent);
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // Build the notification and issues it with notification manager

                        notificationManager.notify(notificationID,notificationBuilder[0].build());
                    }
                } else {
                    // No "image" key in the data: plain notification with the launcher icon.
                    Log.d("datanotify",  "5");
                    Bitmap largeIcon= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(finalTitle)
                            .setContentText(finalBody).setLargeIcon(largeIcon)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(notifyPendingIntent);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Build the notification and issues it with notification manager

                    notificationManager.notify(notificationID,notificationBuilder[0].build());
                }


            } catch (Exception e) {
                // Any exception raised synchronously while preparing the image path ends here. The
                // plain notification is posted with the original title and body, so a bad image
                // field still yields a notification.
                try {
                    Log.d("datanotify",  "6");
                    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                    notificationBuilder[0] = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(body).setLargeIcon(largeIcon)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(notifyPendingIntent);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Build the notification and issues it with notification manager
                    notificationManager.notify(notificationID, notificationBuilder[0].build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }

            try {
                Bundle bundle1 = new Bundle();
                SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // The event carries the saved language code, which defaults to "en".
                String language=settings.getString("languageset", "en");
                bundle1.putString("language",language);
                FirebaseAnalytics.getInstance(this).logEvent("notificationShown", bundle1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            // Notifications count as enabled unless the preference says otherwise, including when
            // reading it fails.
            boolean enablenotify = true;
            try {
                SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                enablenotify = settings.getBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // Stores the raw data map's string form under "notifyreceive" for every message,
                // shown or not.
                settings.edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Messages without a "link" key are recorded but never displayed.
            if (data.containsKey("link") && enablenotify) {
                // No notification is posted unless POST_NOTIFICATIONS is granted and the
                // "notification" preference, which defaults to true, is on.
                int permissionState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS);
                if (permissionState == PackageManager.PERMISSION_GRANTED &&
                        (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getBoolean("notification", true)) {
                    showNotification(remoteMessage);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onNewToken(String token) {
        try {
            // Logs the refreshed registration token and passes it to storeToken.
            Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
            storeToken(token);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Formats the current day of month and time as digits and parses them as an int. The 5th at
     * 14:30:07 gives "05143007", which becomes 5143007. The largest value, 31235959, fits in an
     * int, and the result is 0 only if formatting or parsing fails.
     */
    public int generateNotificationId(){
        int notificationID = 0;
        try {
            Date date = new Date();
            SimpleDateFormat spf = new SimpleDateFormat("ddHHmmss",Locale.US);
            String newDateString = spf.format(date);
            notificationID = Integer.parseInt(newDateString);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  notificationID;
    }
    /**
     * Copies the bitmap into a new one of the same size, keeping only a rounded rectangle with
     * corner radius round. For a 600x400 input, the kept area is (0,72)-(588,328), and everything
     * outside it is transparent. Returns null if anything throws.
     */
    public Bitmap getRoundedBitmap(Bitmap bitmap,int round) {
        Bitmap output ;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 72, bitmap.getWidth()-12, bitmap.getHeight()-72);
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, round, round, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The same rect is used as both source and destination, so the kept pixels stay in
            // place without scaling; SRC_IN clips them to the rounded shape drawn before.
            canvas.drawBitmap(bitmap, rect, rect, paint);
            // The input is recycled, so callers pass a copy rather than a bitmap they still use.
            bitmap.recycle();
            return output;
        }catch (Exception e){

        }
        return null;

    }
}
