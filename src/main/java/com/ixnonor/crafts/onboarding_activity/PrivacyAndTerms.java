/*
 * Chooses both the title and the body from one flag: whether the intent carries a "termsofuse"
 * extra. The extra's value is never read. Any intent without that extra, including one with no
 * extras, shows the privacy policy.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import asmr.videos.slicing.cutting.relaxing.R;

/**
 * Shows the terms of use with the "termsofuse" extra, the privacy policy otherwise ("privacy").
 */
public class PrivacyAndTerms extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_screen);
        boolean terms = getIntent().hasExtra("termsofuse");
        setTitle(terms ? R.string.terms_of_use : R.string.privacy_policy);
        ((TextView) findViewById(R.id.screenText)).setText(terms ? R.string.terms_text : R.string.privacy_text);
    }
}
