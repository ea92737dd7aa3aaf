/*
 * Saves a subscriber through the listener. The dialog is shown first, and the execute arguments go
 * unchanged to saveSubscriber on a background thread. The String it returns is judged by
 * handleSaveSubscriberReturnCode, and the dialog is dismissed only when that returns true.
 */
package com.torvatec.android.numilog.tasks;

import android.os.AsyncTask;

public class SaveSubscriptionTask  extends AsyncTask<String, String, String> {

	private SaveSubscriptionTaskListener mSaveSubscriptionTaskListener;

	public SaveSubscriptionTask(SaveSubscriptionTaskListener listenr) {
		mSaveSubscriptionTaskListener = listenr;
    }

    @Override
    protected void onPreExecute() {
    	mSaveSubscriptionTaskListener.onShowSaveSubscriberDialog();
	}

	@Override
	protected String doInBackground(String... p) {
		// An execute call with no arguments passes an empty array here, not null.
		return mSaveSubscriptionTaskListener.saveSubscriber(p);
    }

    @Override
    protected void onPostExecute(String result) {
    	if (mSaveSubscriptionTaskListener.handleSaveSubscriberReturnCode(result)) {
    		mSaveSubscriptionTaskListener.dismissSaveSubscriberDialog();
    	}
    }

	public interface SaveSubscriptionTaskListener {
		public String saveSubscriber(String[] p);
		public boolean handleSaveSubscriberReturnCode(String result);
		public void onShowSaveSubscriberDialog();
		public void dismissSaveSubscriberDialog();
	}

}
