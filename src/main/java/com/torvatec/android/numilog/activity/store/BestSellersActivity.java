/*
 * Shows the best-selling books as a paged list. onCreate runs the superclass setup first, then
 * binds the library button, list, empty-list text and progress bar to inherited fields and reads
 * the user's ebsid. onRunNumilogApiRequest fetches page mCurrentPage of the best-seller list for
 * that ebsid. It adds the returned books to mListBookProduct and takes the page count from
 * XMLParser.sNumberOfPage. It returns null if the call failed.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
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
 * Lists the best-selling books.
 * </p>
 */
public class BestSellersActivity extends MarketActivity {
    private static final String LOG_TAG = BestSellersActivity.class.getSimpleName();
    private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

    @Override
    public void onCreate(Bundle icicle) {
        Log.d(LOG_TAG, "onCreate");
        // super.onCreate must come first: this class never sets a content view, so every
        // findViewById below searches the view the superclass set.
        super.onCreate(icicle);

        mLibraryButton = (Button) findViewById(R.id.my_library_id);
        mLibraryButton.setOnClickListener(this);

        mList = (ListView) findViewById(R.id.listing);
        mList.setOnItemClickListener(this);

        mEmptyList = (TextView) findViewById(R.id.empty_list);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mUserEbsid = NumilogUtils.getUserEbsid(this);
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        // Only logs. It neither calls super nor replaces the stored intent, so a reused instance
        // keeps the intent it was created with.
        Log.d(LOG_TAG, "onNewIntent");
    }

    @Override
    public UrlResponse onRunNumilogApiRequest(int startId) {
        ListOfBooks mResponseApi = null;
        // Call failures and runtime exceptions are both swallowed, which leaves mResponseApi null
        // so that null is returned.
        try {
            mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfBooks(mUserEbsid, 
                                                                        Constants.BOOKS_LIST_TYPE_BEST, 
                                                                        mCurrentPage);
        } catch(WebServiceCaller.CallException e) {
        } catch (RuntimeException e) {
        }
        if(mResponseApi != null) {
            ArrayList<BookProduct> alTemp = mResponseApi.getBooks();
            // The first loaded page becomes the list itself; each later page is appended, so pages
            // 0 and 1 of 20 books each give a 40-entry list.
            if(mListBookProduct == null) {
                mListBookProduct = alTemp;
            } else {
                mListBookProduct.addAll(alTemp);
            }
            // The page count comes from the static field on XMLParser, not from the returned
            // object.
            mPageCount = XMLParser.sNumberOfPage;
        } else {
            mResponseApi = null;
        }
        return mResponseApi;
    }

}
