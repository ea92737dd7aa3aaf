/*
 * A SeekBar that can run right to left for right-to-left page progression. When the public
 * direction field equals RIGHT_TO_LEFT's value, drawing is mirrored around the view centre and
 * touch x positions are mirrored to match. The base SeekBar therefore computes progress consistent
 * with what the user sees.
 */
package com.torvatec.android.numilog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.torvatec.android.numilog.activity.reader.AdobeReaderTileActivity;

public class ReversableSeekBar extends SeekBar
{
    /**
     * Holds a PageProgressionDirection value. It is read on every draw and every touch, so a
     * change applies from the next redraw and the next touch.
     */
    public int direction = AdobeReaderTileActivity.PageProgressionDirection.DEFAULT.getValue();

    public ReversableSeekBar(Context context)
    {
        super(context);
    }

    public ReversableSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ReversableSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (direction == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
            float px = (float) getWidth() / 2.0f;
            float py = (float) getHeight() / 2.0f;
            // Scaling x by -1 around the centre maps a point at x to width - x.
            canvas.scale(-1, 1, px, py);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (direction == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
            // Mirrors the touch x so the flipped thumb follows the finger; for example, with width
            // 200 a touch at 30 becomes 170.
            event.setLocation(getWidth()-event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }
}
