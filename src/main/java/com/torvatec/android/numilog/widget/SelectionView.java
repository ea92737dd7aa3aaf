/*
 * Draws one filled, round-cornered outline that covers a list of one to three rectangles on top of
 * the layout's other children. Rectangles arrive through handleNewListOfRects, which either takes
 * the new list whole or patches the stored rectangles in place, and sets mRectsChanged. On the
 * first draw with a non-zero size, onDraw records the view's size in the static screen fields and
 * calls updateSelectionView. It then traces the rectangles into the shared path with draw. The
 * screen size and density fields are static, so every instance shares them.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvatec.android.numilog.R;

import java.util.ArrayList;

public class SelectionView extends FrameLayout implements Handler.Callback {

    private static final String LOG_TAG = SelectionView.class.getSimpleName();
    private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Density of the display, set by each constructor call and shared by all instances.
     */
    public static float scale = 0f;
    public static final int DELTA = 25;
    private int mBitmapWidth;
    private int mBitmapHeight;

    public int x_old = -1;
    public int y_old = -1;
    private int mPaddingX = 0;
    private int mPaddingY = 0;
    public int selectionType;
    int mDayNightMode;

    Context mContext;


    private TextView mFinishView;
    public Path path;
    Paint paint;
    private int mTabletteLandscapeMode;
    public int selectionDisplayMode;

    /**
     * Gates drawing in onDraw; set by the constructor and whenever handleNewListOfRects sees a
     * different list.
     */
    private boolean mRectsChanged;
    /**
     * True once the view's non-zero size has been recorded, so the size is read only once.
     */
    private boolean mUpdatedView;

    private ArrayList<Rect> listOfRects;



    public void setDayNightMode(int dayNightMode) {
        mDayNightMode = dayNightMode;
    }

    public int getDayNightMode() {
        return mDayNightMode;
    }


    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        listOfRects = new ArrayList<Rect>(3);
        mRectsChanged = true;

        path = new Path();
        paint = new Paint();
        // FILL_AND_STROKE with a 2-pixel stroke and a 10-pixel CornerPathEffect gives the outline
        // rounded corners and slightly grows it past the rectangle edges.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setStrokeWidth(2);
        paint.setColor(context.getResources().getColor(R.color.gray_transparent_selection));
        paint.setPathEffect(new CornerPathEffect(10));
        scale = getContext().getResources().getDisplayMetrics().density;
        Log.d(LOG_TAG, "SCALE : " + scale);
        Log.d(LOG_TAG, "mPaddingY : " + mPaddingY);
        Log.d(LOG_TAG, "mPaddingX : " + mPaddingX);

    }

    public ArrayList<Rect> getListOfRects() {
        return listOfRects;
    }

    public void setListOfRects(ArrayList<Rect> list) {
        this.listOfRects = list;
    }

    /**
     * A new list is taken whole when the stored one is empty or holds a different number of
     * rectangles; otherwise the stored rectangles are updated in place.
     */
    public void handleNewListOfRects(ArrayList<Rect> listOfRects) {
        if( this.listOfRects.isEmpty() || this.listOfRects.size() != listOfRects.size() ) {
            // ArrayList.clone copies only the list, so the stored Rect objects are the caller's
            // own, and later in-place updates write into them.
            this.listOfRects = (ArrayList<Rect>) listOfRects.clone();
            mRectsChanged = true;
        } else {
            // The OR keeps a change flagged earlier even when this update changes nothing.
            mRectsChanged |= updateListOfRects(listOfRects);
        }
    }

    /**
     * Relies on both lists having the same size, which the caller checks. It copies each differing
     * edge, for example stored (10,20,110,40) against new right 120 sets right to 120 and returns
     * true.
     */
    private boolean updateListOfRects(ArrayList<Rect> listOfRects) {
        boolean rectsChanged = false;
        for (int i = 0; i < listOfRects.size(); i++) {
            if( listOfRects.get(i).left != this.listOfRects.get(i).left ) {
                this.listOfRects.get(i).left = listOfRects.get(i).left;
                rectsChanged = true;
            }
            if( listOfRects.get(i).right != this.listOfRects.get(i).right ) {
                this.listOfRects.get(i).right = listOfRects.get(i).right;
                rectsChanged = true;
            }
            if( listOfRects.get(i).bottom != this.listOfRects.get(i).bottom ) {
                this.listOfRects.get(i).bottom = listOfRects.get(i).bottom;
                rectsChanged = true;
            }
            if( listOfRects.get(i).top != this.listOfRects.get(i).top ) {
                this.listOfRects.get(i).top = listOfRects.get(i).top;
                rectsChanged = true;
            }
        }
        return rectsChanged;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mUpdatedView) {
            screenWidth = getWidth();
            screenHeight = getHeight();
            Log.d(LOG_TAG, "onDraw : screenWidth = " + screenWidth
                    + ", screenHeight = " + screenHeight);

            // A zero size means layout has not happened yet, so the check is retried on the next
            // draw.
            if ((screenWidth != 0) && (screenHeight != 0)) {
                updateSelectionView(screenWidth, screenHeight, mBitmapWidth,
                        mBitmapHeight);
                mUpdatedView = true;
            }
        }
        path.reset();
        if (mRectsChanged && listOfRects != null && listOfRects.size() > 0) {

            // The rectangles are copied into a separate list before tracing.
            ArrayList<Rect> listOfRectsBuf = new ArrayList<Rect>();
            for(int i = 0; i < listOfRects.size(); i++) {
                listOfRectsBuf.add(listOfRects.get(i));
            }
            path.reset();
            if( listOfRectsBuf != null ) {
                draw(listOfRectsBuf, canvas, paint);
            }

        }
    }

    /**
     * The stored landscape mode also applies to later four-argument calls, including the one made
     * from onDraw.
     */
    public void updateSelectionView(int screenWidth, int screenHeight,
                                    int bitmapWidth, int bitmapHeight, int tabletteLandscapeMode) {
        mTabletteLandscapeMode = tabletteLandscapeMode;
        updateSelectionView(screenWidth, screenHeight, bitmapWidth, bitmapHeight);
    }

    public void updateSelectionView(int screenWidth, int screenHeight,
                                    int bitmapWidth, int bitmapHeight) {
        Log.d(LOG_TAG, "updateSelectionView");
        SelectionView.screenWidth = screenWidth;
        SelectionView.screenHeight = screenHeight;
        Log.d(LOG_TAG, "screenWidth = " + screenWidth + ", screenHeight = "
                + screenHeight);
        Log.d(LOG_TAG, "bitmapWidth = " + bitmapWidth + ", bitmapHeight = "
                + bitmapHeight);
        mBitmapWidth = bitmapWidth;
        mBitmapHeight = bitmapHeight;

        // A non-zero mode halves the stored bitmap width, so 1600 becomes 800.
        if (mTabletteLandscapeMode != 0) {
            Log.d(LOG_TAG, "MODE VIS-A-VIS");
            mBitmapWidth = bitmapWidth / 2;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.d(LOG_TAG, "Message : "+msg.toString());
        return false;
    }


    /**
     * Needs at least one rectangle. For two overlapping rectangles it traces a stepped outline,
     * for example rect0 (50,0,200,20) and rect1 (0,20,120,40) give (50,0), (200,0), (200,20),
     * (120,20), (120,40), (0,40), (0,20), (50,20). Three rectangles extend the same stairs, using
     * the next rectangle's top as each bottom.
     */
    private void draw(ArrayList<Rect> list, Canvas canvas, Paint paint) {

        path.moveTo(list.get(0).left,list.get(0).top);
        path.lineTo(list.get(0).right,list.get(0).top);


        if( list.size() == 1 ) {
            path.lineTo(list.get(0).right,list.get(0).bottom);
            path.lineTo(list.get(0).left,list.get(0).bottom);
        } else if(list.size() == 2) {
            // When the first line starts right of where the second ends, the two do not overlap
            // sideways, and this branch closes rectangle 0 and then traces rectangle 1.
            if( list.get(0).left > list.get(1).right ) {
                path.lineTo(list.get(0).right,list.get(0).bottom);
                path.lineTo(list.get(0).left,list.get(0).bottom);
                path.close();

                path.moveTo(list.get(1).left,list.get(1).top);
                path.lineTo(list.get(1).right,list.get(1).top);
                path.lineTo(list.get(1).right,list.get(1).bottom);
                path.lineTo(list.get(1).left,list.get(1).bottom);
            } else {
                path.lineTo(list.get(0).right,list.get(1).top);
                path.lineTo(list.get(1).right,list.get(1).top);
                path.lineTo(list.get(1).right,list.get(1).bottom);
                path.lineTo(list.get(1).left,list.get(1).bottom);
                path.lineTo(list.get(1).left,list.get(1).top);
                path.lineTo(list.get(0).left,list.get(1).top);
            }
        } else if(list.size() == 3) {

            path.lineTo(list.get(0).right,list.get(1).top);
            path.lineTo(list.get(1).right,list.get(1).top);
            path.lineTo(list.get(1).right,list.get(2).top);
            path.lineTo(list.get(2).right,list.get(2).top);
            path.lineTo(list.get(2).right,list.get(2).bottom);
            path.lineTo(list.get(2).left,list.get(2).bottom);
            path.lineTo(list.get(2).left,list.get(2).top);
            path.lineTo(list.get(1).left,list.get(2).top);
            path.lineTo(list.get(1).left,list.get(1).top);
            path.lineTo(list.get(0).left,list.get(1).top);
        }


        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Empties the stored list in place, which also empties a list passed to setListOfRects.
     */
    public void clear() {
        getListOfRects().clear();
    }

    public TextView getmFinishView() {
        return mFinishView;
    }

    public void setmFinishView(TextView mFinishView) {
        this.mFinishView = mFinishView;
    }

}
