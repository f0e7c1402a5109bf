/*
 * Binds each Exercise to a row that shows its title and its duration as mm:ss. A tap restarts
 * ExerciseActivity's session at that row. The click reaches the activity through its public
 * exerciseTimer and delayTimer fields and its setupExercise method. The chosen position and full
 * duration go through the shared preferences file named after the package.
 */
package com.ixnonor.crafts.exercise_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import asmr.videos.slicing.cutting.relaxing.R;
import workout.Exercise;

/**
 * Rows of the exercise list sheet. A tap jumps the session to that exercise, from its full length,
 * and closes the sheet.
 */
public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseHolder> {
    private final Context context;
    private final ExerciseActivity activity;
    private final List<Exercise> exercises;
    private final int loop;
    private final ExerciseListBottomSheet sheet;

    public ExerciseAdapter(Context context, ExerciseActivity activity, List<Exercise> exercises, int loop, ExerciseListBottomSheet sheet) {
        this.context = context;
        this.activity = activity;
        this.exercises = exercises;
        this.loop = loop;
        this.sheet = sheet;
    }

    @NonNull
    @Override
    public ExerciseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExerciseHolder(LayoutInflater.from(context).inflate(R.layout.exercise_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExerciseHolder holder, int position) {
        Exercise exercise = exercises.get(position);
        holder.title.setText(exercise.getTitle());
        // Duration is in seconds, so 125 shows as "02:05". Minutes are not capped: 6000 seconds
        // show as "100:00".
        holder.duration.setText(String.format(Locale.getDefault(), "%02d:%02d", exercise.getDuration() / 60, exercise.getDuration() % 60));
        // The listener captures this bind's position and exercise.
        holder.itemView.setOnClickListener(view -> {
            // Both timers are stopped first, so neither the old countdown nor a pending delay
            // keeps running against the newly chosen exercise. Either timer is null until the
            // activity has created it.
            if (activity.exerciseTimer != null) {
                activity.exerciseTimer.cancel();
            }
            if (activity.delayTimer != null) {
                activity.delayTimer.cancel();
            }
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // These keys are written before setupExercise runs. apply updates the in-memory
            // preferences at once, so reads on the same thread already see the new position and
            // the full duration. The long duration is narrowed to int here.
            prefs.edit().putInt("currentExercisePosition", position)
                    .putInt("currentDuration", (int) exercise.getDuration())
                    .putBoolean("fromBottomSheet", true).apply();
            activity.setupExercise();
            sheet.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    static class ExerciseHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView duration;

        ExerciseHolder(View view) {
            super(view);
            title = view.findViewById(R.id.exerciseTitle);
            duration = view.findViewById(R.id.exerciseDuration);
        }
    }
}
