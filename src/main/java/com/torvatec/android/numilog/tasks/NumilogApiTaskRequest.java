/*
 * Runs one Numilog API request, chosen by a task id, and delegates all of its work to one
 * listener. The start callback runs on the UI thread, the request itself on a background thread,
 * and the stop callback receives the UrlResponse. Every callback carries the id, so one listener
 * can run several kinds of request and tell their results apart. The execute arguments are
 * ignored.
 */
package com.torvatec.android.numilog.tasks;

import android.os.AsyncTask;

import com.torvatec.android.numilog.models.UrlResponse;

/**
 * Permet de lancer une requete sur l'API Numilog de façon asynchrone.
 *
 */
public class NumilogApiTaskRequest extends AsyncTask<String, String, UrlResponse> {
	
	/**
	 * The values do not follow declaration order: LOGIN is 1 and DELETE_SUBSCRIPTION is 2. Any int
	 * is accepted, because the task never checks it against these constants.
	 */
	public static final int TASK_ID_GENERIC = 0;
	public static final int TASK_ID_DELETE_SUBSCRIPTION = 2;
	public static final int TASK_ID_LOGIN = 1;
	public static final int TASK_ID_LOGOUT = 3;
	public static final int TASK_ID_REGISTER_ACCOUNT = 4;
	public static final int TASK_ID_GET_ADOBE_ID = 5;
	public static final int TASK_ID_ACTIVATE_ADOBEID = 6;

	private NumilogApiTaskRequestListener mListener;
	
	private final int mTaskId;

    public NumilogApiTaskRequest(int taskId, NumilogApiTaskRequestListener listenr) {
        mListener = listenr;
        mTaskId = taskId;
    }

    @Override
    protected void onPreExecute() {
    	mListener.onStartNumilogApiRequest(mTaskId);
    }

	@Override
	protected UrlResponse doInBackground(String... p) {
		return mListener.onRunNumilogApiRequest(mTaskId);
	}

    @Override
    protected void onPostExecute(UrlResponse result) {
    	mListener.onStopNumilogApiRequest(mTaskId, result);
    }
	
    /**
     * A cancelled task gets no stop callback, because AsyncTask runs onCancelled in place of
     * onPostExecute.
     */
    @Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public interface NumilogApiTaskRequestListener {
		public void onStartNumilogApiRequest(int taskId);
		public UrlResponse onRunNumilogApiRequest(int taskId);
		public void onStopNumilogApiRequest(int taskId, UrlResponse result);
	}

}
