/*
 * Shows the end-of-workout screen for a pack. It records the finished day in shared preferences,
 * fills in the totals and a seven-day tick row from those records, and plays confetti, applause
 * and a delayed random end clip. onCreate does all setup in order, and the new record is written
 * to the "finishedData" JSON array before that array is read back for the tick row, so the new day
 * counts. The players, the handler and the speech engine are fields so that onStop and onDestroy
 * can stop and release them. Sharing runs from the share card, through a storage permission
 * request where needed, to shareImage, which captures finishLayout with captureView and sends it
 * through a FileProvider URI.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import asmr.videos.slicing.cutting.relaxing.R;
import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFinishActivity extends AppCompatActivity {

    KonfettiView konfettiView;
    /**
     * Holds the randomly chosen end clip. It is created in onCreate and started after a delay,
     * stopped in onStop and onDestroy, and released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    MediaPlayer applausePlayer;
    // Holds the delayed start of the end clip, so onDestroy can drop it.
    Handler handler = new Handler();
    /**
     * App-wide preferences file named after the package; it holds finishedData, dateClicked,
     * metValueSum and totalWorkoutTime.
     */
    SharedPreferences prefs;
    /**
     * Pack name from the launching intent; it is null when the extra is absent.
     */
    String packName = "";
    TextToSpeech tts;
    CardView doneCardView;
    CardView shareCardView;
    RelativeLayout finishLayout;
    /**
     * Parallel to locales: a device language at index i selects locales[i], so "de" at index 1
     * gives Locale.GERMAN; any language not listed falls back to Locale.UK.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id","tr","th","ru","ja"};
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};

    /**
     * Renders an already laid-out view into a new bitmap of its current size, drawing the
     * background drawable first (or white if there is none) and then the view on top. A view with
     * zero width or height makes Bitmap.createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Gives an opaque status bar in the exercise colour with dark icons; the
            // light-status-bar flag exists only from API 23, which is why the version is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exercise_finish);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // When this is null the heading keeps the text from the layout.
        packName = getIntent().getStringExtra("pack_name");
        TextView headingText = findViewById(R.id.textViewPack);
        if(packName!=null){
            headingText.setText(packName);
        }
        try {
            // finishedData is a JSON array of {finishCatName, finishDay} objects; an empty string
            // means nothing has been stored yet.
            String finishedJson = prefs.getString("finishedData", "");
            JSONObject finishedRecord = new JSONObject();
            JSONArray finishedRecords;
            if (!finishedJson.equals("")) {
                finishedRecords = new JSONArray(finishedJson);
            } else {
                finishedRecords = new JSONArray();
            }

            // Drop this pack's first stored record if its day is before the clicked day
            for (int k = 0; k < finishedRecords.length(); k++) {
                // Names match exactly, as when the days are read below.
                if (finishedRecords.getJSONObject(k).has("finishCatName") && finishedRecords.getJSONObject(k).getString("finishCatName").equals(packName)) {
                    int oldDay=finishedRecords.getJSONObject(k).getInt("finishDay");
                    int newDay=prefs.getInt("dateClicked",555);
                    // The break means only the first matching record is examined. A record whose
                    // day is equal to or later than the clicked day stays, and the new record is
                    // appended after it either way.
                    if(oldDay<newDay){
                        finishedRecords.remove(k);
                    }
                    break;
                }
            }

            // Always appends the clicked day. For example, stored [{A, 3}] with dateClicked 4 and
            // pack A becomes [{A, 4}].
            finishedRecord.put("finishCatName", packName);
            finishedRecord.put("finishDay", prefs.getInt("dateClicked", 0));
            finishedRecords.put(finishedRecords.length(), finishedRecord);
            // apply updates the in-memory preferences at once, so the tick row below already reads
            // the new record.
            prefs.edit().putString("finishedData", finishedRecords.toString()).apply();
        } catch (Exception e) {
            // A parse or key error skips recording, and the rest of the screen still builds.
            Log.d("finishedData", "error: "+e.getMessage());
            e.printStackTrace();
        }
        Log.d("dataMetVa","total met value: "+prefs.getFloat("metValueSum",0)+" , total workout time: "+prefs.getLong("totalWorkoutTime",0));
        TextView caloriesBurned=findViewById(R.id.caloriesBurned);
        TextView minSecTotal=findViewById(R.id.minTotal);
        TextView totalWorkoutTime=findViewById(R.id.totalWorkoutTime);
        finishLayout=findViewById(R.id.finishLayout);
        doneCardView=findViewById(R.id.doneCardView);
        shareCardView=findViewById(R.id.shareCardView);
        LinearLayout calorieLayout=findViewById(R.id.totalCalorieLayout);
        LinearLayout timeLayout=findViewById(R.id.totalTimeLayout);

        // The calorie and time rows are shown only when the device language is English.
        if(!Locale.getDefault().getLanguage().equals("en")){
            calorieLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);

        }

        doneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a MainActivity is already in the task, CLEAR_TOP removes this screen and
                // anything else above it, and SINGLE_TOP hands the intent to that instance rather
                // than creating a new one.
                Intent intent=new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification",true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23 permissions are granted at install, so sharing runs directly; from
                // API 23 a missing grant triggers a request, and onRequestPermissionsResult
                // continues from there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                    }else{
                        shareImage();
                    }
                } else {
                 shareImage();
                }
            }
        });

        try {
            // Values under 60 show as seconds; larger values show as whole minutes rounded down,
            // so 150 shows 2 with "Min". Calories show metValueSum rounded, so 12.6 gives 13.
            if(prefs.getLong("totalWorkoutTime",0)<60){
                totalWorkoutTime.setText(prefs.getLong("totalWorkoutTime",0)+"");
                minSecTotal.setText("Sec "+getResources().getString(R.string.total));
            }else{
                long totalTime=prefs.getLong("totalWorkoutTime",0);
                long mins=totalTime/60;
                totalWorkoutTime.setText(mins+"");
                minSecTotal.setText("Min "+getResources().getString(R.string.total));
            }
            caloriesBurned.setText(Math.round(prefs.getFloat("metValueSum",0))+"");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        konfettiView=findViewById(R.id.viewKonfetti);
        // The engine starts asynchronously, so onInit runs later; the language is set before the
        // status is checked.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    int index = Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage());
                    tts.setLanguage(locales[index]);
                } else {
                    tts.setLanguage(Locale.UK);
                }
                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);
                if (status == TextToSpeech.SUCCESS) {
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        public void onStart(String utteranceId) {
                        }

                        public void onDone(String utteranceId) {
                        }

                        public void onError(String utteranceId) {
                        }
                    });
                }
            }

        });

        try {
            TextView dayOneWeek=findViewById(R.id.dayOneText);
            TextView dayTwoWeek=findViewById(R.id.dayTwoText);
            TextView dayThreeWeek=findViewById(R.id.dayThreeText);
            TextView dayFourWeek=findViewById(R.id.dayFourText);
            TextView dayFiveWeek=findViewById(R.id.dayFiveText);
            TextView daySixWeek=findViewById(R.id.daySixText);
            TextView daySevenWeek=findViewById(R.id.daySevenText);

            ImageView dayOneTick=findViewById(R.id.dayOneTick);
            ImageView dayTwoTick=findViewById(R.id.dayTwoTick);
            ImageView dayThreeTick=findViewById(R.id.dayThreeTick);
            ImageView dayFourTick=findViewById(R.id.dayFourTick);
            ImageView dayFiveTick=findViewById(R.id.dayFiveTick);
            ImageView daySixTick=findViewById(R.id.daySixTick);
            ImageView daySevenTick=findViewById(R.id.daySevenTick);

            // dayCount ends as the largest finishDay of at least 1 among this pack's records, or 1
            // if there is none.
            int dayCount=1;
            if(!prefs.getString("finishedData","").equals("")){
                JSONArray finishedData =new JSONArray(prefs.getString("finishedData",""));

                for(int i=0;i<finishedData.length();i++){
                    // finishDay+1 > dayCount is the same as finishDay >= dayCount, so each
                    // qualifying record raises dayCount to its own day, giving a running maximum.
                    // A record without finishCatName throws JSONException, which skips both the
                    // tick row and the week heading.
                    if(finishedData.getJSONObject(i).getString("finishCatName").equals(packName) && finishedData.getJSONObject(i).getInt("finishDay")+1>dayCount
                    ){
                        dayCount=finishedData.getJSONObject(i).getInt("finishDay");
                    }
                }

                // Ticks the first dayCount%7 days by hiding their day text and showing their tick;
                // a remainder of 0 ticks all seven. For example, dayCount 9 gives remainder 2,
                // which ticks days one and two.
                switch (dayCount%7){
                    case 0:
                        dayOneWeek.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoWeek.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeWeek.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourWeek.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveWeek.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixWeek.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        daySevenWeek.setVisibility(View.GONE);
                        daySevenTick.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dayOneWeek.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        dayOneWeek.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoWeek.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dayOneWeek.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoWeek.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeWeek.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dayOneWeek.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoWeek.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeWeek.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourWeek.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        dayOneWeek.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoWeek.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeWeek.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourWeek.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveWeek.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        dayOneWeek.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoWeek.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeWeek.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourWeek.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveWeek.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixWeek.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        break;
                }

                if(packName!=null){
                    // Integer division: dayCount 9 gives week 2 and dayCount 4 gives week 1.
                    int planWeek=(dayCount/7)+1;
                    headingText.setText(packName+" week "+planWeek);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Confetti in the three pop-up colours comes from a strip just above the screen that
        // reaches 50 px past each side, aimed between 200 and 359 degrees. It emits 300 particles
        // a second for 3 s, and each particle fades out within 3 s.
        konfettiView.build().addColors(getResources().getColor(R.color.pop_up_color_one), getResources().getColor(R.color.pop_up_color_two), getResources().getColor(R.color.pop_up_color_three))
                .setDirection(200.0, 359.0)
                .setSpeed(3f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(3000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(300, 3000L);

        Random random = new Random();
        int randomNumber;
        // The applause plays at once, in its own player. mediaPlayer holds one of three end clips
        // picked by nextInt(3), which yields 0, 1 or 2.
        applausePlayer= MediaPlayer.create(this, R.raw.applause);
        applausePlayer.start();
        randomNumber = random.nextInt(3);

        switch (randomNumber){
            case 0:
                mediaPlayer= MediaPlayer.create(this, R.raw.day_end1);
                break;
            case 1:
                mediaPlayer= MediaPlayer.create(this, R.raw.day_end2);
                break;
            case 2:
                mediaPlayer= MediaPlayer.create(this, R.raw.day_end3);
                break;
        }

        // Starts the end clip 6.3 s after onCreate, while the applause began at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.start();
            }
        },6300);

    }

    @Override
    protected void onDestroy() {
        try {
            // Stopping and releasing are in separate try blocks, so a failed stop does not skip
            // the releases.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Releases both players and the speech engine, and drops a pending end clip.
            handler.removeCallbacksAndMessages(null);
            if (applausePlayer != null) {
                applausePlayer.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (tts != null) {
                tts.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        try {
            // Stops only the end clip; the applause player is left as it is.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 12 is the share card's request: once it is granted, the share goes ahead.
        if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareImage();
        }
    }

    /**
     * Hides both cards, writes finishLayout as a PNG to the app's external cache, offers it
     * through a chooser, then shows the cards again. The capture draws synchronously between the
     * two visibility changes, so the cards are left out of the image.
     */
    public void shareImage() {
        try{
            doneCardView.setVisibility(View.INVISIBLE);
            shareCardView.setVisibility(View.INVISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

        try
        {
            Bitmap image=captureView(finishLayout);
            // The file name is the same every time, so each share overwrites the previous image.
            // Any failure in this block, such as a zero-size layout, is only printed and nothing
            // is shared.
            File imageDir= new File(getExternalCacheDir(), "my_images/");
            imageDir.mkdirs();
            File imageFile = new File(imageDir, "Image_123.png");
            FileOutputStream fos= new FileOutputStream(imageFile);
            try{
                // A failed write is only logged, and the share below still goes ahead with
                // whatever the file holds.
                if (image != null) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                fos.flush();
                fos.close();
                imageFile.setReadable(true, false);

                Log.d("shareimage","bitmap set");

            }catch (Exception e){
                Log.d("shareimage","bitmap error "+e.getMessage());
                e.printStackTrace();
            }

            try
            {
                String shareContent=getResources().getString(R.string.take_a_look_at)+" "+getResources().getString(R.string.app_name);
                shareContent+=" "+getResources().getString(R.string.link_start)+getPackageName();
                // The authority must match a FileProvider declared for this package whose paths
                // cover my_images in the external cache; otherwise getUriForFile throws
                // IllegalArgumentException, which the outer catch takes.
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", imageFile);
                Intent shareIntent= new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                // Lets the receiving app read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM,contentUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            // Restores the cards whether or not the share succeeded.
            doneCardView.setVisibility(View.VISIBLE);
            shareCardView.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
