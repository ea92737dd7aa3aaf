/*
 * Shared base for account screens that load the catalog list, acting as listener for
 * GetListOfCatalogs and NumilogApi responses. A request start recreates the progress dialog, and
 * getList fetches catalogs and stores them in mListCatalogs. The handler then hides the dialog and
 * checks the response code. A null response shows a no-response message, which finishes the
 * activity on cancel or after opening the library. onRetryRequest starts a new fetch task and
 * keeps it in mTaskRequestLibrary.
 */
package com.torvatec.android.numilog.activity.account;

import android.app.Dialog;
import android.os.AsyncTask;

import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.StoreListResponse;
import com.torvatec.android.numilog.models.StoreResponse;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.tasks.GetListOfCatalogs;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class AccountActivity extends A4SOrientationFixedActivity implements
		UrlResponse.NoResponseViewListener, GetListOfCatalogs.GetListOfCatalogsListener {

	protected ArrayList<String> mListCatalogNames;
	protected ArrayList<StoreResponse> mListCatalogs;

	protected AsyncTask<String, String, UrlResponse> mTaskRequestLibrary;

	/**
	 * Holds a RequestType value; the handler resets it to GET_LIST_CATALOGS (0).
	 */
	protected int mGettingListOfCatalogs;

	protected static final int PROGRESSDIALOG_KEY = 110;

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case (PROGRESSDIALOG_KEY): {
			dialog = NumilogUtils.getMyProgressDialog(this,
					getString(R.string.loading___));
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Integer request kinds running from 0 to 4; only GET_LIST_CATALOGS is assigned in this class.
	 */
	protected class RequestType {
		public static final int GET_LIST_CATALOGS = 0;
		public static final int LOGIN = 1;
		public static final int LOGOUT = 2;
		public static final int DELETE_SUBS = 3;
		public static final int REGISTER = 4;
	}

	/**
	 * Keeps input order, so index i of the result names mList.get(i); an empty input gives an
	 * empty list.
	 */
	protected ArrayList<String> getListOfNames(ArrayList<StoreResponse> mList) {
		ArrayList<String> mListNames = new ArrayList<String>();
		for (int i = 0; i < mList.size(); i++) {
			mListNames.add(mList.get(i).getName());
		}
		return mListNames;
	}

	@Override
	public void onNoResponseViewClick() {
		// Opens the library and then closes this screen when the user taps the no-response view.
		launchLibrary(true);
		finish();
	}

	@Override
	public void cancelDialogNoResponse() {
		finish();
	}

	@Override
	public void onStartNumilogApiRequest() {
		// recreate the progress dialog each time
		removeDialog(PROGRESSDIALOG_KEY);
		showDialog(PROGRESSDIALOG_KEY);
	}

	@Override
	public void dismissDialog() {
	}

	@Override
	public UrlResponse getList() {
		StoreListResponse mGetCatalogsResponseApi = null;
		// Both runtime and web-call failures are swallowed, so any failure returns null, which the
		// handler treats as no response.
		try {
			mGetCatalogsResponseApi = NumilogApi.getInstance(
					getApplicationContext()).getListOfCatalogs();

		} catch (RuntimeException e) {
		} catch (WebServiceCaller.CallException e) {
		}
		if (mGetCatalogsResponseApi != null) {
			// On failure mListCatalogs is left as it was, keeping any earlier list.
			mListCatalogs = mGetCatalogsResponseApi.getCatalogs();
		} else {
			mGetCatalogsResponseApi=null;
		}
		return (mGetCatalogsResponseApi);

	}

	@Override
	public boolean handleGetListOfCatalogsReturnCode(UrlResponse result) {
		boolean isOk = false;

		// no more getting list of catalogs
		mGettingListOfCatalogs = RequestType.GET_LIST_CATALOGS;

		// dismissDialog throws IllegalArgumentException if the progress dialog was never shown;
		// ignoring it lets handling continue.
		try {
			dismissDialog(PROGRESSDIALOG_KEY);
		} catch (IllegalArgumentException e1) {
			// do nothing
		}

		if (result != null) {
			// Only the exact code "OK" counts as success; any other code shows the response's own
			// error message.
			if (!result.getCode().equals("OK")) {
				result.showErrorMessage(this, this, true);
			} else {
				isOk = true;
			}
		} else {
			// The no-response message appears only when mTaskRequestLibrary holds a task;
			// otherwise a null result is silently returned as false.
			if (mTaskRequestLibrary != null) {
				UrlResponse.noResponseMessage(this, this);

			}
		}
		return isOk;
	}

	@Override
	public void onRetryRequest() {
		// An AsyncTask can execute only once, so each retry creates a new GetListOfCatalogs and
		// replaces the stored reference.
		mTaskRequestLibrary = new GetListOfCatalogs(this).execute();
	}

}
