package asia.ivity.android.tiledscrollview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Scrolls its one child in both directions: by dragging, flinging, smoothly or at once. The child
 * keeps the size its layout params give, even when bigger than this view, and the scroll stays
 * within it.
 */
public class TwoDScrollView extends FrameLayout {

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;

	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged;

	public TwoDScrollView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * How far the child can be scrolled along one axis. A size just set in its layout params counts
	 * before the next layout, so a scroll right after a zoom is not clamped to the old size.
	 */
	private int scrollRange(boolean horizontal) {
		View child = getChildAt(0);
		if (child == null) {
			return 0;
		}
		// A negative size here is MATCH_PARENT or WRAP_CONTENT, so the measured size is used
		// instead. Example: child width param 2000, view width 800, giving a range of 1200.
		int size = horizontal ? child.getLayoutParams().width : child.getLayoutParams().height;
		if (size < 0) {
			size = horizontal ? child.getWidth() : child.getHeight();
		}
		return Math.max(0, size - (horizontal ? getWidth() : getHeight()));
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll goes through here, including scrollBy, fling steps and onLayout. Each axis
		// is held within [0, range], and a child no bigger than the view cannot scroll at all.
		super.scrollTo(Math.max(0, Math.min(x, scrollRange(true))), Math.max(0, Math.min(y, scrollRange(false))));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Keeps the scroll inside a child that has just shrunk.
		scrollTo(getScrollX(), getScrollY());
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Asks for another frame, so computeScroll keeps running until the scroller finishes.
			postInvalidate();
		}
	}

	/**
	 * Scrolls at once, stopping any smooth scroll or fling.
	 */
	public void forceScrollTo(int x, int y) {
		mScroller.forceFinished(true);
		scrollTo(x, y);
	}

	public void smoothScrollTo(int x, int y) {
		mScroller.forceFinished(true);
		// startScroll takes a distance, not a target. The target is not clamped here, but each
		// step is clamped by scrollTo.
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		invalidate();
	}

	/**
	 * Smoothly scrolls to an edge on each axis: vertical is FOCUS_UP or FOCUS_DOWN, horizontal
	 * FOCUS_LEFT or FOCUS_RIGHT.
	 */
	public void fullScroll(int vertical, int horizontal) {
		smoothScrollTo(horizontal == FOCUS_RIGHT ? scrollRange(true) : 0, vertical == FOCUS_DOWN ? scrollRange(false) : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getX();
		final float y = ev.getY();

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Touching the view stops a running fling or smooth scroll.
				mScroller.forceFinished(true);
				mLastMotionX = x;
				mLastMotionY = y;
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The last position only moves once dragging starts, so the first step also covers
				// the slop distance. A finger moving left gives a positive dx, which scrolls the
				// view right.
				int dx = (int) (mLastMotionX - x);
				int dy = (int) (mLastMotionY - y);
				// The slop is measured as |dx| + |dy|. With a slop of 8, moving 5 right and 4 down
				// (9) starts the drag.
				if (!mIsBeingDragged && Math.abs(dx) + Math.abs(dy) > mTouchSlop) {
					mIsBeingDragged = true;
				}
				if (mIsBeingDragged) {
					scrollBy(dx, dy);
					mLastMotionX = x;
					mLastMotionY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					// Velocity in pixels per second, capped at the maximum fling velocity.
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int vx = (int) mVelocityTracker.getXVelocity();
					int vy = (int) mVelocityTracker.getYVelocity();
					if (Math.abs(vx) > mMinimumVelocity || Math.abs(vy) > mMinimumVelocity) {
						// Velocities are negated because the content moves opposite to the finger.
						// The bounds keep the fling inside the scroll range.
						mScroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, scrollRange(true), 0, scrollRange(false));
						invalidate();
					}
				}
				// falls through
			case MotionEvent.ACTION_CANCEL:
				// Both up and cancel release the tracker; the next event obtains a new one.
				mIsBeingDragged = false;
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		// Returning true claims the whole gesture, so the move and up events reach this view.
		return true;
	}
}
