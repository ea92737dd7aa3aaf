/*
 * Turns a ProgressBar into a draggable horizontal slider by mapping the touch x position to a
 * progress value between 0 and getMax. Down and move events set the bar's progress and report
 * SLIDER_PROGRESS_MOVE to an optional OnProgressChangeListener. The release reports
 * SLIDER_PROGRESS_UP without calling setProgress.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.torvatec.android.numilog.Constants;

public class HorizontalSlider
        extends ProgressBar {

    /**
     * Pixels trimmed from each side of the width before the touch position is scaled.
     */
    private static int padding = 2;
    private OnProgressChangeListener listener;

    public interface OnProgressChangeListener {

        void onProgressChanged(View v, int progress, int action);

    }

    public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSlider(Context context) {
        super(context);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

            float x_mouse = event.getX() - padding;
            float width = getWidth() - padding * 2;
            // For example, with width 204, max 100 and x 52: x_mouse is 50, width is 200, and
            // progress is round(100 * 0.25) = 25.
            int progress = Math.round(getMax() * (x_mouse / width));

            // Touches left of the padding or past the right edge are clamped to the range 0 to
            // max.
            if (progress < 0) {
                progress = 0;
            }
            if (progress > getMax()) {
                progress = getMax();
            }

            setProgress(progress);
            if (listener != null) {
                // progress is still being dragged
                listener.onProgressChanged(this, progress, Constants.SLIDER_PROGRESS_MOVE);
            }

        }

        // Same mapping as above, but the value is only reported; the bar keeps the progress set by
        // the last down or move event.
        if (action == MotionEvent.ACTION_UP) {
            float x_mouse = event.getX() - padding;
            float width = getWidth() - padding * 2;
            int progress = Math.round(getMax() * (x_mouse / width));

            if (progress < 0) {
                progress = 0;
            }
            if (progress > getMax()) {
                progress = getMax();
            }

            if (listener != null) {
                // touch released
                listener.onProgressChanged(this, progress, Constants.SLIDER_PROGRESS_UP);
            }

        }
        // Consuming every event keeps the gesture on this view, so it keeps receiving the move and
        // up events.
        return true;
    }

}
