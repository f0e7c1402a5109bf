/*
 * Checks the search box on MainActivity: each setText triggers the filter, and rows() reads the
 * titles the RecyclerView actually lays out. The test goes from the full list through a
 * case-insensitive match and a query with no match back to an empty query, checking the no-results
 * label each time.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import asmr.videos.slicing.cutting.relaxing.R;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static List<String> rows(RecyclerView list) {
        // Rows exist as child views only after layout, so the list is measured and laid out at
        // 1080 by 4000 px; that height must fit all eight rows or the count would fall short.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return texts;
    }

    @Test
    public void typingFiltersTheItemsCaseInsensitively() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        EditText box = main.findViewById(R.id.search_box);
        TextView noResults = main.findViewById(R.id.noresults);

        // itemTitles is the activity's own list, so before filtering the shown rows must equal it
        // in order.
        assertEquals(main.itemTitles, rows(list));
        assertEquals(8, rows(list).size());

        // An upper-case query still matches "Soap Cutting" and "Kinetic Sand Cutting", so the
        // comparison ignores case.
        box.setText("CUTTING");
        assertEquals(List.of("Soap Cutting", "Kinetic Sand Cutting"), rows(list));
        assertEquals(View.GONE, noResults.getVisibility());

        box.setText("no such video");
        assertEquals(0, rows(list).size());
        assertEquals(View.VISIBLE, noResults.getVisibility());

        // Clearing the query restores all eight rows and hides the label again.
        box.setText("");
        assertEquals(8, rows(list).size());
        assertEquals(View.GONE, noResults.getVisibility());
    }
}
