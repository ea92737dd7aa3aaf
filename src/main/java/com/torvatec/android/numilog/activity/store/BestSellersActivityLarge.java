/*
 * Shows the best-selling books in a grid, for large screens. It follows the same flow as the list
 * version: onCreate binds the grid, library button, empty-list text and progress bar to inherited
 * fields and reads the user's ebsid. onRunNumilogApiRequest fetches page mCurrentPage of the
 * best-seller list and appends the books to mListBookProduct. The page count is read from
 * XMLParser.sNumberOfPage. Unlike the list version, it reads the ebsid again if it is still null
 * when a request runs, and it logs an error when the call returns nothing.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.distant.XMLParser;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.utils.NumilogUtils;

import java.util.ArrayList;

/**
 * <p>
 * Lists the best-selling books in a grid, for large screens.
 * </p>
 */
public class BestSellersActivityLarge extends MarketActivityLarge implements View.OnClickListener {
    private static final String LOG_TAG = BestSellersActivityLarge.class.getSimpleName();
    private static final boolean DEBUG_LOGS_FILE_ENABLED = false;
    /**
     * A public static reference to an instance; nothing in this class assigns it.
     */
    public static BestSellersActivityLarge group;

    @Override
    public void onCreate(Bundle icicle) {
        Log.d(LOG_TAG, "onCreate");
        // The views looked up below come from the layout the superclass sets, so super.onCreate
        // has to run before them.
        super.onCreate(icicle);
        
        mGrid = (GridView) findViewById(R.id.myGrid);
        mGrid.setOnItemClickListener(this);

        mLibraryButton = (Button) findViewById(R.id.my_library_id);
        mLibraryButton.setOnClickListener(this);

        mEmptyList = (TextView) findViewById(R.id.empty_list);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mUserEbsid = NumilogUtils.getUserEbsid(this);
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        // Only logs; the new intent is not stored, so getIntent() still returns the original one.
        Log.d(LOG_TAG, "onNewIntent");
    }

    @Override
    public UrlResponse onRunNumilogApiRequest(int startId) {
        // If the ebsid was null in onCreate, it is read again here so the request is not sent
        // without one.
        if(mUserEbsid == null){
            mUserEbsid = NumilogUtils.getUserEbsid(this);
        }
        ListOfBooks mResponseApi = null;
        try {
            // Any CallException or RuntimeException leaves mResponseApi null; the else branch
            // below then logs, and the method returns null.
            mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfBooks(mUserEbsid, Constants.BOOKS_LIST_TYPE_BEST,
                    mCurrentPage);
        } catch(WebServiceCaller.CallException e) {
        } catch (RuntimeException e) {
        }
        if(mResponseApi != null) {
            ArrayList<BookProduct> alTemp = mResponseApi.getBooks();
            // The first page becomes the list; later pages are added after the books already
            // loaded.
            if(mListBookProduct == null) {
                mListBookProduct = alTemp;
            } else {
                mListBookProduct.addAll(alTemp);
            }
            // The total page count is taken from XMLParser's static field after each successful
            // page.
            mPageCount = XMLParser.sNumberOfPage;
        } else {
            Log.e(LOG_TAG, "TODO AFFICHER UNE DIALOGUE");
            mResponseApi = null;
        }
        return mResponseApi;
    }

}
