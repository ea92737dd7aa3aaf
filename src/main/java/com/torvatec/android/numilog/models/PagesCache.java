/*
 * Holds an ordered list of cached pages and a cursor into it, and hands out page bitmaps while
 * moving that cursor. Next and previous step the cursor by one, getScreenNumber jumps it to a page
 * found by its number, and getCurrentScreen reads without moving it.
 */
package com.torvatec.android.numilog.models;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PagesCache {

	public ArrayList<PageCache> mListCache;
	
	/**
	 * Index into mListCache of the page last returned; starts at 0.
	 */
	public int mCurrentPageInCache;
	
	public PagesCache() {
		mListCache = new ArrayList<PageCache>();
	}
	
	/**
	 * The list is kept by reference, so later changes made through either side are seen by both.
	 */
	public PagesCache(ArrayList<PageCache> listCache) {
		mListCache = listCache;
	}
	
	public void clearCache() {
		mListCache.clear();
		mCurrentPageInCache = 0;
	}
	
	public Bitmap getNextScreen() {
		// Moves only when a later entry exists; e.g. with 3 pages and the cursor at 2 it returns
		// null and the cursor stays at 2.
		if(mCurrentPageInCache + 1 < mListCache.size()) {
			mCurrentPageInCache++;
			return mListCache.get(mCurrentPageInCache).getPageImage();
		}
		else {
			return null;
		}
	}
	
	public Bitmap getPreviousScreen() {
		// At cursor 0 it returns null and leaves the cursor at 0.
		if(mCurrentPageInCache - 1 > -1) {
			mCurrentPageInCache--;
			return mListCache.get(mCurrentPageInCache).getPageImage();
		}
		else {
			return null;
		}
	}
	
	public Bitmap getCurrentScreen() {
		// Returns null on an empty list or a cursor past the end.
		if(mListCache.size() > 0 && mCurrentPageInCache < mListCache.size())
			return mListCache.get(mCurrentPageInCache).getPageImage();
		else return null;
	}
	
	public Bitmap getScreenNumber(int pageNumber) {
		if(mListCache.size() > 0) {
			// Linear scan where the first entry with a matching page number wins and becomes the
			// cursor; a miss leaves the cursor where it was.
			for(int i = 0; i < mListCache.size(); i++) {
				if(mListCache.get(i).getPageNumber() == pageNumber){
					mCurrentPageInCache = i;
					return mListCache.get(mCurrentPageInCache).getPageImage();
				}
			}
		}
		
		return null;
	}
	
	public void replaceObjectAtIndexWithObject(int index, PageCache pc) {
		mListCache.set(index, pc);
	}

	public ArrayList<PageCache> getmListCache() {
		return mListCache;
	}

	public void setmListCache(ArrayList<PageCache> mListCache) {
		this.mListCache = mListCache;
	}

	/**
	 * Returns and sets the current cursor position.
	 */
	public int getmCurrentPageInCache() {
		return mCurrentPageInCache;
	}

	public void setmCurrentPageInCache(int mCurrentPageInCache) {
		this.mCurrentPageInCache = mCurrentPageInCache;
	}
	
}
