/*
 * Bottom sheet that lists the workout's exercises. It decodes the host activity's "exercises"
 * intent extra into Exercise objects and shows them in a vertical RecyclerView through
 * ExerciseAdapter, which also receives the "loop" extra, the activity passed in and the sheet
 * itself.
 */
package com.ixnonor.crafts.exercise_activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import asmr.videos.slicing.cutting.relaxing.R;
import workout.Exercise;

public class ExerciseListBottomSheet extends BottomSheetDialogFragment {



    ExerciseActivity activity;

    /**
     * The fragment framework uses this empty constructor when it recreates the sheet; activity
     * then stays null and is passed on as null.
     */
    public ExerciseListBottomSheet(){

    }

    public ExerciseListBottomSheet(ExerciseActivity activity){
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog, container, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView itemList = view.findViewById(R.id.itemsRecyclerView);

        try {
            // loop defaults to 0 when the extra is absent. A NullPointerException during setup is
            // only logged, leaving the list without an adapter or layout manager.
            List<Exercise> exerciseList = Exercise.Companion.fromJson(requireActivity().getIntent().getStringExtra("exercises"));
            int loop = getActivity().getIntent().getIntExtra("loop", 0);
            itemList.setAdapter(new ExerciseAdapter(requireContext(),activity,exerciseList, loop, this));
            itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        } catch (NullPointerException e) {
            Log.d("bottomsheetdata", "error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
