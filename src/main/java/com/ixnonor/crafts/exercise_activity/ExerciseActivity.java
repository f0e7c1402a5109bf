package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import asmr.videos.slicing.cutting.relaxing.R;
import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StoriesProgressView.StoriesListener, but onNext, onPrev and onComplete are empty, so
 * the segmented bar only displays progress. Moving between exercises is done by exerciseTimer's
 * onFinish and by NextExercise.
 */
public class ExerciseActivity extends AppCompatActivity implements StoriesProgressView.StoriesListener{


    /**
     * Parsed from the "exercises" intent extra in onCreate and indexed by the stored position from
     * then on; no other method reassigns it.
     */
    private List<workout.Exercise> exercises = null ;
    private int loop = 0 ;
    /**
     * Comes from the "imageUrl" extra. Glide shows it as the header when it is non-empty, and
     * Picasso downloads it again when sharing.
     */
    private String imageUrl = "" ;
  TextView currentExerciseTextView ;
  /**
   * Fallback for reads of "currentExercisePosition". It is updated only in onCreate and when
   * advancing, so between those points the stored value is the one that counts.
   */
  int currentPosition = 0 ;
  TextToSpeech tts;
  /**
   * languageCodes and locales are parallel. onInit finds the device language's index here and uses
   * the locale at the same index, so "de" at index 1 selects Locale.GERMAN; a language missing
   * from this list falls back to Locale.UK.
   */
  String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
  Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
  LinearLayout nextExerciseLayout, exerciseListLayout ;
  SharedPreferences prefs ;
  /**
   * Full length in seconds of the exercise being set up, while the "currentDuration" preference
   * holds the seconds still left; most reads prefer the preference.
   */
  int currentDuration = 0 ;
  TextView exerciseTimeTextView ;
 /**
  * delayTimer spans the announcement before a countdown, and exerciseTimer is the per-second
  * countdown itself. setupExercise and startCountdown each create a new one, and pause, skip and
  * onDestroy cancel both so an old timer does not keep running.
  */
 public CountDownTimer exerciseTimer ;
 public CountDownTimer delayTimer ;
 ImageView packImageView ;
 // Picasso holds its Target weakly: this field keeps the share's target until the image arrives.
 Target shareTarget ;
 TextView packTextView ;
 TextView nextExerciseTextView ;
 TextView nextTextView ;
 TextView timeLeftMin ;
 TextView timeLeftText ;
 /**
  * Records whether startExerciseService was called more recently than stopExerciseService. Both
  * methods flip it before the platform call, and callers check it before stopping.
  */
 boolean serviceRunning = false ;
 StoriesProgressView storiesView ;
 CircularSeekBar circularSeekBar ;
 ImageView playPauseImageView ;
 RelativeLayout playPauseLayout ;
 String packName= "";
 /**
  * Replaced by startCountdown for each countdown, which first releases the previous player; it
  * plays once when 60 s remain.
  */
 MediaPlayer oneMinuteLeftPlayer ;
  /**
   * Seconds left in the whole session, taken from the "totalDuration" extra. Each finished or
   * skipped exercise subtracts its full duration, and timeLeftText shows it in whole minutes while
   * it is 60 or more.
   */
  Long totalDuration = 0L;
 /**
  * startMediaPlayer holds the greeting picked at random in onCreate and is stopped in onStop.
  * nextWorkoutPlayer is the announcement clip, which playNextWorkoutAudio replaces each time.
  */
 MediaPlayer startMediaPlayer, nextWorkoutPlayer ;
  /**
   * Parallel to metValues, with 75 entries in each. An exercise's title is looked up here by
   * exact, case-sensitive match, and the index found selects its value there. indexOf returns the
   * first match, so a title listed twice, such as "Moderate walking" at 2 and 4, uses the earlier
   * index; a title not listed uses defaultMetValue.
   */
  String[] exerciseNames= {"Warm-up", "Walking with deep breathing", "Moderate walking", "Cool-down", "Moderate walking",
          "Fast walking", "Brisk walking", "Warm-up", "Walk at an easy pace", "Quick strolls",
          "Walk and breath deep", "Jogging", "Walking", "Quick stroll", "Walking lunges", "Break", "Cool-down",
          "Easy warm-ups", "Moderate warm-ups", "Easy walking", "Speed walking", "Full body stretching",
          "Easy warm-up", "Moderate warm-up", "Incline walking", "Incline walk - level up",
          "Incline walk - level down", "Brisk walk", "Slow to easy pace", "Cool down", "Brisk Walking",
          "High intensity walking", "Easy strolls", "Plank", "Push-up", "Fast Walking",
          "Walking with deep breath", "Uphill walking", "Downhill walking", "Steady walking", "Forward lunges",
          "Incline walk", "Walk at comfortable pace", "Push-ups", "Endurance walking", "Recovery walk",
          "Slow paced walking", "Walking and breath deep", "Quick walking", "High intensity walk and breath deep",
          "Steady walk", "Quick walk", "Quick walk and breath deep", "Full body strectching", "Fast Walking",
          "Moderate Walking", "Warm- up", "Easy stroll", "Walking Lunges", "Cool- down", "Planks", "Stroll",
          "Easy paced walking", "Squats", "Warm up", "Moderate walk", "Air squats", "Knee push ups", "Speed walk",
          "March in place", "Jog in place", "Jumping jacks", "High knees", "Butt kicks", "Mountain climber"};
  /**
   * Each credit adds weightConstant * value / 24 * seconds / 3600, evaluated left to right in
   * float. With 1493, 3.5 and 600 s: 5225.5 / 24 = 217.73, times 600 = 130637.5, divided by 3600 =
   * about 36.29.
   */
  float[] metValues = {2.3F, 3.5F, 3.5F, 1.0F, 3.5F, 9.5F, 4.3F, 2.3F, 2.8F, 2.0F, 3.5F, 7.0F, 2.9F, 2.0F, 3.8F, 1.0F,
          1.0F, 2.3F, 3.8F, 3.0F, 8.3F, 4.0F, 2.3F, 3.8F, 5.3F, 5.3F, 3.3F, 4.3F, 2.5F, 1.0F, 4.3F, 4.0F, 2.0F,
          3.0F, 8.0F, 9.5F, 3.5F, 5.3F, 3.3F, 3.0F, 3.8F, 5.3F, 2.0F, 8.0F, 8.0F, 6.0F, 2.0F, 3.5F, 7.0F, 8.3F,
          3.0F, 7.0F, 7.0F, 4.0F, 7.0F, 3.5F, 2.3F, 2.0F, 3.8F, 1.0F, 3.0F, 2.0F, 2.5F, 5.0F, 2.3F, 3.5F, 8.0F,
          6.0F, 6.5F, 4.5F, 8.0F, 8.0F, 6.5F, 3.8F, 8.0F};
 /**
  * Also the starting value of "metValueSum" when none is saved yet, so the first credit is added
  * on top of 4.3.
  */
 float defaultMetValue = 4.3f;
 /**
  * 1493 by default; onCreate changes it to 1662 when the "gender" preference is "man".
  */
 float weightConstant=1493f;

    /**
     * Builds an asset path from the exercise title and plays it once. Everything but ASCII letters
     * is removed, so the caller's lowercased "walking lunges" becomes
     * "nextworkout/walkinglunges.wav". The title "break" instead gets a random suffix from 1 to
     * 12, for example "nextworkout/break7.wav". A title with no matching asset makes openFd throw;
     * the exception is caught and logged, and the exercise starts without a clip.
     */
    public void playNextWorkoutAudio(String workoutName) {
        try {
            Log.d("workoutname", workoutName);
            workoutName = workoutName.replaceAll("[^a-zA-Z]+", "");
            if(workoutName.equals("break")){
                Random random = new Random();
                int num = random.nextInt(12) + 1;

                workoutName = "nextworkout/" + workoutName + num + ".wav";
            }else{
                workoutName = "nextworkout/" + workoutName + ".wav";

            }
            Log.d("workoutname", "name: " + workoutName);
            // Stopping and releasing the previous player first keeps a single announcement playing
            // and frees its native resources before a new player is made.
            if (nextWorkoutPlayer != null && nextWorkoutPlayer.isPlaying()) {
                nextWorkoutPlayer.stop();
            }
            if (nextWorkoutPlayer != null) {
                nextWorkoutPlayer.release();
            }

            nextWorkoutPlayer = new MediaPlayer();
            AssetFileDescriptor afd = getAssets().openFd(workoutName);
            nextWorkoutPlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            // The descriptor may be closed as soon as setDataSource returns, because the player
            // keeps its own reference.
            afd.close();
            // prepare is synchronous, so the short clip loads on the calling thread before start
            // runs.
            nextWorkoutPlayer.prepare();
            nextWorkoutPlayer.start();
        } catch (Exception e) {
            Log.d("workoutname", "error: " + e.getMessage());
            e.printStackTrace();
        }
    }

  /**
   * Shows the title and description of the exercise at the stored position in a cancelable dialog
   * with no title bar and a close icon. With zero or one exercise it returns at once, so
   * single-exercise sessions never show it.
   */
  public void showDescriptionDialog() {
      try{
          if(exercises == null || exercises.size() <=1){
              return;
          }
          final Dialog dialog = new Dialog(this);
          try{
              // requestWindowFeature has to be applied before setContentView adds the content,
              // which is why these window calls come first.
              dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
              dialog.setCancelable(true);
              dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          }catch (Exception e){
              e.printStackTrace();
          }
          dialog.setContentView(R.layout.descriptiondialog);
          TextView workoutName = dialog.findViewById(R.id.workoutName);
          TextView workoutDesc = dialog.findViewById(R.id.workoutDesc);
          ImageView closeDesc = dialog.findViewById(R.id.closeDesc);

          closeDesc.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dialog.dismiss();
              }
          });
          // The position is read from preferences, with the field used only as a fallback, so the
          // dialog matches the countdown even after a resume.
          workoutName.setText(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getTitle());
          workoutDesc.setText(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc());

          dialog.show();

      }catch (Resources.NotFoundException e){
          e.printStackTrace();
      }

    }
   /**
    * Marks the service as running, both in the "exerciseService" preference and in the field, then
    * starts ForegroundService with the current exercise's title in the "walkingName" extra.
    * startCountdown calls this for every countdown, so the service receives the title being timed.
    */
   public void startExerciseService(){
        try{
            prefs.edit().putBoolean("exerciseService", true).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
      try{
          serviceRunning = true ;
          Intent serviceIntent = new Intent(this, ForegroundService.class);
          serviceIntent.putExtra("walkingName",exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
          ContextCompat.startForegroundService(this, serviceIntent);
      }catch (Exception e){
          e.printStackTrace();
      }

   }
   /**
    * Counterpart of startExerciseService: clears the preference and the field, then stops the
    * service. Each step has its own catch, so a failed preference write still stops the service.
    */
   public void stopExerciseService(){
       try{
           prefs.edit().putBoolean("exerciseService", false).apply();
       }catch (Exception e){
           e.printStackTrace();
       }
       try{
           serviceRunning = false ;
           stopService(new Intent(this,ForegroundService.class));
       }catch (Exception e){
           e.printStackTrace();
       }
    }

   /**
    * Skip button handler. It stops the service and both timers, credits the seconds already done
    * on the current exercise, then either finishes the session or moves to the next exercise and
    * announces it. Elapsed time is the full duration minus the saved "currentDuration": skipping a
    * 300 s exercise with 180 s left credits 120 s, and skipping before its countdown starts
    * credits 0, because the saved value still equals the full duration.
    */
   public void NextExercise(View view) {
       try {
           if(serviceRunning){
               stopExerciseService();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       try {
           if(exerciseTimer !=null){
               exerciseTimer.cancel();
           }
           if(delayTimer !=null){
               delayTimer.cancel();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       try {
           // On the last exercise there is nothing to advance to, so after crediting the session
           // ends through onWorkoutFinished.
           if(prefs.getInt("currentExercisePosition", currentPosition) == exercises.size()-1){
               // Totals are kept only in an English locale; other locales go straight to finishing
               // or advancing.
               if (Locale.getDefault().getLanguage().equals("en")) {
                   int index = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());

                   float metValueSum = prefs.getFloat("metValueSum", defaultMetValue);
                   long durationInSeconds = exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration);
                   // Only a positive elapsed time adds to metValueSum. The totalWorkoutTime update
                   // below runs either way and adds the difference as it stands, which is 0 for an
                   // untouched exercise.
                   if(durationInSeconds >0){
                       // Access the MET value based on the index
                       float metValue;
                       if (index >= 0 && index < metValues.length) {
                           metValue = metValues[index];
                           // For "Warm-up" (index 0, value 2.3) with 1493 and 120 s elapsed: 1493
                           // * 2.3 = 3433.9, divided by 24 = 143.08, times 120 = 17169.5, divided
                           // by 3600 = about 4.77 added.
                           metValueSum = metValueSum + weightConstant * metValue / 24 * durationInSeconds / 3600;
                       } else {
                            metValueSum = metValueSum + weightConstant * defaultMetValue / 24 * durationInSeconds / 3600;
                       }

                       prefs.edit().putFloat("metValueSum", metValueSum).apply();
                   }
                   long updatedTotalWorkoutTime = prefs.getLong("totalWorkoutTime", 0) + durationInSeconds;
                   prefs.edit().putLong("totalWorkoutTime", updatedTotalWorkoutTime).apply();

               }
               onWorkoutFinished();
           }else{
               if (Locale.getDefault().getLanguage().equals("en")){
                   try {
                       int index = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());

                       long durationInSeconds = exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration);
                       float metValueSum = prefs.getFloat("metValueSum", defaultMetValue);
                       if(durationInSeconds > 0) {
                           // Access the MET value based on the index
                           float metValue;
                           if (index >= 0 && index < metValues.length) {
                               metValue = metValues[index];
                               metValueSum = metValueSum + weightConstant * metValue / 24 * durationInSeconds / 3600;
                           } else {
                               metValueSum = metValueSum + weightConstant * defaultMetValue / 24 * durationInSeconds / 3600;
                           }
                           prefs.edit().putFloat("metValueSum", metValueSum).apply();
                       }
                       long updatedTotalWorkoutTime = prefs.getLong("totalWorkoutTime", 0) + durationInSeconds;
                       prefs.edit().putLong("totalWorkoutTime", updatedTotalWorkoutTime).apply();
                       // The session total drops by the exercise's full duration, whatever was
                       // actually done. The minutes text is rewritten only while 60 s or more
                       // remain, so 150 shows "2".
                       totalDuration = totalDuration- exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration();
                       if (totalDuration >= 60) {
                           timeLeftText.setText(totalDuration / 60 + "");
                       }
                       // Sessions opened from the bottom sheet keep the remaining-time label
                       // hidden.
                       if (prefs.getBoolean("fromBottomSheet", false)) {
                           timeLeftText.setVisibility(View.INVISIBLE);
                           timeLeftMin.setVisibility(View.INVISIBLE);
                       }

                   }catch (Exception e) {
                       e.printStackTrace();
                   }

               }

               // The new position is computed from the stored one and written back.
               // "currentDuration" is then reset to the new exercise's full length, so
               // setupExercise treats it as a fresh start and announces it instead of saying
               // "continue".
               currentPosition = prefs.getInt("currentExercisePosition", currentPosition) ;
                ++currentPosition;
                prefs.edit().putInt("currentExercisePosition", currentPosition).apply();
                prefs.edit().putInt("currentDuration", (int) exercises.get(currentPosition).getDuration()).apply();
                currentDuration = (int) exercises.get(currentPosition).getDuration();
                // setupExercise shows the new exercise and runs the announcement delay before its
                // countdown. isPlaying is set true afterwards, so skipping leaves the session
                // playing even if it was paused.
                setupExercise();
               prefs.edit().putBoolean("isPlaying", true).apply();

               playPauseImageView.setImageResource(R.drawable.ic_pause_black);
           }

       } catch (Exception e) {
           e.printStackTrace();
       }
   }


    /**
     * Opens the device's default music app through a main selector intent. If no such app exists,
     * startActivity throws and the exception is caught and logged.
     */
    public void OpenMusic(View view) {
        try{

            Intent intent = Intent.makeMainSelectorActivity(
                    Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_MUSIC);
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onNext() {

    }

    /**
     * Opens ExerciseListBottomSheet, passing this activity to its constructor.
     */
    public void exerciseList(View view) {
try{

    Intent intentNext;
    intentNext = new Intent(this, ExerciseListBottomSheet.class);
    intentNext.putExtra("exercises", workout.Exercise.Companion.toJson(exercises));
    intentNext.putExtra("loop", loop);
    ExerciseListBottomSheet bottomSheetDialog = new ExerciseListBottomSheet(this);
    bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());

}catch (Exception e){
    e.printStackTrace();
}
    }

    /**
     * Goes through onBackPressed, so the exit button and the back key share the same confirmation
     * dialog.
     */
    public void exitExercise(View view) {
       onBackPressed();
    }

    @Override
    public void onPrev() {
    }





    @Override
    public void onComplete() {

    }



    /**
     * Asks for confirmation before leaving. The dialog cannot be cancelled from outside, so one of
     * its two buttons must be chosen. On "yes", a playing session has its delay timer cancelled
     * and its service stopped before the activity finishes; the countdown timer and the
     * text-to-speech engine are left to onDestroy.
     */
    @Override
    public void onBackPressed() {

        try{

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle(R.string.sure_you_want_to_exit_current_session);
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), (dialog, which) -> {
                dialog.dismiss();
                try {
                    if (prefs.getBoolean("isPlaying", false)) {
                        dialog.dismiss();
                        try {
                            if (delayTimer != null) {
                                delayTimer.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (serviceRunning) {
                                stopExerciseService();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException e) {
                    stopExerciseService();

                } catch (Exception e) {
                    stopExerciseService();
                    e.printStackTrace();
                }
                // Inside the lambda, super names AppCompatActivity's onBackPressed, so this runs
                // the default back action instead of showing this dialog again.
                super.onBackPressed();
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }





    /**
     * Order matters here. Preferences are opened before anything reads them, "exerciseExit" is set
     * true for the delayed start below, the intent's data is parsed and copied into preferences,
     * and the views are bound. Only then are the text-to-speech engine and the optional auto-start
     * set up, because the auto-start uses those views and the parsed list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise_new);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefs.edit().putBoolean("exerciseExit", true).apply();

        // The list must be non-null and long enough for the stored position. setStoriesCount and
        // setMax below run outside any try, so a missing list makes onCreate throw.
        exercises = workout.Exercise.Companion.fromJson(getIntent().getStringExtra("exercises"));
        imageUrl = getIntent().getStringExtra("imageUrl");
        totalDuration = getIntent().getLongExtra("totalDuration", 0L);
        packName = getIntent().getStringExtra("pack_name");

        // Any other stored gender, or none at all, keeps the default weightConstant.
        if(prefs.getString("gender", "woman").equals("man")){
            weightConstant =1662F;
        }
        try {
            // The pack's image, total length and name are also copied into preferences under these
            // separate keys.
            prefs.edit().putString("imageUrlVal", imageUrl).apply();
            prefs.edit().putLong("totalDurationExe", totalDuration).apply();
            prefs.edit().putString("pack_name_Exe", packName).apply();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Serializes each exercise into a JSON array saved as "exerciseListVal", with desc, loop,
        // title, duration and video for each entry. A null video is written as an empty string,
        // and an entry that throws is logged while the loop continues.
        try{
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < exercises.size(); i++) {
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("desc", exercises.get(i).getDesc());
                    jsonObject.put("loop", exercises.get(i).getLoop());
                    jsonObject.put("title", exercises.get(i).getTitle());
                    jsonObject.put("duration", exercises.get(i).getDuration());
                    if(exercises.get(i).getVideo() != null){
                        jsonObject.put("video", exercises.get(i).getVideo());
                    }else{
                        jsonObject.put("video", "");
                    }
                    jsonArray.put(i,jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            prefs.edit().putString("exerciseListVal", jsonArray.toString()).apply();

        }catch (Exception e){
            e.printStackTrace();
        }


        currentExerciseTextView = findViewById(R.id.currentExerciseTextView);
        packImageView = findViewById(R.id.packImageView);
        packTextView = findViewById(R.id.packTextView);
        nextExerciseTextView = findViewById(R.id.nextExetciseTextView);
        nextTextView = findViewById(R.id.nextTextView);
        timeLeftMin = findViewById(R.id.timeLeftMin);
        timeLeftText = findViewById(R.id.timeLeftText);
        RelativeLayout topTimeLeftLayout = findViewById(R.id.topTimeLeft);
        playPauseImageView = findViewById(R.id.playPauseImageView);
        exerciseListLayout = findViewById(R.id.exerciseListLayout);
        ConstraintLayout exerciseNameLayout = findViewById(R.id.exercise_name_layout);
        LinearLayout finishedMiddleLayout = findViewById(R.id.finishedMiddle);
        nextExerciseLayout = findViewById(R.id.nextExerciseLayout);
        playPauseLayout = findViewById(R.id.playPauseLayout);
        LinearLayout bottomButtons = findViewById(R.id.bottom_buttons);
        LinearLayout bottomFinished = findViewById(R.id.bottom_finished);
        exerciseTimeTextView = findViewById(R.id.exercise_time_textView);
        ImageView infoImage = findViewById(R.id.infoImage);
        // Starts from the stored position, which stays non-zero between launches until
        // onWorkoutFinished resets it.
        currentPosition = prefs.getInt("currentExercisePosition", 0);
        storiesView = findViewById(R.id.storiesProgressView);
        storiesView.setStoriesListener(this);
        // One progress segment per exercise.
        storiesView.setStoriesCount(exercises.size());
        circularSeekBar = findViewById(R.id.circularSeekBar);
        // The ring's maximum is the current exercise's length in seconds; its progress later
        // counts elapsed seconds up to that value.
        circularSeekBar.setMax((int) exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration());


        try{

            // A non-empty URL loads the header image and is also saved under "imageUrl"; otherwise
            // the view keeps its layout default.
            if(imageUrl !=null && !imageUrl.equals("")){
                prefs.edit().putString("imageUrl", imageUrl).apply();
                Glide.with(this)
                        .load(imageUrl).centerCrop().placeholder(R.drawable.tile_default_diet).into(packImageView);
            }
            if(packName != null){
                packTextView.setText(packName);

            }
            // The "next" label appears only when another exercise follows the stored position. On
            // the last exercise both views are removed from the layout.
            if(prefs.getInt("currentExercisePosition", currentPosition) + 1 < exercises.size()){
                nextExerciseTextView.setText(" : "+exercises.get(prefs.getInt("currentExercisePosition", currentPosition) +1).getTitle());
                nextTextView.setVisibility(View.VISIBLE);
                nextExerciseTextView.setVisibility(View.VISIBLE);
            }else{
                nextTextView.setVisibility(View.GONE);
                nextExerciseTextView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }



        try {

            // The initial title and mm:ss time are filled in only for lists of more than one
            // exercise. Minutes come from seconds % 3600 / 60, so 90 gives "01:30" and 3700 gives
            // "01:40", because whole hours are dropped.
            if(exercises.size() > 1){
                currentExerciseTextView.setText(exercises.get(currentPosition).getTitle());
                currentDuration = (int) exercises.get(currentPosition).getDuration();
                prefs.edit().putInt("currentDuration", currentDuration).apply();
                int[] timeLeft = { (int) exercises.get(currentPosition).getDuration() };
                if(timeLeft[0] % 60 == 0){
                    exerciseTimeTextView.setText(String.format(Locale.getDefault(),"%02d:%02d", timeLeft[0] %3600 /60 , timeLeft[0] % 60));

                }else {
                    exerciseTimeTextView.setText(String.format(Locale.getDefault(),"%02d:%02d", timeLeft[0] %3600 /60, timeLeft[0] % 60));

                }


            }

        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Whole minutes come from integer division, so 1500 s shows "25"; below 60 the label
            // keeps its layout text.
            if(totalDuration >= 60){

                timeLeftText.setText(totalDuration/60+"");
            }
            if (prefs.getBoolean("fromBottomSheet", false)){
                timeLeftText.setVisibility(View.INVISIBLE);
                timeLeftMin.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The info icon is hidden when the description is null, empty or the literal text
            // "null". The three click handlers are still attached, and showDescriptionDialog
            // itself refuses sessions of one exercise.
            if (exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc() == null || exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc().equals("") || exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc().equals("null")) {
                infoImage.setVisibility(View.INVISIBLE);
            }
            infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog();
                }
            });
            currentExerciseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog();
                }
            });
            circularSeekBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // The language is set inside onInit, where the engine reports that it is ready. The
        // utterance listener is registered only on success, and its callbacks do nothing.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    tts.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    tts.setLanguage(Locale.UK);
                }
                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);

                if (status == TextToSpeech.SUCCESS) {
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {

                        }

                        @Override
                        public void onError(String utteranceId) {

                        }
                    });

                }
            }

        });
        try{
            // The greeting and the 3 s auto-start happen only when the intent asks to start and
            // the session is at its first exercise; a resumed session waits for the play button.
            if(getIntent().getBooleanExtra("exerciseStart",false)){
                if(prefs.getInt("currentExercisePosition", 0) ==0){

                    Random random = new Random();
                    // nextInt(6) gives 0 to 5. Values 1 to 5 pick day_start2 to day_start6, and 0
                    // falls to the default day_start1, so each of the six clips is equally likely.
                    int num = random.nextInt(6);
                    switch (num) {
                        case 1:
                            startMediaPlayer = MediaPlayer.create(this, R.raw.day_start2);
                            break;
                        case 2:
                            startMediaPlayer = MediaPlayer.create(this, R.raw.day_start3);
                            break;
                        case 3:
                            startMediaPlayer = MediaPlayer.create(this, R.raw.day_start4);
                            break;
                        case 4:
                            startMediaPlayer = MediaPlayer.create(this, R.raw.day_start5);
                             break;
                             case 5:
                                 startMediaPlayer = MediaPlayer.create(this, R.raw.day_start6);
                        break;
                        default:
                            startMediaPlayer = MediaPlayer.create(this, R.raw.day_start1);
                            break;
                    }
                    // The greeting plays only in an English locale, though a clip is created in
                    // every locale.
                    if(Locale.getDefault().getLanguage().equals("en")) {
                        if (startMediaPlayer != null) {
                            startMediaPlayer.start();
                        }
                    }
                    // The Handler is created on the main thread, so the runnable also runs there
                    // and may touch views.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try{

                                // This posted runnable is never removed and can fire after the
                                // activity is gone. onDestroy writes "exerciseExit" false to stop
                                // it then (onCreate sets it true again), and the isPlaying check skips it when play was pressed
                                // within the 3 s.
                                if(prefs.getBoolean("exerciseExit", true) && !prefs.getBoolean("isPlaying", false)) {
                                    setupExercise();
                                    prefs.edit().putBoolean("isPlaying", true).apply();

                                    playPauseImageView.setImageResource(R.drawable.ic_pause_black);
                                    storiesView.resume();

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 3000);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }




    }

    /**
     * Cleanup happens in this order: the pending-start flag, the delay timer, the service, the
     * countdown and then the text-to-speech engine. Position, remaining seconds and "isPlaying"
     * stay in preferences for the next launch.
     */
    @Override
    protected void onDestroy() {
        try{
            prefs.edit().putBoolean("exerciseExit", false).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if(delayTimer !=null){
                delayTimer.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if(serviceRunning){
                stopExerciseService();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{

            if(exerciseTimer != null){
                exerciseTimer.cancel();
            }
            // stop is called only while speaking, but shutdown follows either way so the engine's
            // resources are released.
            if(tts != null && tts.isSpeaking()){
                tts.stop();
            }
            if(tts != null){
                tts.shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onDestroy();
    }

    /**
     * Only the greeting is stopped when the screen leaves view; timers and the service keep
     * running until pause, exit or destroy.
     */
    @Override
    protected void onStop() {
        if(startMediaPlayer != null){
            startMediaPlayer.stop();
        }
        super.onStop();
    }


    /**
     * Play/pause button: plays a tick, stops the service, bounces the button, vibrates for 35 ms,
     * then toggles on "isPlaying". Pausing cancels both timers, cuts speech and pauses the bar.
     * Because onTick has already saved the seconds left, playing again goes through setupExercise:
     * for a 300 s exercise paused with 200 saved, it says "continue", waits 1 s and restarts the
     * countdown from 200.
     */
    public void playAndPause(View view) {
        Log.d("duration", ""+ exercises.get(currentPosition).getDuration());
        try{

            final MediaPlayer mp = MediaPlayer.create(this, R.raw.tick);
            // The tick player releases itself when playback completes, so no field needs to hold
            // it.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        try{
            if(serviceRunning){
                stopExerciseService();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            Animation anim =  AnimationUtils.loadAnimation(ExerciseActivity.this, R.anim.bounce_anim);
            playPauseLayout.startAnimation(anim);
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists from API 26 on; older versions use the plain duration call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (v != null) {
                    v.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (v != null) {
                    v.vibrate(35);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // The toggle reads the flag from preferences, the same flag that the auto-start, skip
            // and share paths write.
            if (prefs.getBoolean("isPlaying", false)) {
                prefs.edit().putBoolean("isPlaying", false).apply();
                playPauseImageView.setImageResource(R.drawable.ic_play_arrow);

                if(exerciseTimer !=null){

                    exerciseTimer.cancel();
                }
                if(delayTimer !=null){
                    delayTimer.cancel();

                }
                if(tts !=null && tts.isSpeaking()){
                    tts.stop();
                }
                storiesView.pause();

            } else {
                setupExercise();
                prefs.edit().putBoolean("isPlaying", true).apply();

                playPauseImageView.setImageResource(R.drawable.ic_pause_black);
                storiesView.resume();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * On Android 6 and later, without the write-storage permission, the share waits for the
     * permission answer; otherwise shareImage runs at once.
     */
    public void shareExercise(View view) {
        try{
            // Sharing pauses the session as the pause button does, so play starts the only countdown.
            prefs.edit().putBoolean("isPlaying", false).apply();
            playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
            if(exerciseTimer !=null){
                exerciseTimer.cancel();
            }
            if(delayTimer !=null){
                delayTimer.cancel();
            }
            storiesView.pause();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(ExerciseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                shareImage();

            }else{
                ActivityCompat.requestPermissions(ExerciseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 12 is shareExercise's request: once it is granted, the share goes ahead.
        if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareImage();
        }
    }
    /**
     * Downloads imageUrl with Picasso and writes it as a PNG at my_images/Image_123.png in the
     * external cache, overwriting any earlier share. It then sends the file with a text line
     * through the system share chooser. getUriForFile succeeds only if the app declares a
     * FileProvider with this authority whose paths cover that directory. A failed download only
     * shows a toast.
     */
    public void shareImage(){
        try{
            Picasso.get().load(imageUrl).into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    try {

                        File fileDir = new File(getExternalCacheDir(), "my_images/");
                        // mkdirs creates my_images if it is missing and does nothing when it
                        // already exists.
                        fileDir.mkdirs();
                        File file = new File(fileDir, "Image_123.png");

                        FileOutputStream out = new FileOutputStream(file);
                        if (bitmap != null) {

                            // PNG is lossless, so the quality argument 90 has no effect; a null
                            // bitmap leaves an empty file.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        }
                        out.flush();
                        out.close();
                        file.setReadable(true, false);
                        Uri imageUri = FileProvider.getUriForFile(ExerciseActivity.this, getPackageName() + ".my.package.name.provider", file);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The read-URI grant lets the app the user picks open the content URI
                        // without storage permissions of its own.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.exercise_finish) + "\n\nhttps://play.google.com/store/apps/details?id=" + getResources().getString(R.string.application_id));
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(Intent.createChooser(share, "Share via"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPrepareLoad(Drawable errorDrawable) {
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.d("shareimage", "failed bitmap");
                    try {
                        Toast.makeText(ExerciseActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            Log.d("shareimage", "error "+ e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Ends the session. It increments the finished-session counter "dateClicked" and resets the
     * position to 0 and "isPlaying" to false. It also records "finishon" followed by today's date
     * in dd/MM/yyyy under "workoutfinished". It then opens ExerciseFinishActivity with the pack
     * name and finishes, which leads to onDestroy's cleanup.
     */
    public void onWorkoutFinished(){
        try{
            int finishedWorkoutCount = prefs.getInt("dateClicked",0) ;
            finishedWorkoutCount++;
            prefs.edit().putInt("dateClicked", finishedWorkoutCount).apply();
            // The next session starts again at the first exercise, not yet playing.
            prefs.edit().putInt("currentExercisePosition", 0).putBoolean("isPlaying", false).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date date = Calendar.getInstance().getTime();
            String displayDate = df.format(date);
            prefs.edit().putString("workoutfinished", "finishon"+displayDate).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent finishIntent = new Intent(ExerciseActivity.this, ExerciseFinishActivity.class);
        finishIntent.putExtra("pack_name", packName);
        // CLEAR_TOP removes any activities above an existing finish screen in its task instead of
        // stacking on them.
        finishIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(finishIntent);
        finish();
    }

    /**
     * Prepares the exercise at the stored position and schedules its start. It refreshes the
     * title, the ring, the next label and, on a fresh start, the time text, then announces the
     * exercise while delayTimer runs and hands over to startCountdown when the timer ends. A saved
     * "currentDuration" equal to the full length or to 0 counts as a fresh start, with a
     * "starting" announcement and a delay of 2700 ms in English or 1200 ms otherwise. Any other
     * value is a resume, spoken as "continue" with a 1000 ms delay.
     */
    public void setupExercise() {
        try {
            if (prefs.getBoolean("fromBottomSheet", false)){
                timeLeftText.setVisibility(View.INVISIBLE);
                timeLeftMin.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

            try {
                // This only sets the pause icon when play is already on; callers that start play
                // set the flag and the icon themselves after this call.
                if (prefs.getBoolean("isPlaying", false)) {

                    playPauseImageView.setImageResource(R.drawable.ic_pause_black);

                }
                // currentDuration is reset to the full length here, so the one-minute and halfway
                // checks in onTick compare against the whole exercise even after a resume.
                currentDuration = (int) exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration();
                currentExerciseTextView.setText(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getTitle());
                try{
                    circularSeekBar.setMax(currentDuration);

                    // Progress is elapsed seconds, so a 300 s exercise with 200 saved shows 100.
                    circularSeekBar.setProgress(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration() - prefs.getInt("currentDuration", currentDuration));

                }catch (Exception e){
                    e.printStackTrace();
                }
                try{


                    if(prefs.getInt("currentExercisePosition", currentPosition) + 1 < exercises.size()){
                        nextExerciseTextView.setText(" : "+exercises.get(prefs.getInt("currentExercisePosition", currentPosition) +1).getTitle());
                        nextTextView.setVisibility(View.VISIBLE);
                        nextExerciseTextView.setVisibility(View.VISIBLE);
                    }else{
                        nextTextView.setVisibility(View.GONE);
                        nextExerciseTextView.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    int[] timeLeft = { prefs.getInt("currentDuration", currentDuration) };
                    try {
                        // On a resume the time text is left alone here, and startCountdown writes
                        // it from the saved seconds.
                        if (prefs.getInt("currentDuration", currentDuration) == exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() || prefs.getInt("currentDuration", currentDuration) == 0) {
                            exerciseTimeTextView.setText(String.format(Locale.getDefault(),"%02d:%02d", timeLeft[0] %3600 /60 , timeLeft[0] % 60));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        try{
            long sleepDuration = Locale.getDefault().getLanguage().equals("en") ? 2700 : 1200 ;

            if(exercises.get(currentPosition) !=null){
                // The list and next buttons are disabled while the announcement delay runs, and
                // onFinish enables them again.
                exerciseListLayout.setEnabled(false);
                nextExerciseLayout.setEnabled(false);

                String exerciseName;
                if(prefs.getInt("currentDuration", currentDuration) == exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() || prefs.getInt("currentDuration", currentDuration) == 0){

                    exerciseName = getResources().getString(R.string.starting_exercise) ;
                    exerciseName = exerciseName +" "+exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle();

                    try{

                        Log.d("workoutname", exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle().trim());
                        if(Locale.getDefault().getLanguage().equals("en")) {
                            // An English locale plays a recorded clip named after the trimmed,
                            // lowercased title. Other locales speak the localized "starting" text,
                            // flushing anything still queued.
                            playNextWorkoutAudio(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle().trim().toLowerCase()); // Play the next workout audio
                        } else if (tts != null) {
                            tts.speak(exerciseName, TextToSpeech.QUEUE_FLUSH, null, "exercise_start");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    exerciseName = getResources().getString(R.string.continue_exercise) ;
                    exerciseName = exerciseName +" "+exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle();
                    if (tts != null) {
                        tts.speak(exerciseName, TextToSpeech.QUEUE_FLUSH, null, "exercise_start");
                    }
                    sleepDuration = 1000;
                }
                // Only onFinish matters, because the 1 s ticks do nothing. The timer is kept in
                // the field so pause, skip, exit and onDestroy can cancel it before the countdown
                // begins.
                delayTimer = new CountDownTimer(sleepDuration, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    exerciseListLayout.setEnabled(true);
                    nextExerciseLayout.setEnabled(true);
                    startCountdown();
                }
            }.start();
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Starts timing the current exercise from the saved seconds left. It sets the bar segment's
     * length in milliseconds (200 s becomes 200000) and starts the bar at the stored position,
     * restarts the service, prepares the one-minute clip and a halfway phrase, and runs
     * exerciseTimer. Each tick saves the new remaining count, which is how pause, skip and resume
     * know where the exercise stands.
     */
    public void startCountdown(){
        try{
            int[] timeLeft = { prefs.getInt("currentDuration", currentDuration) };
            storiesView.setStoryDuration(prefs.getInt("currentDuration", currentDuration)*1000);
            storiesView.startStories(prefs.getInt("currentExercisePosition", 0));

            try{
                // Stopping first means each countdown issues a fresh start that carries the
                // current title.
                if(serviceRunning){
                    stopExerciseService();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                if (!serviceRunning) {
                    startExerciseService();

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            ArrayList<String> halfwayPhrases = new ArrayList<>();
            halfwayPhrases.add(0,"Halfway up");
            halfwayPhrases.add(1,"Halfway more");
            halfwayPhrases.add(2,"Halfway to go");
            halfwayPhrases.add(3,"Halfway done");

            Random random = new Random();
            // randomIndex picks one of the four halfway phrases. oneminuteNum is 0 to 2: 1 and 2
            // choose the second and third clips, and 0 chooses the first.
            int randomIndex = random.nextInt(halfwayPhrases.size());
            int oneminuteNum = random.nextInt(3);
            // Releasing the previous clip before replacing it keeps one such player alive per
            // countdown.
            if (oneMinuteLeftPlayer != null) {
                oneMinuteLeftPlayer.release();
            }
            switch (oneminuteNum) {
                case 1:
                    oneMinuteLeftPlayer = MediaPlayer.create(this, R.raw.one_minute_left2);
                    break;
                case 2:
                    oneMinuteLeftPlayer = MediaPlayer.create(this, R.raw.one_minute_left3);
                    break;
                default:
                    oneMinuteLeftPlayer = MediaPlayer.create(this, R.raw.one_minute_left1);
                    break;
            }

            exerciseTimeTextView.setText(String.format(Locale.getDefault(),"%02d:%02d", timeLeft[0] %3600 /60 , timeLeft[0] % 60));

            // timeLeft is a one-element array so the anonymous timer can change the count it
            // captured. The timer runs for the remaining seconds times 1000 ms with a 1 s
            // interval. Each tick shows the count, then decrements and saves it, so a countdown
            // from 5 first shows 00:05 and saves 4.
            exerciseTimer = new CountDownTimer(timeLeft[0] * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    try{

                        exerciseTimeTextView.setText(String.format(Locale.getDefault(),"%02d:%02d", timeLeft[0] %3600 /60 , timeLeft[0] % 60));
                        timeLeft[0]--;
                        prefs.edit().putInt("currentDuration", timeLeft[0]).apply();
                        try{
                            if(tts != null){
                                // currentDuration holds the full length, so the one-minute clip
                                // plays only in exercises longer than 90 s, when 60 s are left,
                                // and only in English. Both announcements are skipped while tts is
                                // null.
                                if(currentDuration > 90 && timeLeft[0] == 60){
                                    try{
                                        if(oneMinuteLeftPlayer !=null && Locale.getDefault().getLanguage().equals("en")) {
                                            oneMinuteLeftPlayer.start();
                                        }
                                    }catch (IllegalStateException e){
                                        e.printStackTrace();
                                    }


                                }

                                // Halfway uses integer division: a 300 s exercise announces at 150
                                // and a 181 s one at 90, while exercises of 179 s or less get no
                                // announcement. QUEUE_ADD makes the phrase wait behind any current
                                // speech instead of cutting it off.
                                if(currentDuration > 179 && timeLeft[0] == currentDuration/2){
                                    tts.speak(halfwayPhrases.get(randomIndex), TextToSpeech.QUEUE_ADD, null, "exercise_half");
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        int counter = timeLeft[0];
                        Log.d("walkingprogress", "totalSecs: " + counter + " circle progress: " + (exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration() - timeLeft[0]));
                        try{

                            circularSeekBar.setProgress(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration() - timeLeft[0]);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }catch (Exception e){
                        Log.d("storiesProgress", "seekbar error 2: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Ends the exercise: stops the service, then credits the time and ends or advances
                // the session the same way NextExercise does. By now the saved count has run down
                // to about zero, so almost the whole duration is credited, about 300 s for a 300 s
                // exercise.
                public void onFinish() {
                    try {
                        if (serviceRunning) {
                            stopExerciseService();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try{

                        if(prefs.getInt("currentExercisePosition",currentPosition) == exercises.size()-1){
                            if (Locale.getDefault().getLanguage().equals("en")) {
                                int index = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition",0)).getTitle());

                                float metValueSum = prefs.getFloat("metValueSum", defaultMetValue);
                                long durationInSeconds = exercises.get(prefs.getInt("currentExercisePosition",0)).getDuration() - prefs.getInt("currentDuration", currentDuration);
                                if(durationInSeconds >0){

                                    // Access the MET value based on the index
                                    float metValue;
                                    if (index >= 0 && index < metValues.length) {
                                        metValue = metValues[index];
                                        metValueSum = (metValueSum + weightConstant * metValue / 24 * durationInSeconds / 3600);
                                    } else {
                                        metValueSum = metValueSum + weightConstant * defaultMetValue / 24 * durationInSeconds / 3600;
                                    }
                                    prefs.edit().putFloat("metValueSum", metValueSum).apply();
                                }
                                long updatedTotalWorkoutTime = prefs.getLong("totalWorkoutTime", 0) + durationInSeconds;
                                prefs.edit().putLong("totalWorkoutTime", updatedTotalWorkoutTime).apply();

                            }
                            onWorkoutFinished();
                        }else{
                            if(Locale.getDefault().getLanguage().equals("en")) {
                               try {
                                   int index = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());

                                   float metValueSum = prefs.getFloat("metValueSum", defaultMetValue);
                                   long durationInSeconds = exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration);
                                   if(durationInSeconds >0) {
                                       // Access the MET value based on the index
                                       float metValue;
                                       if (index >= 0 && index < metValues.length) {
                                           metValue = metValues[index];
                                           metValueSum = metValueSum + weightConstant * metValue / 24 * durationInSeconds / 3600;
                                       } else {
                                           metValueSum = metValueSum + weightConstant * defaultMetValue / 24 * durationInSeconds / 3600;
                                       }

                                       prefs.edit().putFloat("metValueSum", metValueSum).apply();
                                   }
                                   long updatedTotalWorkoutTime = prefs.getLong("totalWorkoutTime", 0) + durationInSeconds;
                                   prefs.edit().putLong("totalWorkoutTime", updatedTotalWorkoutTime).apply();
                                   Log.d("totalDuration=", totalDuration+"") ;
                                   // Same full-duration subtraction and whole-minute display as
                                   // the skip path.
                                   totalDuration = totalDuration - exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration();
                                   if (totalDuration >= 60) {
                                       timeLeftText.setText(totalDuration / 60 + "");

                                   }
                                   if(prefs.getBoolean("fromBottomSheet", false)){
                                       timeLeftText.setVisibility(View.INVISIBLE);
                                       timeLeftMin.setVisibility(View.INVISIBLE);
                                   }
                               }catch (Exception e){
                                   e.printStackTrace();

                               }

                            }

                            currentPosition = prefs.getInt("currentExercisePosition", currentPosition) ;
                            ++currentPosition;
                            prefs.edit().putInt("currentExercisePosition", currentPosition).apply();
                            // Resetting "currentDuration" to the new exercise's full length makes
                            // setupExercise announce it as a fresh start and chain straight into
                            // its countdown, so a session runs through without input.
                            prefs.edit().putInt("currentDuration", (int) exercises.get(currentPosition).getDuration()).apply();
                            currentDuration = (int) exercises.get(currentPosition).getDuration();
                            setupExercise();
                            // Play state is set after setupExercise, as in the skip path.
                            prefs.edit().putBoolean("isPlaying", true).apply();

                            playPauseImageView.setImageResource(R.drawable.ic_pause_black);
                        }

                    }catch (Exception e){
                        Log.d("storiesProgress", "seekbar error 4: " + e.getMessage());
                        e.printStackTrace();
                    }

                }




            }.start();
        }catch (Exception e){
            Log.d("storiesProgress", "seekbar error 3: " + e.getMessage());
            e.printStackTrace();
        }



    }


}
