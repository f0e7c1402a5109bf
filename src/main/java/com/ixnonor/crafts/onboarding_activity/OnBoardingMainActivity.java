package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import asmr.videos.slicing.cutting.relaxing.R;

/**
 * With "changePrefs": the choice of woman or man, saved under "gender" for the calorie estimate.
 * Otherwise ("fromCardView"): the premium offer. The app holds no billing, so nothing here buys.
 */
public class OnBoardingMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("changePrefs")) {
            setContentView(R.layout.activity_list_screen);
            setTitle(R.string.choose_gender);
            final String[] genders = {"woman", "man"};
            ListView list = findViewById(R.id.screenList);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                    new String[]{getString(R.string.woman), getString(R.string.man)}));
            list.setOnItemClickListener((parent, view, position, id) -> {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("gender", genders[position]).apply();
                finish();
            });
        } else {
            setContentView(R.layout.activity_text_screen);
            ((TextView) findViewById(R.id.screenText)).setText(R.string.premium_offer);
        }
    }
}
