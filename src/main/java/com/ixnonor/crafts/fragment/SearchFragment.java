/*
 * Fragment showing a search box over a single-column list of titles that narrows as the user
 * types. On first view creation it inflates the layout, takes the activity's content loader or
 * builds a new one, fills the list with every title, and binds it to a SearchResultsAdapter. Each
 * text change re-runs the filter, passes the new list to the adapter, refreshes it and toggles the
 * no-results label.
 */
package com.ixnonor.crafts.fragment;

import content.ContentLoader;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asmr.videos.slicing.cutting.relaxing.R;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.SearchResultsAdapter;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    View    rootView;
    RecyclerView recyclerView;
    SearchResultsAdapter resultsAdapter;

    /**
     * Each filter call replaces this list rather than clearing it, so the adapter keeps the old
     * list until setItems hands it the new one.
     */
    public ArrayList<String> results = new ArrayList<>();
    EditText    searchBox;
    ContentLoader contentLoader;
    TextView noResultsView;


    // Case-insensitive substring match against the activity's item list
    private void filterResults(String query){
        try {

            query = query.toLowerCase();
            // If the activity is null or not a MainActivity, the cast or field access below
            // throws, the exception is printed, and results stays this empty list.
            results = new ArrayList<>();
            for (String item : ((MainActivity)(getActivity())).itemTitles) {
                // For example, the query "box" matches the title "Soap Box".
                if (item.toLowerCase().contains(query)) {
                    results.add(item);

                }
            }
        }catch(Exception e){e.printStackTrace();}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; later calls return the same view, keeping its
        // list, listener and typed text.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.search_fragment, container, false);
            // Falls back to a new ContentLoader when the activity's contentLoader is null or the
            // activity is not a MainActivity.
            try{contentLoader = ((MainActivity)(getActivity())).contentLoader;if(contentLoader == null){contentLoader = new ContentLoader(getActivity(), null, null);}}
            catch(Exception e){contentLoader = new ContentLoader(getActivity(), null, null);}

            recyclerView = rootView.findViewById(R.id.recyclerView);
            searchBox = rootView.findViewById(R.id.search_box);
            noResultsView = rootView.findViewById(R.id.noresults);
            // A grid with one span lays items out as a plain vertical list.
            int spanCount = 1;

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
            recyclerView.setLayoutManager(gridLayoutManager);

            try {
                // Every string contains the empty string, so the list starts with all titles.
                filterResults("");
            }catch (Exception e){e.printStackTrace();}

            resultsAdapter = new SearchResultsAdapter(results, getActivity());
            recyclerView.setAdapter(resultsAdapter);
            searchBox.setHint("Search here");

            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        filterResults(s.toString().toLowerCase());
                        // setItems must run before refresh, because results now points to a new
                        // list.
                        resultsAdapter.setItems(results);
                        resultsAdapter.refresh();
                        try{
                            // The label's visibility is set only here, on text changes, not when
                            // the view is first created.
                            if(results.size()<1){
                                noResultsView.setVisibility(View.VISIBLE);
                            }
                            else{
                                noResultsView.setVisibility(View.GONE);
                            }
                        }catch(Exception e){e.printStackTrace();}

                    }catch (Exception e){e.printStackTrace();}
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        return rootView;
    }


}
