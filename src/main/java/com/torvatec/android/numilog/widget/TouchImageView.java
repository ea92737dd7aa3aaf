/*
 * Shows a bitmap inside an ImageView placed by its own matrix. setImage computes a fit scale that
 * makes the whole bitmap fit the view and centres it. zoomTo rescales relative to that fit scale
 * and centres again, and move pans the image within the view's edges. mScale, mCurrentScale and
 * the redundant X/Y offsets hold the current fit scale, actual scale and translation. setImage
 * must run first because the other methods use its screen and bitmap sizes.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    private static final String LOG_TAG = TouchImageView.class
            .getSimpleName();
    private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    Matrix matrix = new Matrix();
    Matrix invert = new Matrix();
    int mode = NONE;

    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Float.MAX_VALUE marks "not computed yet" for the offsets and for mScale.
     */
    float redundantXSpace = Float.MAX_VALUE, redundantYSpace = Float.MAX_VALUE;

    float mScale = Float.MAX_VALUE;

    float mCurrentScale;

    float tempX;
    float tempY;

    Context context;

    int mPreviousDisplayMode = -1;

    public TouchImageView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;

        // This placeholder translation stays only until setImage builds the real matrix.
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * The factor is relative to the fit scale, so with mScale 0.5 the call zoomTo(2) draws at 1.0.
     */
    public void zoomTo(float scale) {
        matrix.setScale(mScale * scale, mScale * scale);
        PointF p = computeImageCenter(mScale * scale);
        mCurrentScale = mScale * scale;
        matrix.postTranslate(p.x, p.y);
        setImageMatrix(matrix);
        redundantXSpace = p.x;
        redundantYSpace = p.y;
    }

    /**
     * A move that would carry an edge inward past the view edge is dropped for that axis, not
     * clamped. With a 1000-pixel view and a 1250-pixel-wide image, x must stay in [-250, 0], so
     * moving from -200 by -100 stays at -200. An image narrower than the view has a positive
     * offset, so it never moves sideways.
     */
    public void move(float x, float y) {

        float mid_x = mScreenWidth / 2f;
        float mid_y = mScreenHeight / 2f;

        tempX = redundantXSpace + x;
        tempY = redundantYSpace + y;

        // The following 4 ifs are used to stop the drag of the image
        // at 4 side

        if (tempX > 0)
            tempX = redundantXSpace;

        if (tempY > 0)
            tempY = redundantYSpace;

        if (tempX < mScreenWidth - (mBitmapWidth * mCurrentScale))
            tempX = redundantXSpace;

        if (tempY < mScreenHeight - (mBitmapHeight * mCurrentScale))
            tempY = redundantYSpace;

        matrix.setScale(mCurrentScale, mCurrentScale);

        matrix.postTranslate(tempX, tempY);
        setImageMatrix(matrix);

        redundantXSpace = tempX;
        redundantYSpace = tempY;

    }

    int mBitmapWidth = 0, mBitmapHeight = 0;
    int mPreviousBitmapWidth = 0, mPreviousBitmapHeight = 0;

    int mScreenWidth;
    int mScreenHeight;


    public void setImage(Bitmap bm, int screenWidth,
                         int screenHeight, int displayMode, int tabletteLandscapeMode) {
        super.setImageBitmap(bm);

        mPreviousBitmapWidth = mBitmapWidth;
        mPreviousBitmapHeight = mBitmapHeight;

        mBitmapWidth = bm.getWidth();
        mBitmapHeight = bm.getHeight();

        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;


        // The view is reset on the first call, a new display mode or a new bitmap size; otherwise
        // zoom and pan carry over to the new bitmap.
        if (mPreviousDisplayMode == -1
                || mPreviousDisplayMode != displayMode
                || mPreviousBitmapWidth != mBitmapWidth
                || mPreviousBitmapHeight != mBitmapHeight) {
            redundantXSpace = Float.MAX_VALUE;
            redundantYSpace = Float.MAX_VALUE;
            mScale = Float.MAX_VALUE;
            matrix.reset();
            mPreviousDisplayMode = displayMode;
            setImageMatrix(matrix);
        }

        if (mScale == Float.MAX_VALUE) {
            float factX = (float) mScreenWidth / (float) mBitmapWidth;
            float factY = (float) mScreenHeight / (float) mBitmapHeight;

            // The smaller factor wins, so the whole bitmap fits. For example a 1080x1920 view and
            // a 1000x1500 bitmap give factX 1.08 and factY 1.28, so the scale is 1.08.
            if (factY >= factX) {
                mScale = factX;
            } else {
                mScale = factY;
            }

            mCurrentScale = mScale;
            matrix.setScale(mScale, mScale);
        }

        if (redundantYSpace == Float.MAX_VALUE
                && redundantYSpace == Float.MAX_VALUE) {
            PointF p = computeImageCenter(mScale);
            redundantXSpace = p.x;
            redundantYSpace = p.y;
            matrix.postTranslate(redundantXSpace,
                    redundantYSpace);

        }
        setImageMatrix(matrix);
    }

    PointF center = new PointF();

    /**
     * Returns half of the space left over on each axis, which is negative when the scaled image is
     * larger than the view. For example a 1000-pixel-wide view and an 800-pixel bitmap at scale 1
     * give x = 100. The same PointF is reused on every call, so callers read it immediately.
     */
    private PointF computeImageCenter(float scale) {
        center.y = mScreenHeight - (mBitmapHeight * (scale));
        center.x = mScreenWidth - (mBitmapWidth * (scale));
        center.y /= 2f;
        center.x /= 2f;
        return center;
    }

}
