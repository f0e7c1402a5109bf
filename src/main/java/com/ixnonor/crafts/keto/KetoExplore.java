package com.ixnonor.crafts.keto;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import asmr.videos.slicing.cutting.relaxing.R;

/**
 * The keto recipes screen; its Settings card is always hidden.
 */
public class KetoExplore extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_screen);
        setTitle(R.string.keto_recipes);
    }
}
