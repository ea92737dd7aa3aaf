package com.torvatec.android.numilog.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.torvatec.android.library.util.ImageCache;
import com.torvatec.android.numilog.models.Link;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage image cache, preloaded pages, summary and links.
 *
 */
public class RmsdkPageLoader {

	private static final String LOG_TAG = RmsdkPageLoader.class.getSimpleName();

	/** configure page cache : capacity */
	private static final int PAGE_CACHE_CAPACITY = 2;

	/**
	 * Passed to ImageCache as its purge delay; any other meaning of -1 is up to ImageCache.
	 */
	private static final int PAGE_DELAY_BEFORE_PURGE = -1;

	private int mNightMode = 0;

	public interface RmsdkPageLoaderListener {
		void onPreLoadPageEnded();
	}

	// DEBUG TOOL
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

	/**
	 * Pixel buffers are allocated once per orientation at width*height and reused for every
	 * render; both are dropped when the page size changes so they are reallocated.
	 */
	private int[] arrayPortraitPixels;
	private int[] arrayLandscapePixels;

	/**
	 * page cache , must be refreshed when the viewer size is modified, if anew
	 * font size will be set
	 */
	private ImageCache mCache;

	/**
	 * PAGE_IS_NOT (null) asks the native renderer for a single page; PAGE_IS_BLANK ("") asks for
	 * an empty second page in two-page mode at the end of the book.
	 */
	private static final String PAGE_IS_NOT = null;
	private static final String PAGE_IS_BLANK = "";

	/**
	 * All the link present in the book are stored in this map
	 */
	private Map<String, Link[]> mBookLinks;

	private int mPageWidth = 0;

	private int mPageHeight = 0;

	private RmsdkPageLoaderListener mRmsdkPageLoaderListener;

	/**
	 * Only the most recent preload task is kept; starting a new one without cancelling the old
	 * lets both move the shared native host cursor.
	 */
	private PageLoaderTask mCurrentTask;
	/**
	 * Location the native host is put back on after any step that moves it, so later relative
	 * calls start from the shown page.
	 */
	private String mLastPageLoadedBookMark;

	private HashMap<String, String> mSummaryLinks;

	private Object[] mSummaryList;

	/**
	 * Unused here; it leaves the page size at 0 and never fills the summary maps.
	 */
	private RmsdkPageLoader(Context context) {
		mCache = new ImageCache(context, PAGE_CACHE_CAPACITY, PAGE_DELAY_BEFORE_PURGE);
		mBookLinks = new HashMap<String, Link[]>();
	}

	public RmsdkPageLoader(Context context, int daynightmode, int width, int height) {
		if (DEBUG_LOGS_FILE_ENABLED) {
			Log.d(LOG_TAG, "new  RmsdkPageLoader  = pageWidth, pageHeight" + width + ", " + height);
		}
		mNightMode = daynightmode;
		mPageWidth = width;
		mPageHeight = height;
		mCache = new ImageCache(context, PAGE_CACHE_CAPACITY, PAGE_DELAY_BEFORE_PURGE);
		mBookLinks = new HashMap<String, Link[]>();

		// Fills the summary maps from the native book, so a book must already be loaded when this
		// constructor runs.
		getSummaryLinks();
	}

	/**
	 * The summary array contains 2 values for an entry : chapter name and
	 * location. For example : chapter name, location, chapter name2, location2,
	 * chapter name3, location3, etc... So when we use this array, we consider
	 * array is devided in 2 part , like an array of pairs
	 */
	private void getSummaryLinks() {
		// Builds a target-to-name map; a pair with a null name or null target is skipped, and a
		// repeated target keeps the last name.
		Log.d(LOG_TAG, "start getSummaryLinks");

		mSummaryLinks = new HashMap<String, String>();

		mSummaryList = RmsdkWrapper.getInstance().getSummary();

		if (mSummaryList != null) {
			// Assumes an even length; an odd-length array throws ArrayIndexOutOfBoundsException on
			// mSummaryList[i + 1].
			for (int i = 0; i < mSummaryList.length; i += 2) {
				String name = null;
				String target = null;

				if (mSummaryList[i] != null) {
					name = mSummaryList[i].toString();
				}
				if (mSummaryList[i + 1] != null) {
					target = mSummaryList[i + 1].toString();
				}
				if ((name != null) && (target != null)) {
					mSummaryLinks.put(target, name);
				}
			}
		}
	}

	public String[] getSummaryArray() {
		String[] strArray = null;

		if (mSummaryList != null) {
			// Length is half the summary size; entries with a null name are skipped, so trailing
			// slots stay null. For example 6 items with one null name give {name, name, null}.
			strArray = new String[mSummaryList.length / 2]; // we consider the
			// array is like an
			// array of couple
			// chapter/location
			int j = 0;
			for (int i = 0; i < mSummaryList.length; i += 2) { // we get only
				// chapter name
				if (mSummaryList[i] != null) {
					strArray[j++] = mSummaryList[i].toString();
				}
			}
		}

		return strArray;
	}

	/**
	 * Search last page loaded in cache if present return it is , else get a new
	 * Bitmap from RMSDK
	 * 
	 * @return bitmap for given page
	 */
	public synchronized Bitmap loadPage(String pageLocation, int mTabletteLandscapeMode, boolean getFormCacheOnly) {
		Log.d(LOG_TAG, "start loadPage");
		// A cache hit still moves the native host to the page so that later relative navigation
		// starts from it.
		Bitmap bmp = mCache.getBitmapFromCache(pageLocation, false);
		if (bmp == null) {
			if (!getFormCacheOnly) {
				// When getFormCacheOnly is true, a cache miss returns null without rendering.
				bmp = forceLoad(pageLocation, mTabletteLandscapeMode);
			}
		} else if (DEBUG_LOGS_FILE_ENABLED) {
			RmsdkWrapper.getInstance().setHostOnLocation(pageLocation);
			mLastPageLoadedBookMark = pageLocation;
		}
		return bmp;
	}

	private static final String TAG = "TAG";

	/**
	 * force page loading on rmsdk , load a new Bitmap. Page is added in the
	 * cache
	 * 
	 * @return bitmap for given page
	 */
	private Bitmap forceLoad(String pageLocation, int mTabletteLandscapeMode) {
		Log.d(LOG_TAG, "start forceLoad : page location " + pageLocation);

		Bitmap bitmap = null;
		if (pageLocation != null) {
			// set the bookmark on the page we request, next action are always
			// relative to this page
			if ((pageLocation != null) && (pageLocation.length() > 3)) {
				Log.d(TAG, "forceLoad : Java request of setHostOnLocation");
				RmsdkWrapper.getInstance().setHostOnLocation(pageLocation);
			} else {
				RmsdkWrapper.getInstance().setHostAtBegining();
			}

			mLastPageLoadedBookMark = pageLocation;

			bitmap = null;
			// getPixelsArray may move the host to the next page in two-page mode, so the host is
			// put back on the requested page afterwards.
			int[] array = getPixelsArray(mTabletteLandscapeMode);

			if (array != null) {
				bitmap = SDKUtils.getBitmapFromArray(array, mPageWidth, mPageHeight);
			}

			RmsdkWrapper.getInstance().setHostOnLocation(mLastPageLoadedBookMark);

			if (bitmap != null) {
				// add loded page to cache
				mCache.addBitmapToCache(pageLocation, pageLocation, bitmap, false);
			}
		}

		return bitmap;
	}

	/**
	 * clear the cache used to store preloaded or loaded Bitmap It needs to be
	 * done when the viewer size is modified or when the font size is modified
	 */
	public void clearCache() {
		mCache.clearCache();
		mBookLinks.clear();
	}

	/**
	 * set day/night mode
	 */
	public void setNightMode(int daynightmode) {
		mNightMode = daynightmode;
	}

	/**
	 * set viewer's width, flush the cache
	 */
	public void setWidth(int width) {
		mPageWidth = width;
		// The bitmap cache is flushed and the pixel buffers are dropped to be reallocated.
		arrayPortraitPixels = null;
		arrayLandscapePixels = null;
		mCache.clearCache();
	}

	/**
	 * set viewer's height, flush the cache
	 */
	public void setHeight(int height) {
		mPageHeight = height;
		arrayPortraitPixels = null;
		arrayLandscapePixels = null;
		mCache.clearCache();
	}

	/** preload the next and pre possible page */
	public boolean preLoadPage(RmsdkPageLoaderListener aRmsdkPageLoaderListener, int mTabletteLandscapeMode) {

		mRmsdkPageLoaderListener = aRmsdkPageLoaderListener;
		Log.d(LOG_TAG, "RmsdkPageLoader start preLoadPage()");
		// Each call starts a new AsyncTask; an AsyncTask instance can be executed only once.
		mCurrentTask = new PageLoaderTask();
		mCurrentTask.execute(mTabletteLandscapeMode);
		return true;
	}

	public boolean cancelPreload() {
		boolean bRet = false;
		Log.d(LOG_TAG, "cancelPreload : Java request of setHostOnLocation");
		// The host is restored before cancelling because an interrupted preload may have left it
		// on a neighbouring page.
		RmsdkWrapper.getInstance().setHostOnLocation(mLastPageLoadedBookMark);
		if (mCurrentTask != null) {
			if (mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
				mCurrentTask.cancel(true);
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * AsyntTask alloued to preload the next and pre possible page
	 */
	class PageLoaderTask extends AsyncTask<Integer, Bitmap, Void> {

		private String mNextPage;
		private Bitmap mNextBitmap;
		private String mPreviousPage;
		private Bitmap mPreviousBitmap;

		public PageLoaderTask() {
		}

		// on bakcground Thread.
		@Override
		protected Void doInBackground(Integer... params) {

			// mTabletteLandscapeMode 1 means two-page spreads; the cursor then moves by 2 pages.
			int mTabletteLandscapeMode = params[0];
			synchronized (RmsdkPageLoader.this) {

			// DEGUG LOG
			Log.d(LOG_TAG, "PageLoaderTask:prepareLoadNextPage : Test if we need to preload next page");

			// prepare and preload next page
			if (RmsdkWrapper.getInstance().isAtEnd() == 0) { // == 0 means we are
																// not at the
																// end of the
																// bookmark

				RmsdkWrapper.getInstance().setHostOnNext();

				if (mTabletteLandscapeMode == 1) {

					RmsdkWrapper.getInstance().setHostOnNext(); // for double
																// page mode
																// increase +2
															
				}
				
				// The location read here becomes the cache key for the next page.
				mNextPage = RmsdkWrapper.getInstance().getBookMark(0);

				if (mCache.getBitmapFromCache(mNextPage, false) != null) {
					// already in cache
					mNextPage = null;
					Log.d(LOG_TAG, "RmsdkPageLoader next page find in cache");
					if (DEBUG_LOGS_FILE_ENABLED) {
						Log.d(LOG_TAG, "PageLoaderTask:prepareLoadNextPage : Java request of setHostOnLocation");
						RmsdkWrapper.getInstance().setHostOnLocation(mLastPageLoadedBookMark);
					}
				} else {
					Log.d(LOG_TAG, "RmsdkPageLoader load next page");

					// no cache detected, generate page in background
					mNextBitmap = null;
					int[] array = getPixelsArray(mTabletteLandscapeMode);
					if (array != null) {
						mNextBitmap = SDKUtils.getBitmapFromArray(array, mPageWidth, mPageHeight);
					}

					Log.d(LOG_TAG, "PageLoaderTask:onProgressUpdate : Java request of setHostOnLocation");
					// Restoring the host here matters because the previous-page check below is
					// relative to the current page.
					RmsdkWrapper.getInstance().setHostOnLocation(mLastPageLoadedBookMark);
					// Both pages go through one progress channel, and onProgressUpdate tells them
					// apart by reference. A null bitmap is published but ignored.
					publishProgress(mNextBitmap);
				}
			}

			// DEGUG LOG
			Log.d(LOG_TAG, "PageLoaderTask:prepareLoadPrevioustPage : Test if we need to preload previous page");
			// prepare and preload previous page
			if (RmsdkWrapper.getInstance().isAtBeginning() == 0) {
				RmsdkWrapper.getInstance().setHostOnPrevious();
				
				if (mTabletteLandscapeMode == 1) {
				
					RmsdkWrapper.getInstance().setHostOnPrevious(); // for double
																		// page
																		// mode
																		// go back
																		// 2 pages
																	
				}
				
				mPreviousPage = RmsdkWrapper.getInstance().getBookMark(0);

				if (mCache.getBitmapFromCache(mPreviousPage, false) != null) {
					// already in cache
					mPreviousPage = null;
					Log.d(LOG_TAG, "RmsdkPageLoader previous page find in cache");

					if (DEBUG_LOGS_FILE_ENABLED) {
						Log.d(LOG_TAG, "PageLoaderTask:prepareLoadPreviousPage : Java request of setHostOnLocation");
						RmsdkWrapper.getInstance().setHostOnLocation(mLastPageLoadedBookMark);
					}
				} else {
					Log.d(LOG_TAG, "RmsdkPageLoader load previous page");

					// No cache detected generate page in Bckg
					mPreviousBitmap = null;
					int[] array = getPixelsArray(mTabletteLandscapeMode);
					if (array != null) {
						mPreviousBitmap = SDKUtils.getBitmapFromArray(array, mPageWidth, mPageHeight);
					}

					if (DEBUG_LOGS_FILE_ENABLED) {
						Log.d(LOG_TAG, "PageLoaderTask:onProgressUpdate : Java request of setHostOnLocation");
						// Unlike the next-page branch, this restore depends on
						// DEBUG_LOGS_FILE_ENABLED, which is always true here.
						RmsdkWrapper.getInstance().setHostOnLocation(mLastPageLoadedBookMark);
					}

					publishProgress(mPreviousBitmap);
				}
			}
			}

			return null;

		}

		// on UI thread.
		@Override
		protected void onProgressUpdate(Bitmap... progress) {
			// The check compares references, not content, to find which field this bitmap came
			// from; because updates arrive later, the fields may already hold the newer value.
			if ((mNextBitmap == progress[0]) && (progress[0] != null)) {
				mCache.addBitmapToCache(mNextPage, mNextPage, mNextBitmap, false);
			}
			if ((mPreviousBitmap == progress[0]) && (progress[0] != null)) {
				mCache.addBitmapToCache(mPreviousPage, mPreviousPage, mPreviousBitmap, false);
			}
		}

		// on UI thread.
		@Override
		protected void onPostExecute(Void params) {
			Log.d(LOG_TAG, "RmsdkPageLoader end preLoadPage()");
			// The listener must be set before execution; null would throw an NPE on the UI thread.
			mRmsdkPageLoaderListener.onPreLoadPageEnded();
		}

		// on UI thread.
		@Override
		protected void onCancelled() {
			Log.d(LOG_TAG, "Terminate preload");
		}

	}

	/**
	 * Renders the current host page, plus the next page when mTabletteLandscapeMode is 1, into a
	 * reused buffer. It returns null if allocation or rendering fails, and it records the page
	 * links on success. It may leave the host moved to the next page.
	 */
	private int[] getPixelsArray(int mTabletteLandscapeMode) {

		int[] iPixelsArray = null;

		// get actual page
		String mPageOne = RmsdkWrapper.getInstance().getBookMark(0);
		String mPageTwo = PAGE_IS_NOT;

		

		int atEndOfBook = RmsdkWrapper.getInstance().isAtEnd();
		// isAtEnd returns 1 at the end of the book; in two-page mode the right half is then blank.
		if (atEndOfBook == 1) {
			if (mTabletteLandscapeMode == 1) {
				// At end of the book
				mPageTwo = PAGE_IS_BLANK;
			}
		} else if (mTabletteLandscapeMode == 1) {
			// get next page
			RmsdkWrapper.getInstance().setHostOnNext();
			mPageTwo = RmsdkWrapper.getInstance().getBookMark(0);
		}

		Log.i(LOG_TAG, "Start load page : " + mPageOne);

		// prepare loading for bitmap
		if (mPageWidth > mPageHeight) { // Landscape
			if (arrayLandscapePixels == null) {

				try {
					// Example: 800*1280 ints is 1,024,000 entries, about 4 MB. An OutOfMemoryError
					// is caught so that a failed allocation returns null instead of crashing.
					arrayLandscapePixels = new int[mPageWidth * mPageHeight];
					Log.i(LOG_TAG, "arrayLandscapePixels allocated");
				} catch (OutOfMemoryError err) {
					Log.e(TAG, "arrayLandscapePixels bitmap not created " + err.toString());
					return null;
				}
			}
			iPixelsArray = arrayLandscapePixels;
		} else { // Portrait

			if (arrayPortraitPixels == null) {

				try {
					arrayPortraitPixels = new int[mPageWidth * mPageHeight];
					Log.i(LOG_TAG, "arrayPortraitPixels allocated");
				} catch (OutOfMemoryError err) {
					Log.e(TAG, "arrayPortraitPixels bitmap not created " + err.toString());
					return null;
				}
			}
			iPixelsArray = arrayPortraitPixels;
		}

		Log.i(LOG_TAG, "Page one : " + mPageOne);
		Log.i(LOG_TAG, "Page two : " + mPageTwo);
		Log.i(LOG_TAG, "size w*h : " + mPageWidth + "*" + mPageHeight);

		int retVal = RmsdkWrapper.getInstance().getPixelsFromHost(mNightMode, mPageWidth, mPageHeight, mPageOne, mPageTwo,
				iPixelsArray);

		// get links
		if (retVal == 1) {

			Object[] linksInfo = RmsdkWrapper.getInstance().getLinksForCurrentPage(mTabletteLandscapeMode, mPageOne, mPageTwo);

			getPageLinks(linksInfo);

			if (linksInfo != null) {
				Log.i(LOG_TAG, "ARRAY LINKS : " + linksInfo.length);
			} else {
				Log.i(LOG_TAG, "ARRAY LINKS : No links");
			}

		} else {
			Log.e(LOG_TAG, "ARRAY is null");
			iPixelsArray = null;
		}

		return iPixelsArray;
	}

	/**
	 * Get links data from RMSDK, each link uses 4 entries : start location,
	 * end location, target location and the location of the page holding it
	 */
	private void getPageLinks(Object[] linksInfo) {

		if (linksInfo != null) {
			// separate links into two lists, one for each displayed page

			// 3 tour pour savoir si liens sur page 1 et/ou page 2...
			// arays en focntion du nombre de liens

			// COMPTAGE
			int nbLinkForPageOne = 0;
			int nbLinkForPageTwo = 0;
			String pageOneLocation = null;
			String pageTwoLocation = null;

			int i;

			// Any source location that differs from the first one counts as page two, so a third
			// distinct page would be merged into page two.
			for (i = 0; i < linksInfo.length; i += 4) {
				String thisLinkSourceLocation = (String) linksInfo[i + 3];

				if (pageOneLocation == null) {
					pageOneLocation = thisLinkSourceLocation;
					nbLinkForPageOne++;
				} else {

					if (pageOneLocation.compareTo(thisLinkSourceLocation) == 0) {
						nbLinkForPageOne++;
					} else {

						if (pageOneLocation.compareTo(thisLinkSourceLocation) != 0) {
							pageTwoLocation = thisLinkSourceLocation;
							nbLinkForPageTwo++;

						}
					}
				}
			}

			// PAGE ONE
			Link[] infosLink;
			if (nbLinkForPageOne > 0) {
				// creation array of link
				infosLink = new Link[nbLinkForPageOne];
				int compt = 0;
				for (i = 0; i < nbLinkForPageOne * 4; i += 4) {
					String debut = (String) linksInfo[i];
					String fin = (String) linksInfo[i + 1];
					String href = (String) linksInfo[i + 2];

					Log.i(LOG_TAG, "LINKS LIST TARGET " + i + " : " + href);
					Link link = new Link(debut, fin, href);
					infosLink[compt++] = link;
				}
				mBookLinks.put(pageOneLocation, infosLink);
				Log.i(LOG_TAG, "pageLoc : " + pageOneLocation);
				Log.i(LOG_TAG, "mBookLinks : " + nbLinkForPageOne);

			}

			// PAGE TWO
			Link[] infosLink2;
			if (nbLinkForPageTwo > 0) {
				// creation array of link
				infosLink2 = new Link[nbLinkForPageTwo];
				int compt = 0;
				for (i = 0; i < nbLinkForPageTwo * 4; i += 4) {
					// Page-two entries start right after the page-one entries; for example 3
					// page-one links put page two at index 12.
					String debut = (String) linksInfo[nbLinkForPageOne * 4 + i];
					String fin = (String) linksInfo[nbLinkForPageOne * 4 + i + 1];
					String href = (String) linksInfo[nbLinkForPageOne * 4 + i + 2];
					Link link = new Link(debut, fin, href);
					infosLink2[compt++] = link;
				}
				mBookLinks.put(pageTwoLocation, infosLink2);
				Log.i(LOG_TAG, "pageLoc : " + pageTwoLocation);
				Log.i(LOG_TAG, "mBookLinks : " + nbLinkForPageTwo);

			}
		} else {
			Log.i(LOG_TAG, "mBookLinks : 0");
		}

	}

	public int getNumberOfLinksForCurrentPage(int mTabletteLandscapeMode, int clickX, int screenWidth) {
		int iRet = 0;
		// get the target location
		// search in the list of link corresponding to the page ?
		String pageToSearch = getPageToSearch(mTabletteLandscapeMode, clickX, screenWidth);
		// First case that link is on the current page

		if ((pageToSearch != null) && mBookLinks.containsKey(pageToSearch)) {
			Link[] infosLink = mBookLinks.get(pageToSearch);
			iRet = infosLink.length;
		}

		return iRet;
	}

	/**
	 * For two page mode, return the location for first page or for second page
	 * depending of where was clicked in the screen (left or right)
	 */
	private String getPageToSearch(int mTabletteLandscapeMode, int clickX, int screenWidth) {
		String pageToSearch = null;

		// A click right of centre in two-page mode refers to the right page; the host is stepped
		// there to read its location and then restored.
		if ((clickX > (screenWidth / 2.0)) && (mTabletteLandscapeMode == 1)) {
			// Second case click on second page
			Log.d(LOG_TAG, "getNumberOfLinksForCurrentPage check if page 2 has link ");
			// get next page
			RmsdkWrapper.getInstance().setHostOnNext();

			pageToSearch = RmsdkWrapper.getInstance().getBookMark(0);
			RmsdkWrapper.getInstance().setHostOnLocation(mLastPageLoadedBookMark);
		} else {
			Log.d(LOG_TAG, "getNumberOfLinksForCurrentPage check if page 1 has link ");
			pageToSearch = mLastPageLoadedBookMark;
		}

		return pageToSearch;
	}

	/**
	 * getTargetLocationFromLInks
	 * 
	 * if target match with one of the links available
	 * 
	 * @param clickBookmark page under
	 *          finger
	 * @return String : target location
	 */
	public String getTargetLocationFromLinks(String clickBookmark, int mTabletteLandscapeMode, int clickX, int screenWidth) {
		// The target location to return
		String targetLocation = null;

		// get the target location
		// search in the list of link corresponding to the page ?
		String pageToSearch = getPageToSearch(mTabletteLandscapeMode, clickX, screenWidth);
		// First case that link is on the current page

		if (pageToSearch != null) {
			if (mBookLinks.containsKey(pageToSearch)) {
				if (DEBUG_LOGS_FILE_ENABLED) {
					Log.d(LOG_TAG, "getTargetLocationFromLinks search link in : " + pageToSearch);
				}
				Link[] infosLink = mBookLinks.get(pageToSearch);

				for (int i = 0; i < infosLink.length; i++) {
					String debut = infosLink[i].getDebut();
					String fin = infosLink[i].getFin();

					// The native call returns 1 when the touched location lies between the link's
					// start and end; the first match wins.
					int retVal = RmsdkWrapper.getInstance().getTargetLocation(clickBookmark, debut, fin);
					if (retVal == 1) {
						targetLocation = infosLink[i].getTarget();
						break;
					}
				}
			}
		}

		return targetLocation;
	}

	public String getChapterNameFromNumber(String chapterLocation) {
		return mSummaryLinks.get(chapterLocation);
	}

	public String getTargetLocationForSummary(int selectedSummary) {

		String targetLocation = null;

		// we consider the
		// array is like an
		// array of couple
		// chapter/location
		if (mSummaryList[(selectedSummary * 2) + 1] != null) {
			targetLocation = mSummaryList[(selectedSummary * 2) + 1].toString();
		}

		return targetLocation;

	}

	public HashMap<String, String> getmSummaryLinks() {
		return mSummaryLinks;
	}

	public void setmSummaryLinks(HashMap<String, String> mSummaryLinks) {
		this.mSummaryLinks = mSummaryLinks;
	}

}
