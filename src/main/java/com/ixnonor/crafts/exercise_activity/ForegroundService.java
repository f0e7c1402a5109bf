/*
 * Started service that moves itself to the foreground with a notification whose text is the
 * "walkingName" extra and whose title is the stored categoryName. onStartCommand passes each
 * non-blank name to showForegroundNotification, which builds the channel and the notification and
 * calls startForeground. Tapping the notification reopens ExerciseActivity. The preferences are
 * loaded in onCreate, which runs before any onStartCommand.
 */
package com.ixnonor.crafts.exercise_activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import asmr.videos.slicing.cutting.relaxing.R;

public class ForegroundService extends Service {

    SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        super.onCreate();
    }

    /**
     * Every call reuses notification id 1 and channel "102", so a later message replaces the
     * earlier one rather than adding a second notification. The channel is created and
     * startForeground is called only on Android O and later.
     */
    private void showForegroundNotification(Context context, String notifyMessage) {
        try {

            String notifyTitle = prefs.getString("categoryName", "Your Plan");
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            int notifyId = 1;
            String channelId = "102";
            Intent notificationIntent = new Intent(context, ExerciseActivity.class);
            Log.d("walkingservice", "started : " + notifyMessage);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes later calls update the same
            // PendingIntent rather than add another.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = "Notification";
                String description = "Game Notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Creating a channel whose id already exists keeps its existing importance and
                // vibration settings; only the name and description are updated.
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setVibrationPattern(new long[]{200});
                mChannel.enableVibration(false);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)

                            .setSmallIcon(R.drawable.workout_notify)
                            .setContentTitle(notifyTitle)
                            .setContentText(notifyMessage)
                            .setSound(alarmSound)

                            .setContentIntent(contentIntent);
                    Notification notification = notificationBuilder.build();
                    // Failures here are caught and logged by the enclosing try, so the service
                    // keeps running without a notification.
                    startForeground(notifyId, notification);
                }
            }
        } catch (Exception e) {
            Log.d("Tokenmessage", "error : " + e.getMessage());
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String inputTitle = intent.getStringExtra("walkingName");

        Log.d("walkingprogress","started inputTitle : "+inputTitle);
        // Null, empty or whitespace-only names post nothing.
        if (inputTitle != null) {
            if (!inputTitle.trim().equals("")) {
                showForegroundNotification(this, inputTitle);

            }
        }


        // If the process is killed, the system does not restart the service until another start
        // request arrives.
        return START_NOT_STICKY;
    }
}
