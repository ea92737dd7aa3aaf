/*
 * Fetches the catalog list with the listener's getList on a background thread, after
 * onStartNumilogApiRequest runs on the UI thread. The listener judges the result in
 * handleGetListOfCatalogsReturnCode. dismissDialog follows only when that returns true, so on
 * false the listener keeps control of the dialog.
 */
package com.torvatec.android.numilog.tasks;

import android.os.AsyncTask;

import com.torvatec.android.numilog.models.UrlResponse;

public class GetListOfCatalogs  extends AsyncTask<String, String, UrlResponse> {

	private GetListOfCatalogsListener mGetListOfCatalogsListener;

    public GetListOfCatalogs(GetListOfCatalogsListener listenr) {
        mGetListOfCatalogsListener = listenr;
    }

    @Override
    protected void onPreExecute() {
    	mGetListOfCatalogsListener.onStartNumilogApiRequest();
    }

	@Override
	protected UrlResponse doInBackground(String... p) {
		// The execute arguments are ignored.
		return mGetListOfCatalogsListener.getList();
	}

    @Override
    protected void onPostExecute(UrlResponse result) {
    	if (mGetListOfCatalogsListener.handleGetListOfCatalogsReturnCode(result)) {
    		mGetListOfCatalogsListener.dismissDialog();
    	}
    }

	public interface GetListOfCatalogsListener {
		public UrlResponse getList();
		public boolean handleGetListOfCatalogsReturnCode(UrlResponse result);
		public void onStartNumilogApiRequest();
		public void dismissDialog();
	}

}
