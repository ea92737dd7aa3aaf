package com.torvatec.android.numilog.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by touch can be turned off (while a page is zoomed), and which takes its
 * adapter together with the item to show first.
 */
public class NumilogViewPager extends ViewPager
{
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener
    {
    }

    private boolean mPagingEnabled = true;

    public NumilogViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled)
    {
        mPagingEnabled = enabled;
    }

    public void setAdapter(PagerAdapter adapter, int startItem)
    {
        setAdapter(adapter);
        // Passing false jumps to the start item without a scroll animation.
        setCurrentItem(startItem, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning false leaves the touch to the child, for example a zoomed page, instead of
        // paging.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
