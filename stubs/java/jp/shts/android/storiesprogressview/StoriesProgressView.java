/*
 * Builds one horizontal ProgressBar per story and fills the current bar from a main-looper Handler
 * tick every 50 ms. It adds up elapsed uptime so that pause and resume continue where they
 * stopped. When elapsed time reaches the story duration, the current bar is filled and the next
 * one plays, with onNext; after the last bar it calls onComplete instead. reverse clears the
 * current and previous bars and replays the previous one.
 */
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the StoriesProgressView library, which no registry here serves: one bar per
 * story that fills over the story duration, then onNext and the next bar; onComplete after the
 * last. skip ends the current bar, reverse goes back one, pause and resume hold the current bar.
 */
public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final int FULL = 1000;
    private static final long FRAME = 50L;
    private final List<ProgressBar> bars = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long storyDuration = 2000L;
    private int current = -1;
    /** Time the current bar has run, up to lastTick; running is false while paused or stopped. */
    private long elapsed;
    private long lastTick;
    private boolean running;
    private StoriesListener storiesListener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            elapsed += now - lastTick;
            lastTick = now;
            if (elapsed >= storyDuration) {
                running = false;
                finish(current);
            } else {
                bars.get(current).setProgress((int) (FULL * elapsed / storyDuration));
                handler.postDelayed(this, FRAME);
            }
        }
    };

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int storiesCount) {
        stop();
        removeAllViews();
        bars.clear();
        for (int i = 0; i < storiesCount; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(FULL);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(2, 0, 2, 0);
            addView(bar, params);
            bars.add(bar);
        }
    }

    public void setStoryDuration(long duration) {
        storyDuration = duration;
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void startStories(int from) {
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setProgress(i < from ? FULL : 0);
        }
        play(from);
    }

    public void skip() {
        if (current >= 0 && current < bars.size()) {
            stop();
            finish(current);
        }
    }

    public void reverse() {
        if (current >= 0 && current < bars.size()) {
            stop();
            bars.get(current).setProgress(0);
            int previous = Math.max(current - 1, 0);
            bars.get(previous).setProgress(0);
            play(previous);
            if (storiesListener != null) {
                storiesListener.onPrev();
            }
        }
    }

    public void pause() {
        if (running) {
            handler.removeCallbacks(tick);
            elapsed += SystemClock.uptimeMillis() - lastTick;
            running = false;
        }
    }

    public void resume() {
        if (!running && current >= 0 && current < bars.size() && elapsed < storyDuration) {
            running = true;
            lastTick = SystemClock.uptimeMillis();
            handler.postDelayed(tick, FRAME);
        }
    }

    public void destroy() {
        stop();
    }

    private void play(int index) {
        stop();
        current = index;
        elapsed = 0;
        resume();
    }

    private void stop() {
        handler.removeCallbacks(tick);
        running = false;
    }

    private void finish(int index) {
        bars.get(index).setProgress(FULL);
        if (index + 1 < bars.size()) {
            play(index + 1);
            if (storiesListener != null) {
                storiesListener.onNext();
            }
        } else if (storiesListener != null) {
            storiesListener.onComplete();
        }
    }
}
