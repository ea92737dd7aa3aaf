/*
 * Runs one action supplied by the listener on a background thread and brackets it with the
 * listener's progress callbacks. showProgress runs first, then doAction receives two integers from
 * execute, and dismissProgress receives its result. If the task is cancelled, onCancel is called
 * instead of dismissProgress. The task itself only passes the clear-cache flag and the integers
 * through.
 */
package com.torvatec.android.numilog.tasks;

import android.os.AsyncTask;

public class AsynchronousDoActionRMSDK extends AsyncTask<Integer, String, Integer> {
	
	private boolean mClearCache;
	
	private AsynchronousDoActionRMSDKListener mAsynchronousDoActionRMSDKListener;
	
	/**
	 * The one-argument form makes clear-cache true, so showProgress(true) is what the listener
	 * sees.
	 */
	public AsynchronousDoActionRMSDK(AsynchronousDoActionRMSDKListener l){
		this.mClearCache = true;
		this.mAsynchronousDoActionRMSDKListener = l;
	}
	
	public AsynchronousDoActionRMSDK(AsynchronousDoActionRMSDKListener l, boolean clearCache){
		this.mClearCache = clearCache;
		this.mAsynchronousDoActionRMSDKListener = l;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// execute must be given at least two Integers, the action first and its parameter second.
		// Fewer throws ArrayIndexOutOfBoundsException, and a null element throws
		// NullPointerException on unboxing.
		int action = params[0];
		int param = params[1];
		return mAsynchronousDoActionRMSDKListener.doAction(action, param);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mAsynchronousDoActionRMSDKListener != null ){
			mAsynchronousDoActionRMSDKListener.dismissProgress(result);
		}
	}

	@Override
	protected void onPreExecute() {
		this.mAsynchronousDoActionRMSDKListener.showProgress(this.mClearCache);
	}

	@Override
	protected void onCancelled() {
		this.mAsynchronousDoActionRMSDKListener.onCancel();
	}

	public static interface AsynchronousDoActionRMSDKListener {
		public Integer doAction(int action, int param);
		public void dismissProgress(int result);
		public void showProgress(boolean clearCache);
		public void onCancel();
	}

}
