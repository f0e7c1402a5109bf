/*
 * Entry screen that, before inflating, applies the premium theme and saved language from the
 * package-named SharedPreferences and clears the stored current-course entries. It then styles the
 * logo, keeps any "link" extra, and starts a background thread that waits one second, launches
 * MainActivity with that link and starts a two-second timer that finishes the splash. A separate
 * permission path shows a delayed dialog asking for storage write access and handles its result
 * under request code 224, sharing permissionRequestCount and loadingThread with onCreate.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import asmr.videos.slicing.cutting.relaxing.R;

import java.util.Locale;

public class SplashScreen extends Activity {
    Thread loadingThread;
    /**
     * Incremented each time showPermissionDialog runs; onRequestPermissionsResult compares it
     * against 2 before prompting again.
     */
    int permissionRequestCount = 0;
    String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Empty means no deep link; it is filled from the launching intent's "link" extra and
     * forwarded to MainActivity only when non-empty.
     */
    String deepLink = "";
    /**
     * Takes the first entry of the locale list on Android N and later, the single locale field
     * before that; returns null if reading throws.
     */
    private Locale getLocaleFromConfig(Configuration config) {
        Locale locale = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }
    /**
     * Returns false at the first permission not granted. Below Android M, or with a null context
     * or array, nothing is checked and it returns true, as it also does when a check throws.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    public void setAppLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale systemLocale = getLocaleFromConfig(config);
            // Only switch when the current configuration differs from the requested locale
            if( systemLocale != null && !systemLocale.equals(locale)){
                // Besides the resources' configuration, this changes the process-wide default
                // locale used by formatting.
                Locale.setDefault(locale);
                // A copy is edited so the live configuration object is left alone until
                // updateConfiguration applies the change.
                Configuration conf = new Configuration(config);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(locale);
                }
                resources.updateConfiguration(conf, resources.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new Typeface from the asset on each call; onCreate calls it twice.
     */
    public Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
    void showPermissionDialog() {
        try {
            permissionRequestCount += 1;
            // 800 ms in total with a 1000 ms interval, so no tick fires and the timer only delays
            // the dialog.
            new CountDownTimer(800, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    try {
                        // Not cancelable, so OK is the only way out, and it asks for the
                        // permissions again under code 224.
                        new AlertDialog.Builder(SplashScreen.this).setCancelable(false).setMessage(R.string.promt_permissions2).setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ActivityCompat.requestPermissions(SplashScreen.this, requiredPermissions, 224);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create().show();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme has to be set before super.onCreate and setContentView to affect the
            // inflated views.
            boolean value = getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false);
            if(value){
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d("afawefaw", "id: dietListJson_"+getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("currentCourseId",""));
            Log.d("afawefaw", "dietListJson_ : "+getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("dietListJson_"+getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("currentCourseId",""),""));
            // The list key is built from the current course id, so it is removed before
            // currentCourseId itself; in the reverse order the lookup would return "" and remove
            // "dietListJson_" instead, leaving the real list behind.
            getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().remove("dietListJson_"+getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("currentCourseId","")).apply();
            getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
            getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().remove("currentCourseId").apply();
            getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().remove("currentCourseName").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing preference defaults to "en", and "en" skips setAppLocale, keeping the
            // device locale.
            String languageCode = getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(languageCode);
            if(!languageCode.equals("en")){
                setAppLocale(SplashScreen.this,locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which Android enforces by
        // throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        try {
            boolean premiumapp = getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false);
            if(premiumapp) {
                // Premium builds recolor the root layout and relabel textView3, which is made
                // visible and given the font further down.
                int premiumColor = Color.parseColor("#D6B47D");
                View mainLayout = findViewById(R.id.main_layout);
                mainLayout.setBackgroundColor(premiumColor);

                TextView premiumLabel = findViewById(R.id.textView3);
                premiumLabel.setText("PREMIUM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("link")) {
                deepLink = intent.getStringExtra("link");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            TextView tv2 = findViewById(R.id.textView3);
            TextView tv = findViewById(R.id.textView);
            ImageView imageView = findViewById(R.id.imageView4);
            ImageView imageView2 = findViewById(R.id.imageView);
            tv2.setTypeface(loadTypeface(getApplicationContext()));
            tv.setTypeface(loadTypeface(getApplicationContext()));
            tv2.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_launcher1);
            imageView2.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created here but started by the loading thread after startActivity, so the splash
        // finishes about two seconds after MainActivity is launched.
        final CountDownTimer finishTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                try {
                    SplashScreen.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Sleeps one second off the main thread; the finally block launches MainActivity even if
        // the sleep is interrupted.
        loadingThread = new Thread(){
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }

                finally{
                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                    try {
                        if (!deepLink.isEmpty()) {
                            intent.putExtra("link", deepLink);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    try {
                        finishTimer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        // Started directly from onCreate, without waiting for any permission result.
        loadingThread.start();

        try {
            // Set on every launch of this screen, regardless of premium or language state.
            getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 224:
                // If request is cancelled, the result arrays are empty.
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if ( !hasPermissions(this, requiredPermissions) && permissionRequestCount >= 2 ) {
                            showPermissionDialog();
                            break;
                        } else {
                            loadingThread.start();
                        }
                    } else {
                        if ( !hasPermissions(this, requiredPermissions) && permissionRequestCount >= 2 ) {
                            showPermissionDialog();
                            break;
                        } else {
                            loadingThread.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
