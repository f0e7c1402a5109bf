/*
 * Shows a list of strings, one per row, in the title view of search_row. A caller swaps in a new
 * list with setItems and then calls refresh. setItems alone does not notify the RecyclerView, so
 * the rows stay stale until refresh is called.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import asmr.videos.slicing.cutting.relaxing.R;

/**
 * One row per matching item title of the Search screen.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultHolder> {
    private ArrayList<String> items;
    private final Activity activity;

    public SearchResultsAdapter(ArrayList<String> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * The list is kept by reference, so the caller's later changes to it appear after the next
     * refresh.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void refresh() {
        // notifyDataSetChanged rebinds every visible row, because no item-level change is
        // computed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(activity).inflate(R.layout.search_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        holder.title.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ResultHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }
}
