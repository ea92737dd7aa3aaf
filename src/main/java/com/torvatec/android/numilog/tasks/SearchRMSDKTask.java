/*
 * Runs a search through the listener with one integer argument off the UI thread. Progress is
 * shown before the search and dismissed with its result afterwards.
 */
package com.torvatec.android.numilog.tasks;

import android.os.AsyncTask;

public class SearchRMSDKTask extends AsyncTask<Integer, String, Integer> {
	
	private SearchRMSDKTaskListener mSearchRMSDKTaskListener;
	
	public SearchRMSDKTask(SearchRMSDKTaskListener l){
		this.mSearchRMSDKTaskListener = l;
	}


	@Override
	protected void onPreExecute() {
		mSearchRMSDKTaskListener.showSearchProgress();
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		 // Only the first Integer is read, and any further ones are ignored.
		 int param = params[0];
		 return mSearchRMSDKTaskListener.doSearch(param);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// A null result skips dismissSearchProgress, which avoids an unboxing NullPointerException
		// but leaves progress shown.
		if(mSearchRMSDKTaskListener != null && result != null){
			mSearchRMSDKTaskListener.dismissSearchProgress(result);			
		}
	}

	public static interface SearchRMSDKTaskListener {
		public Integer doSearch(int view);
		public void showSearchProgress();
		public void dismissSearchProgress(int response);
	}

}
