/*
 * Loads a file through the listener on a background thread, with a dialog shown before and
 * dismissed after. The path is taken from the constructor, and the execute arguments are ignored.
 * onFinish is called only for a negative status, or with 0 when the task is cancelled.
 */
package com.torvatec.android.numilog.tasks;

import android.os.AsyncTask;

public class AsynchronousReadFromFile extends AsyncTask<String, String, Integer> {
	AsynchronousReadFromFileListener mListener;
	String mFilePath;

	public AsynchronousReadFromFile(AsynchronousReadFromFileListener listenr, String strFile) {
		mListener = listenr;
		mFilePath = strFile;
	}
	
	@Override
	protected void onPreExecute() {
		mListener.onShowDialog();
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer status = 0;
		// A null path skips goLoading and yields status 0.
		if (mFilePath != null) {
			if (!mFilePath.startsWith("file:///")) {
				mFilePath = "file://" + mFilePath;
			}
			status = mListener.goLoading(mFilePath);
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		mListener.dismissDialog();

		// A zero or positive status ends with only the dialog dismissed.
		if (result < 0) {
			mListener.onFinish(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mListener.onFinish(0);
	}

	public static interface AsynchronousReadFromFileListener {
		public void onShowDialog();
		public void dismissDialog();
		public Integer goLoading(String filePath);
		public void onFinish(int result);
	}

}
