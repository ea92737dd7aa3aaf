/*
 * A zoomable scroll view for one page image that is split into a grid of ImageView tiles. The
 * constructor inflates the reader_tiles layout, reads the grid size from it, sizes each tile to an
 * equal share of the page's on-screen size and registers every tile with a Page, which the
 * ImageLoader singleton receives once through one of the fill methods. Pinch moves (only after
 * enableSimplePageZoom), double taps and zoomIn/zoomOut all go through changeZoomLevel. That
 * method resizes the container and every tile through setPageSize, clamps the size between the fit
 * size and MAX_IMAGE_SCALE times scale, and reports each zoom to OnTileWorkerListener.
 */
package asia.ivity.android.tiledscrollview;

import android.app.Activity;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.utils.BaseUtils;
import com.torvatec.android.numilog.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TiledScrollViewWorker extends TwoDScrollView implements Page.OnPageListener {

	private static final String LOG_TAG = TiledScrollViewWorker.class.getSimpleName();

	/**
	 * The real upper bound is this value times scale; for example, with scale 2.0 the page can
	 * grow to four times its fit width.
	 */
	public final static double MAX_IMAGE_SCALE = 2.0;
	/**
	 * Zoom factor of the fit size; mCurrentZoom is reset to it whenever changeZoomLevel clamps to
	 * the lower bound, and isZoomed compares against it.
	 */
	static final double TILE_SCALE = 1.0;

	/**
	 * zoomIn/zoomOut change the width by (SCALE_STEP - 1) of the fit width before it is multiplied
	 * by scale; with a 1000 px fit width the step is 200 px.
	 */
	private final double SCALE_STEP = 1.2;
	/**
	 * Minimum change in finger separation, in pixels, before a pinch step is applied; smaller
	 * moves add up because mOrigSeparation only changes after a step.
	 */
	private static final float ZOOMJUMP = 15f;

	private double mCurrentZoom = TILE_SCALE;
	/**
	 * Finger separation at the start of the pinch or at the last applied step.
	 */
	private float mOrigSeparation;

	/**
	 * Set by the first of the three fill methods to run, so later calls do nothing; stopFillTiles
	 * does not clear it.
	 */
	private boolean mTilesStarted;

	private List<Marker> mMarkers = new ArrayList<Marker>();
	private List<ImageView> mMarkerViews = new ArrayList<ImageView>();

	public int mScreenWidth;
	public int mScreenHeight;
	public int mPageAsImageWidth;
	public int mPageAsImageHeight;
	public int mPageOnScreenWidth;
	public int mPageOnScreenHeight;
	/**
	 * BaseUtils.getScale plus TILE_SCALE; it multiplies every width delta and the maximum size.
	 */
	private double scale;

	private FrameLayout mContainer;
	private int mLineNumbers;
	private int mColumnNumbers;
	private Page mPage;
	private int mPageCount;
	private int mPageDirection;

	private ImageView mBookmarkLeft;
	private ImageView mBookmarkRight;
	private int mBookmarkMode;

	/**
	 * True while exactly two pointers are down.
	 */
	private boolean inZoomMode = false;
	private boolean zoomModeIsSimplePage;
	/**
	 * Set when one finger of a pinch lifts, so the remaining finger does not scroll the page until
	 * ACTION_UP.
	 */
	private boolean ignoreLastFinger = false;

	private View.OnClickListener mOnMarkerOnClickListener;

	public static final int BOOKMARK_MODE_LEFT = 0;
	public static final int BOOKMARK_MODE_RIGHT = 1;

	private GestureDetector gestureDetector;

	public void setMarkerOnClickListener(View.OnClickListener mOnMarkerOnClickListener) {
		this.mOnMarkerOnClickListener = mOnMarkerOnClickListener;
	}

	public void addMarker(int x, int y, String description) {
		mMarkers.add(new Marker(x,y,description));
	}

	public class Marker {
		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public String getDescription() {
			return description;
		}

		private int x;
		private int y;
		private String description;

		public Marker(int x, int y, String description) {
			this.x = x;
			this.y = y;
			this.description = description;
		}

		@Override
		public String toString() {
			return "Marker{" +
					"x=" + x +
					", y=" + y +
					", description='" + description + '\'' +
					'}';
		}
	}

	public TiledScrollViewWorker(Activity activity, int page, double imageWidth, double imageHeight,
	                             double imageWidthScreen, double imageHeightScreen, int nightMode, int pageCount, int pageDirection) {
		super(activity.getBaseContext());

		Log.d(LOG_TAG, "TraceImageLoader create page " + page);

		gestureDetector = new GestureDetector(new GestureListener());

		WindowManager wm = activity.getWindowManager();
		Display d = wm.getDefaultDisplay();

		scale = BaseUtils.getScale(wm)+ TILE_SCALE;

		mPageCount = pageCount;
		mPageDirection = pageDirection;

		mScreenWidth = d.getWidth();
		mScreenHeight = d.getHeight();
		mPageAsImageWidth = (int) imageWidth;
		mPageAsImageHeight = (int) imageHeight;
		mPageOnScreenWidth = (int) imageWidthScreen;
		mPageOnScreenHeight = (int) imageHeightScreen;

		mContainer = new ZoomingFrameLayout(getContext());

		// Rows are the children of tile_lines, and the column count is taken from the first row
		// only, so every row must hold at least that many children.
		View tiles = inflate(activity.getBaseContext(), R.layout.reader_tiles, null);

		LinearLayout tilesRows = (LinearLayout) tiles.findViewById(R.id.tile_lines);
		mLineNumbers = tilesRows.getChildCount();

		LinearLayout firstRow = (LinearLayout) tilesRows.getChildAt(0);
		mColumnNumbers = firstRow.getChildCount();

		mPage = new Page(nightMode, page, mLineNumbers, mColumnNumbers, mPageAsImageWidth, mPageAsImageHeight, TILE_SCALE, false);
		mPage.setOnPageListener(this);

		for (int ny = 0; ny < mLineNumbers; ny++) {
			for (int nx = 0; nx < mColumnNumbers; nx++) {

			 LinearLayout tlRow = (LinearLayout) tilesRows.getChildAt(ny);
			 ImageView iv;
			 // A tile is either a bare ImageView or a RelativeLayout whose first child is the
			 // ImageView; the failed cast selects the wrapped case.
			 try {
				 iv = (ImageView) tlRow.getChildAt(nx);
				 // Integer division: a 1000 px width over 3 columns gives 333 px tiles, so the
				 // tiles span 999 px.
				 LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						 mPageOnScreenWidth / mColumnNumbers,
						 mPageOnScreenHeight / mLineNumbers
				 );
				 iv.setLayoutParams(lp2);
			 } catch (ClassCastException cce) {
				 // The tile is wrapped in a RelativeLayout
				 RelativeLayout relativeLayout = (RelativeLayout) tlRow.getChildAt(nx);
				 iv = (ImageView) relativeLayout.getChildAt(0);

				 RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						 mPageOnScreenWidth / mColumnNumbers,
						 mPageOnScreenHeight / mLineNumbers
				 );
				 iv.setLayoutParams(lp2);
			 }

				// Tiles are added row by row with their grid coordinates.
				mPage.addTile(new Tile(getContext(), nx, ny, iv));
			}
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mPageOnScreenWidth, mPageOnScreenHeight);

		mContainer.setMinimumWidth(mPageOnScreenWidth);
		mContainer.setMinimumHeight(mPageOnScreenHeight);

		mContainer.setLayoutParams(lp);
		addView(mContainer, lp);
		// -1 is MATCH_PARENT, so the tile layout fills the container that setPageSize later
		// resizes.
		mContainer.addView(tiles, -1, -1);

		mBookmarkMode = BOOKMARK_MODE_LEFT;

		mBookmarkLeft = (ImageView) tiles.findViewById(R.id.img_bookmark_left);
		mBookmarkRight = (ImageView) tiles.findViewById(R.id.img_bookmark_right);
	}

	public int getPageNumber() {
		return mPage.pageNumber;
	}

	public void setBookmarkMode(int bookmarkMode) {
		this.mBookmarkMode = bookmarkMode;
	}

	public void setBookmarVisibility(int bookmarVisibility) {
		// Any value other than BOOKMARK_MODE_LEFT selects the right bookmark.
		if (mBookmarkMode == BOOKMARK_MODE_LEFT) {
			mBookmarkLeft.setVisibility(bookmarVisibility);
		} else {
			mBookmarkRight.setVisibility(bookmarVisibility);
		}
	}

	/**
	 * prepareFillTiles, startFillTiles and fillTiles share the mTilesStarted guard, so only the
	 * first of them called on an instance reaches ImageLoader.
	 */
	public void prepareFillTiles() {
		if(! mTilesStarted) {
			Log.d(LOG_TAG, "Trace : Prepare fillTiles");

			ImageLoader.getInstance().prepare(mPage, mPageCount, mPageDirection);
			mTilesStarted = true;
		}
	}

	public void startFillTiles() {
		if(! mTilesStarted) {
			Log.d(LOG_TAG, "Trace : Start fillTiles");

			ImageLoader.getInstance().start(mPage, mPageCount, mPageDirection);
			mTilesStarted = true;
		}
	}

	public void fillTiles() {
		if(! mTilesStarted) {
			Log.d(LOG_TAG, "Trace : Start fillTiles");

			ImageLoader.getInstance().load(mPage, mPageCount, mPageDirection);
			mTilesStarted = true;
		}
	}

	public void stopFillTiles() {
		Log.d(LOG_TAG, "TraceDestroy : TiledScrollViewWorker destroy : " + mPage.pageNumber);
		// Uses the same page count and direction that were passed when loading started.
		ImageLoader.getInstance().cancelPage(mPage.pageNumber, mPageCount, mPageDirection);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the gesture detector handles skip both the pinch logic and the superclass
		// scrolling.
		if (!gestureDetector.onTouchEvent(event)) {
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			//get the number of pointers on the screen

			int numPtr = event.getPointerCount();
			//it is a multi-touch if there are exactly two fingers
			if (numPtr == 2) {
				inZoomMode = true;
			} else {
				inZoomMode = false;
			}

			// Pinch steps only run after enableSimplePageZoom; in that case every two-finger event
			// is consumed.
			if (inZoomMode && zoomModeIsSimplePage) {
				switch (action) {
					case MotionEvent.ACTION_POINTER_1_DOWN:
						mOrigSeparation = calculateSeparation(event);
						break;
					case MotionEvent.ACTION_MOVE: {
						float newSeparation = calculateSeparation(event);

						// If the separation grows from 100 to 120 (more than 15), the width delta
						// is 20 × 2.5 = 50, which changeZoomLevel then multiplies by scale.
						if ((newSeparation - mOrigSeparation) > ZOOMJUMP) {
							Log.d(LOG_TAG, "TraceZoom : Zoom In!");
							changeZoomLevel((newSeparation - mOrigSeparation) * 2.5f, calculateCenterX(event), calculateCenterY(event));
							mOrigSeparation = newSeparation;
						} else if ((mOrigSeparation - newSeparation) > ZOOMJUMP) {
							Log.d(LOG_TAG, "TraceZoom : Zoom Out!");
							// This branch requires a positive shrink, so the delta is always its
							// negative; a shrink from 120 to 100 gives -20 and a width delta of
							// -50.
							float delta = (mOrigSeparation - newSeparation) >= 0 ? -(mOrigSeparation - newSeparation) : (mOrigSeparation - newSeparation);
							changeZoomLevel(delta * 2.5f, calculateCenterX(event), calculateCenterY(event));
							mOrigSeparation = newSeparation;

						}
						break;
					}
					case MotionEvent.ACTION_POINTER_UP:
						ignoreLastFinger = true;
						break;
				}

				// Consume the event while pinch zooming.
				return true;
			} else {
				// Swallows single-finger events left over from a pinch until the last finger
				// lifts.
				if (ignoreLastFinger) {
					if (action == MotionEvent.ACTION_UP) {
						ignoreLastFinger = false;
					}

					return true;
				}
			}
		}

		return super.onTouchEvent(event);
	}

	private void changeZoomLevelToMin(float touchX, float touchY) {
		// The container width cannot exceed the maximum of fit width × MAX_IMAGE_SCALE × scale,
		// and this delta becomes that same amount negated, so the new width is at most zero and
		// clamps to the fit size.
		changeZoomLevel((float) (-mPageOnScreenWidth * MAX_IMAGE_SCALE), touchX, touchY);
	}

	private void changeZoomLevelToMax(float touchX, float touchY) {
		// The new width is at least the fit width plus the maximum, so the upper clamp always
		// applies.
		changeZoomLevel((float) (mPageOnScreenWidth * MAX_IMAGE_SCALE), touchX, touchY);

	}

	/**
	 * Returns false when either bound clamps the size; the clamped size is still applied, but the
	 * scroll is left unchanged.
	 */
	private boolean changeZoomLevel(float widthDelta, float touchX, float touchY) {
		boolean zoomApplied = true;

		float newWidthD = (float) (widthDelta * scale);

		final float oldWitdh = mContainer.getWidth();
		final float oldHeight = mContainer.getHeight();

		// Half the spare screen space on each axis is added to the touch point when the container
		// is smaller than the screen.
		float marginX = (mScreenWidth - oldWitdh) / 2;
		float marginY = (mScreenHeight - oldHeight) / 2;

		if (marginX > 0) {
			touchX = touchX + marginX;
		}
		if (marginY > 0) {
			touchY = touchY + marginY;
		}

		int newWidth = (int) (oldWitdh + newWidthD);
		// Height keeps the container's current aspect ratio: 1000×1500 with a 200 px width delta
		// becomes 1200×1800.
		int newHeight = (int) (oldHeight + newWidthD * oldHeight / oldWitdh);

		double newZoom = (float) newWidth / mPageOnScreenWidth;
		Log.d(LOG_TAG, "new Zoom :" + newZoom);

		// The unclamped zoom is reported first; a clamp below reports the bound value again.
		setCurrentZoom(newZoom);

		if (newWidth <= mPageOnScreenWidth || newHeight <= mPageOnScreenHeight) {
			newWidth = mPageOnScreenWidth;
			newHeight = mPageOnScreenHeight;
			setCurrentZoom(TILE_SCALE);

			zoomApplied = false;
		}

		// If both bounds were hit, this later check wins.
		if (newWidth >= mPageOnScreenWidth * MAX_IMAGE_SCALE * scale|| newHeight >= mPageOnScreenHeight * MAX_IMAGE_SCALE * scale) {
			newWidth = (int) (mPageOnScreenWidth * MAX_IMAGE_SCALE * scale);
			newHeight = (int) (mPageOnScreenHeight * MAX_IMAGE_SCALE * scale);
			setCurrentZoom(MAX_IMAGE_SCALE * scale);
			zoomApplied = false;
		}

		setPageSize(newWidth, newHeight);

		if (zoomApplied) {
			// -1 marks a missing focal point; zoomIn and zoomOut pass it and scroll by themselves.
			if ((touchX != -1) && (touchY != -1)) {

				double scrollX = this.getScrollX();
				double scrollY = this.getScrollY();

				double posX, posY;

				// Growing shifts the scroll by half the growth, plus a term for the touch offset
				// from the screen centre divided by 225; with 200 px of growth and a touch 100 px
				// right of centre, posX grows by 100 + 13.3 × 100 / 15 ≈ 189.
				if (newWidth > oldWitdh) {
					posX = scrollX + ((newWidth - oldWitdh) / 2.0) + (((newWidth - oldWitdh) / 15.0)*(touchX-mScreenWidth / 2.0)/15.0);
					posY = scrollY + ((newWidth - oldWitdh) * oldHeight / oldWitdh / 2.0) + (((newWidth - oldWitdh) * oldHeight / oldWitdh / 15.0)*(touchY-mScreenHeight / 2.0)/15.0);
				} else {
					// Shrinking moves the scroll back by half the shrink and ignores the touch
					// point.
					posX = scrollX + ((newWidth - oldWitdh) / 2.0);
					posY = scrollY + ((newWidth - oldWitdh) * oldHeight / oldWitdh / 2.0);
				}


				this.scrollTo((int) posX, (int) posY);
			}

		}
		return zoomApplied;
	}

	/**
	 * Reads pointers 0 and 1, so the event must carry two pointers; offsets of 3 and 4 give 5.
	 */
	public static float calculateSeparation(MotionEvent ev) {
		//use simple Pythagoras to calculate the separation between two fingers
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private float calculateCenterX(MotionEvent event) {
		// Midpoint of the two pointers: x values of 100 and 300 give 200 in either order.
		return event.getX(0) > event.getX(1) ? ((event.getX(0) - event.getX(1)) / 2) + event.getX(1)
				: ((event.getX(1) - event.getX(0)) / 2) + event.getX(0);
	}

	private float calculateCenterY(MotionEvent event) {
		return event.getY(0) > event.getY(1) ? ((event.getY(0) - event.getY(1)) / 2) + event.getY(1)
				: ((event.getY(1) - event.getY(0)) / 2) + event.getY(0);
	}

	public boolean isZoomed() {
		return mCurrentZoom > TILE_SCALE;
	}

	/**
	 * Resizes to the fit size without changing mCurrentZoom or notifying the listener.
	 */
	public void fitScreen() {
		this.setPageSize(mPageOnScreenWidth, mPageOnScreenHeight);
	}

	/**
	 * The minimum size always stays at the fit size, while the layout size and every tile become
	 * w/columns by h/rows.
	 */
	private void setPageSize(int w, int h) {
		Log.d(LOG_TAG, "setPageSize width,height :" + w + " " + h);

		ViewGroup.LayoutParams containerParams = mContainer.getLayoutParams();

		containerParams.width = w;
		containerParams.height = h;

		mContainer.setMinimumWidth(mPageOnScreenWidth);
		mContainer.setMinimumHeight(mPageOnScreenHeight);
		mContainer.setLayoutParams(containerParams);

		for (int ny = 0; ny < mLineNumbers; ny++) {
			for (int nx = 0; nx < mColumnNumbers; nx++) {

				// tile_lines is looked up again for each tile, within the container's view tree.
				LinearLayout imageTiles = (LinearLayout) mContainer.findViewById(R.id.tile_lines);
				LinearLayout tlRow = (LinearLayout) imageTiles.getChildAt(ny);

				ImageView iv;
				try {
					iv = (ImageView) tlRow.getChildAt(nx);
					ViewGroup.LayoutParams lp = iv.getLayoutParams();

					lp.width = w / mColumnNumbers;
					lp.height = h / mLineNumbers;
					iv.setLayoutParams(lp);
				} catch (ClassCastException cce) {
					RelativeLayout relativeLayout = (RelativeLayout) tlRow.getChildAt(nx);
					iv = (ImageView) relativeLayout.getChildAt(0);

					ViewGroup.LayoutParams lp = iv.getLayoutParams();
					lp.width = w / mColumnNumbers;
					lp.height = h / mLineNumbers;

					iv.setLayoutParams(lp);
				}
			}
		}
	}

	/**
	 * Every call notifies the listener, including the repeated calls during clamping.
	 */
	private void setCurrentZoom(double newZoom) {
		Log.d(LOG_TAG, "setCurrentZoom : " + newZoom);
		this.mCurrentZoom = newZoom;
		if (mTiledScrollViewWorkerListener != null) {
			mTiledScrollViewWorkerListener.onPageZoomed(mCurrentZoom);
		}
	}

	public double getCurrentZoom() {
		return this.mCurrentZoom;
	}

	public void enableSimplePageZoom() {
		this.zoomModeIsSimplePage = true;
	}

	/**
	 * onDown returns true so that the detector receives the rest of the gesture and can recognise
	 * double taps.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (zoomModeIsSimplePage) {
				final float axisX = e.getX();
				final float axisY = e.getY();

				// At the fit zoom a double tap jumps to the maximum; at any other zoom it returns
				// to the fit size.
				if (mCurrentZoom == TILE_SCALE) {

					changeZoomLevelToMax(axisX, axisY);

					// Tapping a corner third scrolls to that corner of the page
					if (axisX < mScreenWidth / 3f
							&& axisY < mScreenHeight / 3f) {
						fullScroll(FOCUS_UP, FOCUS_LEFT);
					} else if (axisX > mScreenWidth / 3f * 2
							&& axisY < mScreenHeight / 3f) {
						fullScroll(FOCUS_UP, FOCUS_RIGHT);
					} else if (axisX < mScreenWidth / 3f
							&& axisY > mScreenHeight / 3f * 2) {
						fullScroll(FOCUS_DOWN, FOCUS_LEFT);
					} else if (axisX > mScreenWidth / 3f * 2
							&& axisY > mScreenHeight / 3f * 2) {
						fullScroll(FOCUS_DOWN, FOCUS_RIGHT);
					} else {
						TiledScrollViewWorker.this.forceScrollTo((int) axisX, (int) axisY);
					}
				} else {
					changeZoomLevelToMin(axisX, axisY);
				}

				return true;

			}

			return false;
		}

	}

	@Override
	public void onLoadBookMark(String bookMark) {
		if (mTiledScrollViewWorkerListener != null) {
			mTiledScrollViewWorkerListener.onPageLoaded(mPage.pageNumber, bookMark);
		}
	}

	private OnTileWorkerListener mTiledScrollViewWorkerListener;

	public void setOnTiledScrollViewWorkerListener(OnTileWorkerListener tiledScrollViewWorkerListener) {
		this.mTiledScrollViewWorkerListener = tiledScrollViewWorkerListener;
	}

	/**
	 * onPageLoaded is called from onLoadBookMark, and onPageZoomed is called from every
	 * setCurrentZoom.
	 */
	public interface OnTileWorkerListener {

		public void onPageLoaded(int pageNumber, String bookMark);
		public void onPageZoomed(double newZoom);

	}

    /**
     * Reports the bookmark view selected by mBookmarkMode, using the same rule as
     * setBookmarVisibility.
     */
    public int getBookmarVisibility() {
        return (mBookmarkMode == BOOKMARK_MODE_LEFT) ?
                mBookmarkLeft.getVisibility() : mBookmarkRight.getVisibility();
    }


    /**
     * Grows by one fixed step with no focal point, then rescales the scroll offset itself. When
     * starting from the fit zoom, it also adds half of the new width's excess over the screen;
     * with a 1000 px container, zoom 1.2 and a 1080 px screen, dx starts at 60.
     */
    public boolean zoomIn() {
		float w = mContainer.getWidth();
		float h = mContainer.getHeight();

		float dx = 0f;
		float dy = 0f;

		double previousZoom = mCurrentZoom;

		float dW = (float) ((mPageOnScreenWidth * SCALE_STEP) - mPageOnScreenWidth);

		boolean zoomApplied = changeZoomLevel(dW, -1f, -1f);

		if (previousZoom == TILE_SCALE) {
			dx = (float) ((w * mCurrentZoom - mScreenWidth) / 2.0);
		}

		if (previousZoom == TILE_SCALE) {
			dy = (float) ((h * mCurrentZoom - mScreenHeight) / 2.0);
		}

		double currentScrollX = getScrollX();
		double currentScrollY = getScrollY();

		// The scroll is multiplied by the ratio of the new zoom to the previous zoom.
		dx += (float) (currentScrollX * mCurrentZoom / previousZoom);
		dy += (float) (currentScrollY * mCurrentZoom / previousZoom);

		// At a clamped bound the resize still happens, but the scroll is not moved.
		if (zoomApplied) {
			this.forceScrollTo((int) dx, (int) dy);
		}

        return zoomApplied;
    }

	public boolean zoomOut() {
		// Mirror of zoomIn without the centring term; the scroll is scaled down by the zoom ratio.
		float dW = (float) (-((mPageOnScreenWidth * SCALE_STEP) - mPageOnScreenWidth));

		double previousZoom = mCurrentZoom;

		boolean zoomApplied = changeZoomLevel(dW, -1f, -1f);

		double currentScrollX = getScrollX();
		double currentScrollY = getScrollY();

		// The scroll is scaled by the ratio of the new zoom to the previous zoom.
		float dx = (float) (currentScrollX * mCurrentZoom / previousZoom);
		float dy = (float) (currentScrollY * mCurrentZoom / previousZoom);

		if (zoomApplied) {
			this.forceScrollTo((int) dx, (int) dy);
		}

        return zoomApplied;

	}
}
