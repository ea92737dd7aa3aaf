/*
 * Lists the Adobe IDs fetched for the current user and lets them pick one, or open the login or
 * register screen to add another. Each resume starts a NumilogApiTaskRequest whose callbacks clear
 * the list, fetch the IDs through NumilogApi with the user's ebsid, then fill the list or show the
 * empty view or an error. Picking a row runs the inherited ActivateDeviceTask with that ID. Once
 * onDeviceActivated runs, the ID is saved as the user's default and the screen closes with
 * RESULT_OK. mTask and mAdobeId are the state shared between these callbacks.
 */
package com.torvatec.android.numilog.activity.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.AdobeIdListResponse;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.NumilogUtils;

import java.util.concurrent.RejectedExecutionException;

public class AdobeIdListActivity extends AdobeIdActivity implements View.OnClickListener, NumilogApiTaskRequest.NumilogApiTaskRequestListener, AdapterView.OnItemClickListener, UrlResponse.NoResponseViewListener {
	/**
	 * Request codes for the child screens; onActivityResult only reacts to these two.
	 */
	private static final int CREATE_ADOBEID = 1;
	private static final int USE_ADOBEID = 2;
	public static final int ADD_ADOBE_ID = 3;

	protected TextView mEmptyList;
	protected ProgressBar mProgressBar;
	protected ListView mList;

	private String mAdobeId;

	/**
	 * The list fetch held by this screen; null or cancelled means getList may start a new one.
	 */
	protected NumilogApiTaskRequest mTask;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.adobeid_list);

		((TextView) findViewById(R.id.tv_connection_status)).setText(R.string.adobe_id);

		findViewById(R.id.btn_create_adobeid).setOnClickListener(this);
		findViewById(R.id.btn_use_adobeid).setOnClickListener(this);

		mList = (ListView) findViewById(R.id.listing);
		mList.setOnItemClickListener(this);

		mEmptyList = (TextView) findViewById(R.id.empty_list);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	@Override
	protected void onPause() {
		// Only a running task is cancelled and dropped, so the next onResume can start a fresh
		// fetch; a task that already finished stays in mTask.
		if ((mTask != null) && (mTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mTask.cancel(true);
			mTask = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first one after onCreate and each return from a
		// child screen.
		getList();
	}

	protected void getList() {
		if (Helpers.isNetworkAvailable(this)) {
			// Starts a task only when none is held or the held one was cancelled; a task that
			// completed normally stays in mTask, so this call then does nothing.
			if ((mTask == null) || ((mTask != null) && mTask.isCancelled())) {
				// Task id 0: fetch the list of Adobe IDs
				mTask = new NumilogApiTaskRequest(0, this);
				try {
					mTask.execute();
				} catch (RejectedExecutionException e) {
					// A refused task stays in mTask unstarted and not cancelled, so later getList
					// calls skip until onRetryRequest drops it.
					Log.e("TAG", "task exceed limit");
				}
			}
		} else {
			// Offline: hide the spinner and show the empty-list text instead of fetching.
			mProgressBar.setVisibility(View.GONE);
			mEmptyList.setVisibility(View.VISIBLE);
			mList.setEmptyView(mEmptyList);
			Toast.makeText(AdobeIdListActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_use_adobeid) {
			Intent intent = new Intent(AdobeIdListActivity.this, AdobeIdLoginActivity.class);
			startActivityForResult(intent, USE_ADOBEID);
		} else if (view.getId() == R.id.btn_create_adobeid) {
			Intent intent = new Intent(AdobeIdListActivity.this, AdobeIdRegisterActivity.class);
			startActivityForResult(intent, CREATE_ADOBEID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login or registration in the child finishes this screen too and passes
		// RESULT_OK to its own caller; any other result leaves the list shown.
		if (((requestCode == CREATE_ADOBEID) || (requestCode == USE_ADOBEID)) && (resultCode == RESULT_OK)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onStartNumilogApiRequest(int taskId) {
		// Clears the old rows and makes the progress bar the list's empty view, so the spinner
		// shows while the adapter is null.
		mList.setAdapter(null);
		mList.invalidate();

		mEmptyList.setVisibility(View.GONE);
		mList.setEmptyView(mProgressBar);
	}

	@Override
	public UrlResponse onRunNumilogApiRequest(int taskId) {
		// Stays null when the call throws, and onStopNumilogApiRequest treats null as no response.
		AdobeIdListResponse listAdobeId = null;
		try {
			String libId = NumilogUtils.getUserEbsid(this);

			listAdobeId = NumilogApi.getInstance(getApplicationContext()).getListOfAdobeId(libId);
		} catch (RuntimeException | WebServiceCaller.CallException e) {
		}

		return listAdobeId;
	}

	@Override
	public void onStopNumilogApiRequest(int taskId, UrlResponse result) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}

		if (result != null) {
			// Any code other than "OK" is reported through the response's own error message.
			if (!result.getCode().equals("OK")) {
				result.showErrorMessage(this, this, true);
			} else {
				// The cast holds because onRunNumilogApiRequest only returns an
				// AdobeIdListResponse or null.
				AdobeIdListResponse reponse = (AdobeIdListResponse) result;

				// A non-empty list replaces the progress bar as content; zero IDs shows the
				// empty-list text instead.
				if (reponse.getAdobeIdList().size() != 0) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, R.id.text,
							reponse.getAdobeIdList());
					mList.setAdapter(adapter);
				} else {
					mProgressBar.setVisibility(View.GONE);
					mEmptyList.setVisibility(View.VISIBLE);
					mList.setEmptyView(mEmptyList);
				}

			}
		} else {
			UrlResponse.noResponseMessage(this, true, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Reads the ID from the row's R.id.text view, the same view the adapter fills from
		// simple_list_item.
		TextView textView = (TextView) view.findViewById(R.id.text);
		// Kept in a field because onDeviceActivated needs it after the activation task ends.
		this.mAdobeId = textView.getText().toString();

		this.new ActivateDeviceTask().execute(this.mAdobeId.toString(), null);
	}

	@Override
	protected void onDeviceActivated() {
		// Saves the chosen ID as the user's default only once activation has succeeded.
		DataBaseNumilog mDbHelper = new DataBaseNumilog(this);
		mDbHelper.open();
		mDbHelper.updateNumilogUserDefaultAdobeId(this.mAdobeId.toString());
		mDbHelper.close();

		Toast.makeText(this, getString(R.string.select_adobe_id_success), Toast.LENGTH_SHORT).show();

		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onNoResponseViewClick() {
		launchLibrary(true);
		finish();
	}

	@Override
	public void cancelDialogNoResponse() {

	}

	@Override
	public void onRetryRequest() {
		// Drops any held task, even one that finished, so the guard in getList lets a new fetch
		// start.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		getList();
	}

}
