/*
 * Renders book pages tile by tile on one background thread at a time, keeping a small LRU cache of
 * tile bitmaps keyed by tile and page number. Callers queue pages with start (front of the queue),
 * load (back) or prepare (back, without starting), and loadNext takes the head page and starts a
 * TileRenderThread if the page still has unloaded tiles. The thread asks RmsdkWrapper for each
 * tile's pixels, turns them into bitmaps and posts onLoad back to the Handler's thread after each
 * tile. onLoad counts finished tiles into the page and, once all are loaded, clears the busy flag
 * and starts the next page. For right-to-left books, page numbers are mirrored before being
 * compared or sent to the renderer.
 */
package com.torvatec.android.numilog.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;

import asia.ivity.android.tiledscrollview.Page;
import asia.ivity.android.tiledscrollview.Tile;

import com.torvatec.android.numilog.activity.reader.AdobeReaderTileActivity;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Lazy page/tile coordinator sequential loading service
 */
public class ImageLoader {

    private static final String LOG_TAG = ImageLoader.class.getSimpleName();

    // Keep debug logs activated in Stable releases for debugging chrash
    // Enable only for debugging...
    private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static ImageLoader _instance;

    /**
     * Holds at most 12 bitmaps, because sizeOf is not overridden and LruCache then counts one unit
     * per entry; every access synchronises on the cache because the render thread and callers
     * share it.
     */
    private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(9 + 3);
    /**
     * Pages waiting to render; loadNext always takes the head.
     */
    private LinkedList<Page> _queue = new LinkedList<Page>();
    /**
     * 1x1 bitmap given to a tile whose render produced no bitmap; setMissingBitmap replaces it.
     */
    private Bitmap _missing = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    /**
     * Set while a page renders and also while paused; loadNext starts nothing while it is true.
     */
    private boolean _busy = false;
    private TileRenderThread _thread;
    /**
     * Page whose render pause interrupted; resume puts it back at the front of the queue.
     */
    private Page _pagePaused;

    /**
     * Pixel buffer of tileWidth * tileHeight ints shared with the render thread, e.g. 65536 ints
     * for 256x256 tiles, replaced whenever a queued page has different tile dimensions.
     */
    private int[] mArrayTilePixels;
    private int mCurrentTileWidth;
    private int mCurrentTileHeight;

    /**
     * Initialize this service
     *
     * @return
     */
    public static ImageLoader getInstance() {

        if (_instance == null) {
            _instance = new ImageLoader();
        }
        return _instance;
    }

    /**
     * Looks up a bitmap by the key the render thread builds with Tile.toString(pageNumber);
     * returns null on a miss.
     */
    public Bitmap get(String key) {
        synchronized (mCache) {
            return mCache.get(key);
        }
    }

    public void start(Page page, int bookPageCount, int progressionDirection) {
        queueAndStart(page, bookPageCount, progressionDirection);
    }

    public void load(Page page, int bookPageCount, int progressionDirection) {
        queueAndLoad(page, bookPageCount, progressionDirection);
    }

    public void prepare(Page page, int bookPageCount, int progressionDirection) {
        queueAndPause(page, bookPageCount, progressionDirection);
    }

    /**
     * disconnect clears _busy, so it is set again afterwards; while paused, load and start only
     * queue pages until resume.
     */
    public void pause() {
        if (_thread != null) {
            _thread.disconnect();
            _pagePaused = _thread.page;
            Log.d(LOG_TAG, "TraceImageLoader paused");
            _thread = null;
            _busy = true;
        }
    }

    /**
     * Does nothing unless pause stopped a thread. The busy flag is cleared first so queueAndStart
     * can start the paused page at once, and tiles it already loaded are skipped by the render
     * loop.
     */
    public void resume(int pageCount, int progressionDirection) {
        if (_pagePaused != null) {
            _busy = false;
            Log.d(LOG_TAG, "TraceImageLoader request resume");
            queueAndStart(_pagePaused, pageCount, progressionDirection);
            _pagePaused = null;
        }
    }

    /**
     * Same size check and de-duplication as queueAndLoad, but the page is only appended and waits
     * for a later loadNext.
     */
    private void queueAndPause(Page page, int bookPageCount, int progressionDirection) {
        int iPageNumber = page.pageNumber;
        // Mirrors the number for right-to-left books: with 10 pages, page 0 becomes 9 and page 3
        // becomes 6.
        if (progressionDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
            iPageNumber = bookPageCount - iPageNumber - 1;
        }
        // The buffer is replaced only when missing or when the tile size changed; the old
        // reference is dropped and a collection requested before the new array is allocated.
        if (mArrayTilePixels == null || page.tileWidth != mCurrentTileWidth
                || page.tileHeight != mCurrentTileHeight) {
            mArrayTilePixels = null;
            System.gc();
            mArrayTilePixels = new int[page.tileWidth * page.tileHeight];
            mCurrentTileWidth = page.tileWidth;
            mCurrentTileHeight = page.tileHeight;
        }
        // Removes at most one queued page with the same mirrored number, so the new Page object
        // replaces it rather than the page rendering twice.
        Iterator<Page> i = _queue.iterator();
        while (i.hasNext()) {
            int itNextPageNumber = i.next().pageNumber;
            if (progressionDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
                itNextPageNumber = bookPageCount - itNextPageNumber - 1;
            }
            if (itNextPageNumber == iPageNumber) {
                i.remove();
                break;
            }
        }
        _queue.add(page);
    }

    private void queueAndLoad(Page page, int bookPageCount, int progressionDirection) {
        int iPageNumber = page.pageNumber;
        if (progressionDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
            iPageNumber = bookPageCount - iPageNumber - 1;
        }
        if (mArrayTilePixels == null || page.tileWidth != mCurrentTileWidth
                || page.tileHeight != mCurrentTileHeight) {
            mArrayTilePixels = null;
            System.gc();
            mArrayTilePixels = new int[page.tileWidth * page.tileHeight];
            mCurrentTileWidth = page.tileWidth;
            mCurrentTileHeight = page.tileHeight;
        }
        Iterator<Page> i = _queue.iterator();
        while (i.hasNext()) {
            int itNextPageNumber = i.next().pageNumber;
            if (progressionDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
                itNextPageNumber = bookPageCount - itNextPageNumber - 1;
            }
            if (itNextPageNumber == iPageNumber) {
                i.remove();
                break;
            }
        }
        // Goes to the back, so loadNext starts it only once it reaches the head and nothing else
        // is rendering.
        _queue.add(page);
        Log.d(LOG_TAG, "TraceImageLoader loadNext from queue " + iPageNumber);
        loadNext(bookPageCount, progressionDirection);
    }

    private void queueAndStart(Page page, int bookPageCount, int progressionDirection) {
        int iPageNumber = page.pageNumber;
        if (progressionDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
            iPageNumber = bookPageCount - page.pageNumber - 1;
        }
        if (mArrayTilePixels == null || page.tileWidth != mCurrentTileWidth
                || page.tileHeight != mCurrentTileHeight) {
            mArrayTilePixels = null;
            System.gc();
            mArrayTilePixels = new int[page.tileWidth * page.tileHeight];
            mCurrentTileWidth = page.tileWidth;
            mCurrentTileHeight = page.tileHeight;
        }
        Iterator<Page> i = _queue.iterator();
        while (i.hasNext()) {
            int itNextPageNumber = i.next().pageNumber;
            if (progressionDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
                itNextPageNumber = bookPageCount - itNextPageNumber - 1;
            }
            if (itNextPageNumber == iPageNumber) {
                i.remove();
                break;
            }
        }
        // Put at the front so it is the next page rendered; if a page is already rendering, it
        // waits until that page finishes.
        _queue.addFirst(page);
        Log.d(LOG_TAG, "TraceImageLoader loadNext from queue " + iPageNumber);
        loadNext(bookPageCount, progressionDirection);
    }

    /**
     * Replaces the list instead of emptying it; a running thread keeps its own page reference and
     * is not stopped here.
     */
    public void clearQueue() {
        _queue = new LinkedList<Page>();
    }

    public void clearCache() {
        mCache.evictAll();
    }

    /**
     * Empties the queue and stops the current render; disconnect resets _busy, so a later load or
     * start can begin again.
     */
    public void cancel() {
        clearQueue();
        if (_thread != null) {
            _thread.disconnect();
            _thread = null;
        }
    }

    public void setMissingBitmap(Bitmap b) {
        _missing = b;
    }

    /**
     * Takes the head page; a page whose tiles are all loaded is dropped and the next one tried by
     * recursion, one level per such page.
     */
    private void loadNext(int bookPageCount, int progressionDirection) {
        Iterator<Page> i = _queue.iterator();

        if (!_busy && i.hasNext()) {
            _busy = true;
            Page page = i.next();
            i.remove();

            if (!page.allTileLoaded()) {
                _thread = new TileRenderThread(page, bookPageCount, progressionDirection);
                _thread.start();
            } else {
                Log.d(LOG_TAG, "TraceImageLoader loadNext from loadNext");
                _busy = false;
                loadNext(bookPageCount, progressionDirection);
            }
        }
    }

    /**
     * Runs on the Handler's thread once for each posted tile; if cancel, pause or cancelPage has
     * already cleared _thread, the callback does nothing.
     */
    private void onLoad(int bookPageCount, int progressionDirection) {
        if (_thread != null) {
            Page page = _thread.page;
            // Every tile is checked on each callback, and each one whose loadImage returns true is
            // counted into the page with tileLoaded.
            for (int i = 0; i < page.getTiles().size(); i++) {
                Tile tile = page.getTiles().get(i);
                if (tile.loadImage()) {
                    page.tileLoaded();
                }
            }
            // The bookmark is loaded on the first callback that finds it missing.
            if (!page.isBookmarkLoaded()) {
                page.loadBookmark();
            }
            // Only a fully loaded page releases the busy flag; until then later callbacks for the
            // same page keep counting.
            if (page.allTileLoaded()) {
                _thread = null;
                _busy = false;
                Log.d(LOG_TAG, "TraceImageLoader loadNext from onLoad");
                loadNext(bookPageCount, progressionDirection);
            }
        }
    }

    /**
     * Drops the first queued page with this number and, if the running thread is rendering it,
     * stops that thread and starts the next queued page; disconnect has already cleared _busy.
     */
    public void cancelPage(int pageNumberIn, int bookPageCount, int progressionDirection) {
        int pageNumber = pageNumberIn;
        if (progressionDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
            pageNumber = bookPageCount - pageNumber - 1;
        }
        Iterator<Page> i = _queue.iterator();
        while (i.hasNext()) {
            int itNextPageNumber = i.next().pageNumber;
            if (progressionDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
                itNextPageNumber = bookPageCount - itNextPageNumber - 1;
            }
            if (itNextPageNumber == pageNumber) {
                i.remove();
                break;
            }
        }
        if (_thread != null) {
            int treadPageNumber = _thread.page.pageNumber;
            if (progressionDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
                treadPageNumber = bookPageCount - treadPageNumber - 1;
            }
            // Compared after mirroring both numbers, so the same page number given in either
            // reading direction matches.
            if (treadPageNumber == pageNumber) {
                _thread.disconnect();
                _thread = null;

                Log.d(LOG_TAG, "TraceImageLoader loadNext from cancelPage");
                loadNext(bookPageCount, progressionDirection);
            }
        }
    }

    private ImageLoader() {

    }

    /**
     * Renders one page's tiles off the caller's thread and reports each tile through
     * threadCallback.
     */
    private class TileRenderThread extends Thread {

        public Page page;
        public int pageCount;
        public int pageDirection;

        /**
         * Created when the thread object is built, so it binds to the looper of the thread that
         * called loadNext, and onLoad runs there rather than on this thread.
         */
        final Handler threadHandler = new Handler();
        final Runnable threadCallback = new Runnable() {

            @Override
            public void run() {
                onLoad(pageCount, pageDirection);
            }
        };

        public TileRenderThread(Page pageIn, int pageCountIn, int pageDirectionIn) {
            page = pageIn;
            pageCount = pageCountIn;
            pageDirection = pageDirectionIn;
        }

        @Override
        public void run() {

            Log.d(LOG_TAG, "TraceImageLoader start page " + page.pageNumber);

            // The mirrored number is used both to position the renderer and in every cache key for
            // this page.
            int currentPageNumber = page.pageNumber;

            if (pageDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
                currentPageNumber = pageCount - page.pageNumber - 1;
            }

            // The renderer is moved to this page before getBookMark and getLinks are called.
            RmsdkWrapper.getInstance().setHostOnPage(currentPageNumber);

            page.setRmsdkPosition(RmsdkWrapper.getInstance().getBookMark(0));

            if (!page.isLinkLoaded()) {
                Object[] arrayLinks = RmsdkWrapper.getInstance().getLinks();
                page.setRmsdkLink(arrayLinks);
            }

            // Uses the shared buffer only when its length matches this page's tiles, otherwise a
            // new array, so getTile always receives exactly tileWidth * tileHeight ints.
            int[] arrayTilePixels = mArrayTilePixels;
            if (arrayTilePixels == null || arrayTilePixels.length != page.tileWidth * page.tileHeight) {
                arrayTilePixels = new int[page.tileWidth * page.tileHeight];
            }

            // interrupted() also clears the interrupt flag; the loop stops before the next tile,
            // and disconnect's join waits for that.
            for (int i = 0; i < page.getTiles().size()
                    && !interrupted(); i++) {
                Tile tile = page.getTiles().get(i);

                if (!tile.isTileImageLoaded()) {
                    // Retrieve image from cache if present
                    Bitmap bitmapTile = null;

                    synchronized (mCache) {
                        bitmapTile = mCache.get(tile.toString(currentPageNumber));
                    }
                    if (bitmapTile != null) {
                        Log.d(LOG_TAG, "TraceImageLoader cached tile " + tile.toString(currentPageNumber));
                        tile.bitmap = bitmapTile;
                    } else {
                        Log.d(LOG_TAG, "TraceImageLoader start tile " + tile.toString(currentPageNumber));


                        // Asks for the tile whose top-left corner is (columnIndex * tileWidth,
                        // rowIndex * tileHeight), e.g. column 2, row 1 with 256-pixel tiles starts
                        // at (512, 256).
                        int errorCode = RmsdkWrapper.getInstance().getTile(page.nightMode, tile.columnIndex
                                        * page
                                        .tileWidth,
                                tile.rowIndex
                                        * page
                                        .tileHeight,
                                page.tileWidth,
                                page.tileHeight,
                                page.pageWidth,
                                page.pageHeight,
                                page.scale,
                                arrayTilePixels);


                        // 1 means the tile was rendered
                        if (errorCode == 1) {
                            tile.bitmap = SDKUtils.getBitmapFromArray(arrayTilePixels, page.tileWidth, page.tileHeight);
                            if (tile.bitmap != null) {
                                // Only pages whose cache flag is set store their tiles; other
                                // pages render again on the next visit.
                                if (page.cache) {
                                    synchronized (mCache) {

                                        mCache.put(tile.toString(currentPageNumber),
                                                tile.bitmap);

                                        if (DEBUG_LOGS_FILE_ENABLED) {
                                            Log.d(LOG_TAG, "TraceImageLoader put cache " + tile.toString(currentPageNumber));
                                        }

                                    }
                                }
                            }
                        }
                    }
                    // A tile that fails to render shows the missing image, so it still counts
                    // towards its page and the queue goes on.
                    if (tile.bitmap == null) {
                        tile.bitmap = _missing;
                    }
                    // One callback is posted per tile that was not yet loaded, whether it came
                    // from the cache, the renderer or the missing bitmap.
                    threadHandler.post(threadCallback);
                }
            }
            Log.d(LOG_TAG, "TraceImageLoader end page " + currentPageNumber);
        }

        /**
         * Interrupts the thread and blocks until run returns, then clears the outer _busy flag;
         * callers clear _thread themselves.
         */
        public void disconnect() {
            int pageNumber = page.pageNumber;
            if (pageDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
                pageNumber = pageCount - page.pageNumber - 1;
            }
            interrupt();
            Log.d(LOG_TAG, "TraceDestroy : DownloadThread request destroy : " + pageNumber);
            try {
                join();
            } catch (InterruptedException e) {
            }
            _busy = false;
            Log.d(LOG_TAG, "TraceDestroy : DownloadThread destroy : " + pageNumber);
        }
    }
}
