package com.torvatec.android.numilog.utils;

import com.torvatec.android.numilog.activity.reader.AdobeReaderTileActivity;

/**
 * Singleton Java face of the native library: most methods are JNI calls sharing one native reader
 * state, including the host cursor that the page loader moves.
 */
public class RmsdkWrapper {

	/** result success for rmsdl load */
	public static final String LOAD_SUCCESS = "1";

	/** result failure for rmsdl load */
	public static final String LOAD_FAILED = "0";

	/** the action is not changed */
	public static final int NO_SPECIAL_ACTION = 0;

	// DEBUG
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

	/** singleton instance */
	private static volatile RmsdkWrapper instance = null;

	/** call loadLibrary when the class is loaded */
	static {
		// The native library must load before any native method is called; if it is missing, class
		// initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("numilog");
	}

	/**
	 * @return the rmsdk wrapper
	 */
	public static RmsdkWrapper getInstance() {
		// Double-checked locking, which is correct here because instance is volatile; it creates
		// exactly one wrapper.
		if (instance == null) {
			synchronized (RmsdkWrapper.class) {
				if (instance == null) {
					instance = new RmsdkWrapper();
				}
			}
		}
		return instance;
	}

	/**
	 * @return the page number for a given location
	 */
	public int getPageNumberForLocation(String iLocation, int numberOfPages, int direction) {
		int currentPage = getPageNumberForLocation(iLocation);
		// Right -> Left direction Epub Support
		if (direction == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
			// In right-to-left books the page index is mirrored; for example page 0 of 10 becomes
			// 9. The result is zero-based as native code returns it.
			currentPage = numberOfPages - currentPage - 1;
		}
		return currentPage;
	}

	/** link between java and native function */
	public native int addHighLight(Object startLocation, Object endLocation);

	/** link between java and native function */
	public native void close();

	/** link between java and native function */
	public native void closeBook();

	/** link between java and native function */
	public native String getAuthor();

	/** link between java and native function */
	public native String getBookMark(int pageNb);

	/** link between java and native function */
	public native int[] getBookProperties(double screenWidth, double screenHeight, double marginX, double marginY, int displayMode, int unused,
			int twoPageMode);

	/** link between java and native function */
	public native double[] getBox(String touchBookmark, String bookmarkBeginingWord, int nbWord, int startxRel, int startyRel, int length);

	/** link between java and native function */
	public native int getBoxesCount(String touchBookmark, String string, int startx, int starty, int level);

	/** link between java and native function */
	public native double getCurrentPage();

	/** link between java and native function */
	public native int getDirection();

	/** link between java and native function */
	public native String getDocumentError();

	/** link between java and native function */
	public native String getLastUserIdActivated(String inUser);

	/** link between java and native function */
	public native Object[] getLinks();

	/** link between java and native function */
	public native Object[] getLinksForCurrentPage(int twoPageMode, String pageOne, String pageTwo);

	/** link between java and native function */
	public native String getLocationOnTouch(int clickX, int clickY, int pageWidth, int pageHeight, int flowMode);

	/** link between java and native function */
	public native int getPageCount();

	/** link between java and native function */
	public native int getPageNumberForLocation(String iLocation);

	/** link between java and native function */
	public native double[] getPageSize();

	/** link between java and native function */
	public native int getPixelsFromHost(int iNightMode, int iWdth, int iHght, String bookmark, String condition, int[] pixels);

	/** link between java and native function */
	public native String getReturnableBookInfo();

	/** link between java and native function */
	public native String getRmsdkFilename(String inVal);

	/** link between java and native function */
	public native String getStringFromLocation(Object startLocation);

	/** link between java and native function */
	public native Object[] getSummary();

	/** link between java and native function */
	public native Object[] getSummaryEpub();

	/** link between java and native function */
	public native int getTargetLocation(String touchLocation, String linkStart, String linkEnd);

	/** link between java and native function */
	public native String getText(String startLocation, String endLocation);

	/** link between java and native function */
	public native int getTile(int dayNightMode, int x, int y, int tileWidth, int tileHeight, int pageWidth, int pageHeight,
			double scale, int[] pixels);

	/** link between java and native function */
	public native String getTitle();

	/** link between java and native function */
	public native String getWordFromBeginning(String startLocation);

	/** link between java and native function */
	public native String getWordFromEnd(String endLocation);

	/** link between java and native function */
	public native String getWorkFlowError();

	/**
	 * initialeSDK
	 */
	public int init(String bookDirectory, String filesDirectory, String deviceId) {
		// Uses verbose level 0 by default.
		return init(bookDirectory, filesDirectory, deviceId, 0);
	}

	/** link between java and native function */
	public native int init(String bookDirectory, String filesDirectory, String deviceId, int verboseLevel);

	/** link between java and native function */
	public native int isAtBeginning();

	/** link between java and native function */
	public native int isAtEnd();

	/** link between java and native function */
	public native int isThisBookmarkInCurrentScreen(String inBookMark, int pageOne);

	/** link between java and native function */
	public native int loadFile(String filepath);

	/** link between java and native function */
	public native int loadHighLight(String startLocation, String endLocation);

	/** link between java and native function */
	public native int loadandgethost(String fileUrl, int fontSize);

	/** link between java and native function */
	public native int removeAllHighLight();

	/** link between java and native function */
	public native int removeAllHighLightForSearch();

	/** link between java and native function */
	public native int removeHighLight(int IhmenIndex);

	/** link between java and native function */
	public native int removeHighLightForSearch(int ihmenIndex);

	/** link between java and native function */
	public native String reportClick(double iClickX, double iClickY, double iPageWidth);

	/** link between java and native function */
	public native int runActivation(String UserId, String Passwd);

	/** link between java and native function */
	public native int runFulfillment(String loanURL, String UserId, String Passwd);

	/** link between java and native function */
	public native int runLoanReturn(String Password);

	/** link between java and native function */
	public native Object[] searchStringFromLocation(String strSearch, String bookmark);

	/** link between java and native function */
	public native String searchTextNeighbour(String iText, String iLocationBm);

	/** link between java and native function */
	public native int setFontSize(int fontIndex);

	/** link between java and native function */
	public native int setHostAtBegining();

	/** link between java and native function */
	public native int setHostAtEnd();

	/** link between java and native function */
	public native int setHostOnLocation(String iPageLocation);

	/** link between java and native function */
	public native int setHostOnNext();

	/** link between java and native function */
	public native int setHostOnPage(double iPageNum);

	/** link between java and native function */
	public native int setHostOnPrevious();

	/** link between java and native function */
	public native int showHighLightSearch(String resultBookmark, String bookmarkForHilight);

}
