package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import asmr.videos.slicing.cutting.relaxing.R;

/**
 * The favourites screen. Nothing in the app stores favourites yet, so it says so.
 */
public class FavoriteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_screen);
        setTitle(R.string.favourites);
        ((TextView) findViewById(R.id.screenText)).setText(R.string.no_favourites);
    }
}
