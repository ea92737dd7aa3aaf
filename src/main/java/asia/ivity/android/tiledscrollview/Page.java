/*
 * Holds one page's tile list, load progress and link data for a tiled view. Tiles are added with
 * addTile, and each tileLoaded call counts one off until allTileLoaded sees the count equal the
 * list size. A position stored by setRmsdkPosition reaches the OnPageListener through loadBookmark
 * once both have been set. Link data arrives as a flat array and is grouped into Link arrays keyed
 * by page location.
 */
package asia.ivity.android.tiledscrollview;

import android.util.Log;

import com.torvatec.android.numilog.models.Link;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Page {

	private static final String LOG_TAG = Page.class.getSimpleName();
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

	public static final int NIGHT_MODDE_DISABLE = 0;
	public static final int NIGHT_MODDE_ENABLE = 1;

	public final double scale; // scaling factor of current tiles
	public final int tileWidth;
	public final int tileHeight;
	public final int pageNumber;
	public final int pageWidth;
	public final int pageHeight;

	private int tileLoaded;
	
	public final boolean cache;

	private ArrayList<Tile> mTiles;

	private boolean isBookmarkLoaded;
	private boolean isLinkLoaded;
	public String bookMark;

	public final int nightMode;
	private OnPageListener mListener;
	
	// BOOK LINKS
	private final Map<String, Link[]> mBookLinks;

	public Page(int nightMode, int pageNumber, int numberOfRow, int numberOfColumn, int pageWidth, int pageHeight,
			double scale, boolean cache) {
		this.scale = scale;
		// Division happens before scaling, so the remainder is lost first: width 1000, 3 columns,
		// scale 1.5 gives 333 * 1.5 = 499.5, stored as 499.
		this.tileWidth = (int) (pageWidth / numberOfColumn * scale);
		this.tileHeight = (int) (pageHeight / numberOfRow * scale);
		this.pageNumber = pageNumber;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		tileLoaded = 0;

		this.cache = cache;
		mTiles = new ArrayList<>(numberOfRow * numberOfColumn);
		isBookmarkLoaded = false;
		bookMark = null;

		this.nightMode = nightMode;

		mBookLinks = new HashMap<String, Link[]>();
	}

	public void setOnPageListener(OnPageListener listener) {
		mListener = listener;
	}

	public void addTile(Tile tile) {
		mTiles.add(tile);
	}

	public ArrayList<Tile> getTiles() {
		return mTiles;
	}

	public void tileLoaded() {
		tileLoaded++;
	}

	public boolean allTileLoaded() {
		// With no tiles added and no loads counted this is already true.
		return tileLoaded == mTiles.size();
	}

	public void setRmsdkPosition(String bookMark) {
		this.bookMark = bookMark;

	}

	public boolean isBookmarkLoaded() {
		return isBookmarkLoaded;
	}

	/**
	 * The flag is set only when both a listener and a bookmark exist, so a call made too early
	 * leaves isBookmarkLoaded false and can be repeated later.
	 */
	public void loadBookmark() {
		if (mListener != null) {
			if (bookMark != null) {
				isBookmarkLoaded = true;
				mListener.onLoadBookMark(bookMark);
			}
		}
	}

	public boolean isLinkLoaded() {
		return isLinkLoaded;
	}

	public void setRmsdkLink() {
	}

	public void setRmsdkLink(Object[] arrayLinks) {
		// Only the first call with this overload builds the link map; later arrays are ignored.
		if (!isLinkLoaded) {
			computePageLinks(arrayLinks);
			isLinkLoaded = true;
		}
	}

	private void computePageLinks(Object[] arrayLinks) {

		if (arrayLinks != null) {
			// GET LENGTH OF 2 PAGE IN PDF
			int pageOneLength = 0;
			String pageOne = null;
			int pageTwoLength = 0;
			String pageTwo = null;
			// Each link takes four slots: start, end, target, page location. The first location
			// seen becomes pageOne, and any other location adds to pageTwo's count.
			for (int i = 0; i < arrayLinks.length; i += 4) {
				String pageLoc = (String) arrayLinks[i + 3];
				if (pageOne == null) {
					pageOne = pageLoc;
					pageOneLength++;
				} else {
					if (pageOne.compareTo(pageLoc) == 0) {
						pageOneLength++;
					} else if (pageOne.compareTo(pageLoc) != 0) {
						pageTwo = pageLoc;
						pageTwoLength++;
					}
				}
			}

			// The first pageOneLength groups of four are stored under pageOne.
			if (pageOneLength > 0) {
				Link[] infosLink = new Link[pageOneLength];
				int index = 0;
				for (int i = 0; i < pageOneLength * 4; i = i + 4) {
					String debut = (String) arrayLinks[i];
					String fin = (String) arrayLinks[i + 1];
					String target = (String) arrayLinks[i + 2];
					Log.i(LOG_TAG, "LINKS LIST TARGET " + i + " : " + target);

					infosLink[index++] = new Link(debut, fin, target);
				}
				mBookLinks.put(pageOne, infosLink);
				Log.i(LOG_TAG, "pageLoc : " + pageOne);
				Log.i(LOG_TAG, "mBookLinks : " + pageOneLength);
			}

			if (pageTwoLength > 0) {
				Link[] infosLink = new Link[pageTwoLength];
				int index = 0;
				// Groups are read after pageOne's. With locations A, A, B, pageOneLength is 2 and
				// B's group starts at index 8.
				for (int i = 0; i < pageTwoLength * 4; i = i + 4) {
					String debut = (String) arrayLinks[(pageOneLength * 4) + i];
					String fin = (String) arrayLinks[(pageOneLength * 4) + i + 1];
					String target = (String) arrayLinks[(pageOneLength * 4) + i + 2];
					infosLink[index++] = new Link(debut, fin, target);
				}
				mBookLinks.put(pageTwo, infosLink);
				Log.i(LOG_TAG, "pageLoc : " + pageTwo);
				Log.i(LOG_TAG, "mBookLinks : " + pageTwoLength);
			}

		} else {
			Log.i(LOG_TAG, "mBookLinks : " + 0);
		}
	}

	public interface OnPageListener {
		public void onLoadBookMark(String bookMark);
	}

}
