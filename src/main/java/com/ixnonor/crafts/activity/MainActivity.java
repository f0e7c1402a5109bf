/*
 * Builds the main screen. onCreate loads the string array of item titles into a resizable list and
 * creates a ContentLoader with no category or language. It then wires the bottom navigation so
 * that each selection replaces the fragment container with a new screen. Search is shown only on a
 * first start; after recreation the fragment manager restores the screen that was showing.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.fragment.SearchFragment;
import com.ixnonor.crafts.fragment.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;

import asmr.videos.slicing.cutting.relaxing.R;
import content.ContentLoader;

/**
 * Main screen: the Search and Settings screens, switched by the bottom navigation. It holds the
 * item titles that Search filters (itemTitles) and the shared ContentLoader (contentLoader).
 */
public class MainActivity extends AppCompatActivity {

    public ArrayList<String> itemTitles;
    public ContentLoader contentLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Wrapped in an ArrayList because the list from Arrays.asList is fixed-size and could not
        // grow or shrink.
        itemTitles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.items)));
        contentLoader = new ContentLoader(this, null, null);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            // Any item other than nav_settings opens Search. Each tap builds a new fragment, so
            // the replaced screen's state is not carried over.
            showScreen(item.getItemId() == R.id.nav_settings ? new SettingsFragment() : new SearchFragment());
            return true;
        });
        // A non-null bundle means recreation. Replacing here would throw away the fragment the
        // manager has just restored.
        if (savedInstanceState == null) {
            showScreen(new SearchFragment());
        }
    }

    private void showScreen(Fragment fragment) {
        // commit only schedules the transaction, which runs later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
