/*
 * Draws a progress ring. A full grey circle is the track, and a coloured arc starts at twelve
 * o'clock and sweeps clockwise in proportion to progress over max. setMax and setProgress only
 * store the value and call invalidate, so the next onDraw repaints with it.
 */
package com.ixnonor.crafts.exercise_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the elapsed part of the current exercise (progress of max).
 */
public class CircularSeekBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint elapsed = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private long progress = 0;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(24f);
        track.setColor(Color.parseColor("#CFD8DC"));
        elapsed.setStyle(Paint.Style.STROKE);
        elapsed.setStrokeWidth(24f);
        elapsed.setColor(Color.parseColor("#3F51B5"));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 16 px inset keeps the 24 px stroke inside the view. The stroke is centred on the
        // path, so it reaches 12 px outward, leaving a 4 px margin.
        bounds.set(16f, 16f, getWidth() - 16f, getHeight() - 16f);
        canvas.drawArc(bounds, 0, 360, false, track);
        if (max > 0) {
            // Progress is clamped to max, so the arc never passes a full turn. For example, max 60
            // and progress 15 give 360 × 15 / 60 = 90°, from twelve to three o'clock. A max of
            // zero or less skips the arc and avoids dividing by zero.
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, max) / max, false, elapsed);
        }
    }
}
