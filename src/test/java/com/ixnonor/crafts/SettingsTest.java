/*
 * Opens the settings tab of MainActivity with openSettings(), clicks its cards through click(),
 * and checks either the package-named preferences or the next activity start Robolectric recorded.
 * Preferences that shape the tab, such as "purchased" and "multiplelanguages", must be written
 * before openSettings, because the tab reads them when it opens. The last test opens the target
 * screens directly to check what they do with the extras the cards send.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import asmr.videos.slicing.cutting.relaxing.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Name equal to the package name and mode 0 (private) give the same file the app reads and
     * writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    private MainActivity openSettings() {
        // setup() runs the activity through create, start and resume before the settings item is
        // selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_settings);
        // Runs what the selection posted to the main looper, so the settings views exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the oldest start not yet read, or null if the click started nothing; each call
        // consumes one, so successive clicks each get their own intent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void versionAndNotificationToggle() {
        MainActivity main = openSettings();
        assertEquals("Version 2.4.1", text(main, R.id.version));
        // without POST_NOTIFICATIONS the label reads "off" and the pref is forced off
        assertEquals(app.getString(R.string.off), text(main, R.id.autoMayarrow));
        // The default passed is true, so reading false proves the app stored false.
        assertEquals(false, prefs.getBoolean("notification", true));

        // Each click flips both the stored flag and the label: on after the first, off after the
        // second.
        click(main, R.id.autoMay);
        assertEquals(true, prefs.getBoolean("notification", false));
        assertEquals(app.getString(R.string.notify_on), text(main, R.id.autoMayarrow));
        click(main, R.id.autoMay);
        assertEquals(false, prefs.getBoolean("notification", true));
        assertEquals(app.getString(R.string.notify_off), text(main, R.id.autoMayarrow));
    }

    @Test
    public void premiumThemeCardCyclesAndTheNextStartAppliesIt() {
        // Unlike the first test, the permission is granted, so opening the tab does not force the
        // notification preference off.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Written before the tab opens, so the remove-ads arrow is hidden and the theme card
        // cycles instead of offering premium.
        prefs.edit().putBoolean("purchased", true).apply();
        MainActivity main = openSettings();
        assertEquals(View.GONE, main.findViewById(R.id.RemoveAdsarrow).getVisibility());
        // From a fresh start, clicks give YES, NO, FOLLOW_SYSTEM, then YES again, so the cycle has
        // three steps and wraps around.
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_YES};
        for (int mode : modes) {
            main.findViewById(R.id.darkTheme).performClick();
            assertEquals(mode, prefs.getInt("themeOfApp", 0));
            // Each click both saves "themeOfApp" and applies the mode globally at once.
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode());
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // After the global mode is reset, running the application's onCreate again restores YES
        // from "themeOfApp".
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void themeCardWithoutPurchaseOffersPremium() {
        MainActivity main = openSettings();
        main.findViewById(R.id.darkTheme).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // -1 is returned only while the key is absent, so no theme was saved.
        assertEquals(-1, prefs.getInt("themeOfApp", -1));
        // The positive button opens OnBoardingMainActivity with the same "fromCardView" extra that
        // the remove-ads card sends.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("fromCardView", started.getStringExtra("fromCardView"));
    }

    @Test
    public void cardsOpenTheirScreens() {
        // With this flag set the change-language card is shown (checked below).
        prefs.edit().putBoolean("multiplelanguages", true).apply();
        MainActivity main = openSettings();
        // Each click returns the intent its own card started; some cards are told apart by an
        // extra, others by their target class.
        assertEquals("fromCardView", click(main, R.id.RemoveAds).getStringExtra("fromCardView"));
        assertEquals(SignupActivity.class.getName(), click(main, R.id.newCategory).getComponent().getClassName());
        assertEquals("changePrefs", click(main, R.id.changePrefs).getStringExtra("changePrefs"));
        assertEquals("privacy", click(main, R.id.privacyPolicy).getStringExtra("privacy"));
        assertEquals("termsofuse", click(main, R.id.TermsOfUse).getStringExtra("termsofuse"));
        assertEquals(FavoriteActivity.class.getName(), click(main, R.id.favs).getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.changelanguage).getVisibility());
        assertEquals(LanguageActivity.class.getName(), click(main, R.id.changelanguage).getComponent().getClassName());
        // The keto card stays hidden with these preferences.
        assertEquals(View.GONE, main.findViewById(R.id.ketoRecipe).getVisibility());
    }

    @Test
    public void shareRateAndMoreAppsStartTheirIntents() {
        MainActivity main = openSettings();
        // Sharing goes through a chooser; the intent inside EXTRA_INTENT carries text ending in
        // this package's store id.
        Intent share = click(main, R.id.tellFriendRelative);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
        // Robolectric does not check intent resolution by default, so the store intent starts even
        // with no store app installed.
        assertEquals("market://details?id=" + app.getPackageName(), click(main, R.id.RateApp).getDataString());
        assertEquals("play.google.com", click(main, R.id.moreappsRelative).getData().getHost());

        // with no store app, rating falls back to the web page
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        // The fake browser is registered for exactly the web URL intent, so only that view intent
        // resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checking on, starting an intent nothing resolves fails, so the store intent cannot
        // start and rating opens the web page.
        shadowOf(app).checkActivities(true);
        assertEquals(web, click(main, R.id.RateApp).getDataString());
    }

    @Test
    public void screensOpenedFromSettingsDoTheirPart() {
        // The "termsofuse" extra makes the shared screen show the terms text.
        PrivacyAndTerms terms = Robolectric.buildActivity(PrivacyAndTerms.class,
                new Intent(app, PrivacyAndTerms.class).putExtra("termsofuse", "termsofuse")).setup().get();
        assertEquals(app.getString(R.string.terms_text), ((TextView) terms.findViewById(R.id.screenText)).getText().toString());

        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class,
                new Intent(app, OnBoardingMainActivity.class).putExtra("changePrefs", "changePrefs")).setup().get();
        ListView genders = onboarding.findViewById(R.id.screenList);
        // Position 1 is the second entry; the default "woman" in the read below proves "man" was
        // written.
        genders.performItemClick(null, 1, 1);
        assertEquals("man", prefs.getString("gender", "woman"));

        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView languages = language.findViewById(R.id.screenList);
        // Position 2 stores "de" and then starts SplashScreen.
        languages.performItemClick(null, 2, 2);
        assertEquals("de", prefs.getString("languageset", "en"));
        assertEquals(SplashScreen.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());
    }
}
