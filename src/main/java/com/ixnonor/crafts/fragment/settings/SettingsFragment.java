/*
 * Builds the settings screen: onCreateView inflates one layout and reads the app's private
 * SharedPreferences to decide premium status, notification state, theme mode and which cards to
 * show. It then gives each card a click listener. Most listeners launch another activity, some
 * with an extra naming the entry point. The theme and notification cards instead flip a stored
 * preference and update a status TextView kept in a field. Premium status comes from three
 * purchase flags. Several taps also log a Firebase Analytics event tagged with the stored language
 * code.
 */
package com.ixnonor.crafts.fragment.settings;

import static android.content.Context.MODE_PRIVATE;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import asmr.videos.slicing.cutting.relaxing.R;

/**
 * Fragment whose only lifecycle override is onCreateView; the state it sets up lives in fields
 * that the anonymous click listeners read and update after it returns.
 */
public class SettingsFragment extends Fragment {

    /**
     * Inflated layout, used for every view lookup and returned to the fragment manager.
     */
    View rootView;
    /**
     * Arrow on the remove-ads card, hidden for premium users.
     */
    ImageView removeAdsArrow;
    /**
     * Notification status label, assigned inside the typeface try block and rewritten by the
     * notification card's listener.
     */
    TextView notifyStatusText;
    /**
     * Preferences file named after the package, opened in private mode; assigned before any
     * listener is installed, and read again on each tap so handlers see current values.
     */
    SharedPreferences prefs;
    /**
     * Snapshot of premium status taken once at view creation; the theme listener rechecks the
     * three flags itself rather than trusting this.
     */
    boolean isPremium = false;
    /**
     * Theme status label showing Auto, Dark or Light; set at creation and on each theme tap.
     */
    TextView themeStatusText;

    /**
     * Stored notification preference as read at creation, default true; only used to pick the
     * first label.
     */
    boolean notificationsEnabled = true;
    /**
     * Builds a new Typeface from the bundled Roboto-Regular.ttf asset on every call;
     * createFromAsset throws a RuntimeException if the asset is missing, which the callers'
     * surrounding try blocks catch.
     */
    public Typeface loadRobotoTypeface(Context context) {
        // Load the Roboto typeface from assets
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }




    /**
     * Inflates fragment_settings2 without attaching it to the container, since the fragment
     * manager attaches the returned view. It then sets labels and visibility and installs a
     * listener on each card. Listeners can only fire after this returns, so prefs and the label
     * fields are already assigned when they run.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Passing false avoids adding the view to the container twice.
        rootView=inflater.inflate(R.layout.fragment_settings2,container,false);

        // Preferences and related initialization
        prefs = requireActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE);
        // Any one flag is enough: monthlySubscribed true with the other two false still gives
        // isPremium true.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed",false) || prefs.getBoolean("sixMonthSubscribed",false);
        notificationsEnabled = prefs.getBoolean("notification", true);



        //Card Views and Scrollview Initialization
        CardView tellFriendRelative=rootView.findViewById(R.id.tellFriendRelative);
        CardView privacyPolicy=rootView.findViewById(R.id.privacyPolicy);
        CardView termsOfUse=rootView.findViewById(R.id.TermsOfUse);
        CardView rateApp=rootView.findViewById(R.id.RateApp);
        CardView moreAppsRelative=rootView.findViewById(R.id.moreappsRelative);
        CardView removeAds=rootView.findViewById(R.id.RemoveAds);
        CardView autoMay=rootView.findViewById(R.id.autoMay);
        CardView changePrefs=rootView.findViewById(R.id.changePrefs);
        CardView favs=rootView.findViewById(R.id.favs);
        CardView changeLanguage=rootView.findViewById(R.id.changelanguage);
        CardView newCategory=rootView.findViewById(R.id.newCategory);
        CardView darkTheme=rootView.findViewById(R.id.darkTheme);
        CardView ketoRecipe=rootView.findViewById(R.id.ketoRecipe);
        // The keto card is always hidden here, even though its listener and ripple are still
        // installed further down.
        ketoRecipe.setVisibility(View.GONE);
        CardView needHelp = rootView.findViewById(R.id.NeedHelpRelative);

        removeAdsArrow=rootView.findViewById(R.id.RemoveAdsarrow);
        ScrollView scrollView=rootView.findViewById(R.id.scrollView);

        // Hides the more-apps card when the package name equals one particular id; the catch also
        // absorbs a null activity.
        try{
            if(getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")){
                moreAppsRelative.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            // This card is hidden and its listener does nothing.
            needHelp.setVisibility(View.GONE);
            needHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }


        // A package name containing "kids" hides the request-a-category card; any other package
        // shows it.
        if(getActivity().getPackageName().contains("kids")){
            newCategory.setVisibility(View.GONE);
        }else{
            newCategory.setVisibility(View.VISIBLE);
        }


        //Version number
        try {
            // Prefixes "Version " to versionName from this package's own PackageInfo, fetched with
            // flags 0. If the lookup throws NameNotFoundException, the layout's default text
            // stays.
            String versionName = "Version "+getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            TextView appVersion=rootView.findViewById(R.id.version);
            appVersion.setText(versionName);
            appVersion.setTypeface(loadRobotoTypeface(getContext()));
            Log.d("versionnum","no: " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum","error: " + e.getMessage());
            e.printStackTrace();
        }



        // Apply the Roboto typeface and the status texts
        try {
            // This whole block shares one catch. A missing view or font asset at any step skips
            // everything after it, including the assignment of notifyStatusText that the
            // notification listener relies on.
            TextView privacyPolicyText=rootView.findViewById(R.id.privacyPolicyText1);
            privacyPolicyText.setTypeface(loadRobotoTypeface(getContext()));
            TextView changeLanguageText=rootView.findViewById(R.id.changelanguageText);
            changeLanguageText.setTypeface(loadRobotoTypeface(getContext()));
            TextView termsOfUseText=rootView.findViewById(R.id.TermsOfUseText1);
            termsOfUseText.setTypeface(loadRobotoTypeface(getContext()));
            TextView tellFriendText=rootView.findViewById(R.id.text1);
            tellFriendText.setTypeface(loadRobotoTypeface(getContext()));
            TextView newCategoryText=rootView.findViewById(R.id.newCategoryText);
            newCategoryText.setTypeface(loadRobotoTypeface(getContext()));
            TextView ketoText=rootView.findViewById(R.id.ketoText);
            ketoText.setTypeface(loadRobotoTypeface(getContext()));
            themeStatusText=rootView.findViewById(R.id.darkThemearrow);
            themeStatusText.setTypeface(loadRobotoTypeface(getContext()));
            TextView themeText=rootView.findViewById(R.id.text4);
            themeText.setTypeface(loadRobotoTypeface(getContext()));
            TextView removeAdsText=rootView.findViewById(R.id.RemoveAdsText);
            removeAdsText.setTypeface(loadRobotoTypeface(getContext()));
            // Premium users see the premium label in place of the remove-ads text.
            if(isPremium){
                removeAdsText.setText(getString(R.string.premium_user));
            }
            notifyStatusText=rootView.findViewById(R.id.autoMayarrow);
            notifyStatusText.setTypeface(loadRobotoTypeface(getContext()));
            // The first label follows the stored preference before the permission check below may
            // override it.
            if(notificationsEnabled) {
                notifyStatusText.setText(getString(R.string.notify_on));


            }else{
                notifyStatusText.setText(getString(R.string.notify_off));
            }

            try{
                // When POST_NOTIFICATIONS is not granted, the label is forced to off and false is
                // written to the stored preference. The notification card's next tap then takes
                // its turn-on branch.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    notifyStatusText.setText(getContext().getResources().getString(R.string.off));
                    prefs.edit().putBoolean("notification", false).apply();
                }
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }

            TextView notificationsText=rootView.findViewById(R.id.autoMayText);
            notificationsText.setTypeface(loadRobotoTypeface(getContext()));
            TextView favsText=rootView.findViewById(R.id.favsText);
            favsText.setTypeface(loadRobotoTypeface(getContext()));
            TextView changePrefsText=rootView.findViewById(R.id.changePrefsText);
            changePrefsText.setTypeface(loadRobotoTypeface(getContext()));
        }catch(Exception e){
            e.printStackTrace();
        }
        // The arrow is hidden and the card disabled, so taps on it no longer reach its click
        // listener.
        if (isPremium){
            removeAdsArrow.setVisibility(View.GONE);
            removeAds.setEnabled(false);
        }
        try {
            // Maps the stored AppCompatDelegate mode to a label. FOLLOW_SYSTEM, which is also the
            // default when the key is unset, shows Auto; YES shows Dark and NO shows Light. Any
            // other stored value matches no branch and leaves the layout's text.
            if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_FOLLOW_SYSTEM) {
                themeStatusText.setText("Auto");
            } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_YES) {
                themeStatusText.setText("Dark");
            } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_NO) {
                themeStatusText.setText("Light");
            }
        }catch (Exception e){
            e.printStackTrace();
        }



        try {
            // Each tap moves the theme one step through the cycle Auto, Dark, Light and back to
            // Auto, storing the new mode and applying it app-wide.
            darkTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Premium is re-read from prefs on every tap, so a purchase completed after
                    // this view was built is honoured without recreating it.
                    if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)) {
                        try{
                        // Example: a stored FOLLOW_SYSTEM becomes MODE_NIGHT_YES with label Dark;
                        // the next tap gives MODE_NIGHT_NO and Light. A stored value outside these
                        // three modes matches nothing, and the tap changes nothing.
                        if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_FOLLOW_SYSTEM) {
                            // The mode is stored before it is applied, because setDefaultNightMode
                            // can recreate running activities. The rebuilt fragment then reads the
                            // new value from prefs for its label.
                            prefs.edit().putInt("themeOfApp", MODE_NIGHT_YES).apply();
                            AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_YES);
                            themeStatusText.setText("Dark");
                        } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_YES) {
                            prefs.edit().putInt("themeOfApp", MODE_NIGHT_NO).apply();
                            AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_NO);
                            themeStatusText.setText("Light");
                        } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_NO) {
                            prefs.edit().putInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM).apply();
                            AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM);
                            themeStatusText.setText("Auto");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    } else {
                        if (!prefs.getBoolean("sixMonthSubscribed",false)) {
                            try{
                            // Non-premium users get a dialog with a single positive button, which
                            // dismisses it and opens the onboarding screen with the fromCardView
                            // extra.
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getString(R.string.discovered_premium));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now), (dialog, which) -> {
                                dialog.dismiss();
                                try{
                                    Intent i = new Intent(getContext(), OnBoardingMainActivity.class);
                                    i.putExtra("fromCardView", "fromCardView");
                                    getContext().startActivity(i);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            });
                            alertDialog.show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        }else{
                            try{
                            if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_FOLLOW_SYSTEM) {
                                prefs.edit().putInt("themeOfApp", MODE_NIGHT_YES).apply();
                                AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_YES);
                                themeStatusText.setText("Dark");
                            } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_YES) {
                                prefs.edit().putInt("themeOfApp", MODE_NIGHT_NO).apply();
                                AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_NO);
                                themeStatusText.setText("Light");
                            } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_NO) {
                                prefs.edit().putInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM).apply();
                                AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM);
                                themeStatusText.setText("Auto");
                            }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
        }catch(Exception e){
            Log.d("settingstheme","error: " + e.getMessage());
            e.printStackTrace();
        }

        // The keto launch and its analytics event sit in separate try blocks, so a failed launch
        // still logs ketoRecipePage.
        ketoRecipe.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    Intent intent = new Intent(getContext(), KetoExplore.class);
                    getContext().startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
                try{
                    Bundle bundle = new Bundle();
                    // Re-opens the same preferences file as prefs to tag the event with the stored
                    // language code, or en when none is stored.
                    bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("ketoRecipePage", bundle);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });



        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears premiumFromSettings before opening the purchase flow with the
                // fromCardView extra. The settingsPremiumButton event is nested in the same outer
                // try, so it is logged only if startActivity did not throw.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();
                try {
                    Intent i = new Intent(getContext(), OnBoardingMainActivity.class);
                    i.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(i);
                    Log.d("clickedcard","ads");

                    try{
                        Bundle bundle=new Bundle();
                        bundle.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton",bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        newCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens SignupActivity, then logs settingsRequestCategory only if the launch
                    // succeeded.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);

                    try{
                        Bundle bundle=new Bundle();
                        bundle.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory",bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        autoMay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored flag and its label. Both reads default to true, so an unset
                // key counts as on and the first tap turns it off.
                if(!prefs.getBoolean("notification",true)){
                    notifyStatusText.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();

                    // On Android 13 (TIRAMISU) and above, turning notifications on without the
                    // runtime permission clears NotifyPermissionAsked rather than requesting the
                    // permission here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            try {
                            prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    Log.d("notificatonis","f " + prefs.getBoolean("notification",true));
                }else if(prefs.getBoolean("notification",true)){
                    // Turning off needs no permission check; it only stores false and changes the
                    // label.
                    notifyStatusText.setText(getString(R.string.notify_off));
                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis","t " + prefs.getBoolean("notification",true));
                }
                Log.d("clickedcard","notification");
            }
        });




        // Reopens the onboarding screen with the changePrefs extra, so it can tell this entry
        // apart from the fromCardView launches.
        changePrefs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try{
                    Intent i = new Intent(getContext(), OnBoardingMainActivity.class);
                    i.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(i);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Made visible first, but the multiplelanguages flag decides the final state: the card
        // shows only when that flag is true, and it is false by default.
        try{
            changeLanguage.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("premiumidVals","5 multiplelanguages: " + prefs.getBoolean("multiplelanguages", false));
        if(prefs.getBoolean("multiplelanguages",false)) {
            changeLanguage.setVisibility(View.VISIBLE);
        }else{
            changeLanguage.setVisibility(View.GONE);
        }


        // Opens LanguageActivity and logs settingslanguageChoser, with the event nested inside the
        // launch's try.
        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);

                    try{
                        Bundle bundle=new Bundle();
                        bundle.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser",bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Privacy and terms both open PrivacyAndTerms and differ only in which extra key is set:
        // privacy here, termsofuse below.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent=new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy","privacy");
                    startActivity(intent);

                    Log.d("clickedcard","pirvacy policy");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent=new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse","termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard","terms of use");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Launched through the host activity; any failure is only printed.
                    Intent favsIntent=new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(favsIntent);
                }catch (Exception e){
                    try {
                        e.printStackTrace();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }
        });

        tellFriendRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Log.d("clickedcard","tell friends");
                    // Shares this package's store page link as plain text through the system
                    // chooser, with the same phrase as subject and chooser title.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());

                    startActivity(Intent.createChooser(i, "Enjoy this awesome app"));
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Log.d("clickedcard","rate app");
                    Toast.makeText(getContext(),"Please add review in Google Play.",Toast.LENGTH_SHORT).show();
                    // Tries the market: scheme first. If no installed app handles it,
                    // ActivityNotFoundException falls through to the https store page for the same
                    // package id.
                    Uri webAddress = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, webAddress);
                    // These flags open the store in its own new task and keep it out of the
                    // history stack.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


        moreAppsRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Opens a fixed developer listing URL in whatever app handles https links.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                    startActivity(myIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d("clickedcard","more apps");
            }
        });


        try {
            // Gives each card the ripple drawable as its foreground for touch feedback. Each call
            // resolves the drawable again, and an exception stops the remaining calls in this
            // block.
            privacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            termsOfUse.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellFriendRelative.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            newCategory.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            moreAppsRelative.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            rateApp.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            removeAds.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            favs.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            darkTheme.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            ketoRecipe.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            try{
                autoMay.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Returned unattached; the fragment manager adds it to the container.
        return rootView;
    }

}
