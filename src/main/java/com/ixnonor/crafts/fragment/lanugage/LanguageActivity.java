/*
 * Lists language names from one string array and, on a tap, stores the code at the same index of a
 * second array. It then restarts the app at SplashScreen in a fresh task. The two arrays must have
 * the same length and order, because the code is chosen by position.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.SplashScreen;

import asmr.videos.slicing.cutting.relaxing.R;

/**
 * Lists the languages the app knows. A tap saves "languageset" and restarts from SplashScreen,
 * which applies it.
 */
public class LanguageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        setTitle(R.string.language);
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        ListView list = findViewById(R.id.screenList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.language_names)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // If codes were shorter than the names list, a tap on a later row would throw
            // ArrayIndexOutOfBoundsException.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("languageset", codes[position]).apply();
            Intent intent = new Intent(this, SplashScreen.class);
            // NEW_TASK together with CLEAR_TASK ends every activity in the current task, so no
            // screen built under the old language stays on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
