/*
 * Steps through an area mX wide and mY high in TILE_SIZE strides on a background thread. For each
 * tile it publishes one fresh RmsdkResponse, which the listener receives on the UI thread through
 * onTileUpdate. Start and stop callbacks surround the run and carry the task id. The final result
 * is always null.
 */
package com.torvatec.android.numilog.tasks;

import android.os.AsyncTask;

import com.torvatec.android.numilog.models.RmsdkResponse;
import com.torvatec.android.numilog.models.UrlResponse;

/**
 * Permet de lancer une requete de viewtile
 *
 */
public class TileTaskRequest extends AsyncTask<String, UrlResponse, UrlResponse> {
	
	public static final int TASK_ID_GENERIC = 0;

	private TileTaskRequestListener mListener;
	
	private final int mTaskId;

	private final int mX;
	private final int mY;

	private int[] mArrayPortraitPixels;

	public final static int TILE_SIZE = 50;


	public TileTaskRequest(int taskId, TileTaskRequestListener listenr, final int x, final int y) {
        mListener = listenr;
        mTaskId = taskId;

		mX = x;
		mY = y;
		
		// This buffer holds one tile's pixels: 50 × 50 = 2500 ints.
		mArrayPortraitPixels = new int[TILE_SIZE * TILE_SIZE];

    }

    @Override
    protected void onPreExecute() {
    	mListener.onStartTileRequest(mTaskId);
    }

	@Override
	protected UrlResponse doInBackground(String... p) {

		int current_x;
		int current_y;

		// There is one update per tile. With mX = 120 and mY = 60, x takes 0, 50 and 100 and y
		// takes 0 and 50, so six updates are published. A zero or negative size publishes none.
		for (current_y = 0; current_y < mY; current_y += TILE_SIZE){
			for (current_x = 0; current_x < mX; current_x += TILE_SIZE){
				RmsdkResponse loadingResponse = new RmsdkResponse();
				publishProgress(loadingResponse);
			}
		}

		return null;
	}



	@Override
	protected void onProgressUpdate(final UrlResponse... values) {
		// Each publishProgress call passes a single value, so only index 0 is read.
		mListener.onTileUpdate(values[0]);
	}


    @Override
    protected void onPostExecute(UrlResponse result) {
    	mListener.onStopTileRequest(mTaskId, result);
    }
	
    /**
     * Cancellation skips onStopTileRequest, because AsyncTask runs this method in place of
     * onPostExecute.
     */
    @Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public interface TileTaskRequestListener {
		public void onStartTileRequest(int taskId);
		public void onTileUpdate(UrlResponse value);
		public void onStopTileRequest(int taskId, UrlResponse result);
	}

}
