/*
 * Base activity that its subclasses extend. Each time it resumes it connects the user on a
 * background thread and registers a receiver; the receiver either shows an error or opens the
 * Adobe id chooser. The receiver is unregistered again on pause. A sort dialog stores the chosen
 * criterion in mSort and the direction in mDirectionAsc, then calls onButtonSortClicked so
 * subclasses can react. launchLibrary opens the normal or the large library activity, depending on
 * whether NumilogUtils reports portrait rendering.
 */
package com.torvatec.android.numilog.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvatec.android.library.activity.DiotaActivity;
import com.torvatec.android.library.app.DiotaAlertDialog;
import com.torvatec.android.library.util.Utils;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.account.AdobeIdActionChooserActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityLarge;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityNormal;
import com.torvatec.android.numilog.utils.NumilogUtils;

public class NumilogActivity extends DiotaActivity {

	// Dialog ids

	protected final static int DIALOG_SORT = 1985;
	
	
	protected Context mContext;
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// compareTo returning 0 means the action strings are equal.
			if(intent.getAction().compareTo(SHOW_ERROR_DIALOG_ACTION) == 0) {
				String error_msg = intent.getExtras().getString(SHOW_ERROR_DIALOG_EXTRA_MESSAGE);
				// If the broadcast carries no message, the generic unknown-error text is used.
				if(error_msg == null)
					error_msg = getString(R.string.unknown_error_msg);
				showDownloadErrorDialog(error_msg);
			} else if(intent.getAction().compareTo(SHOW_ADOBEID_ACTION_CHOOSER) == 0) {
				Intent i = new Intent(NumilogActivity.this, AdobeIdActionChooserActivity.class);
				// When this activity is embedded in a parent activity, the parent starts the
				// chooser, so the result goes back to the parent.
				if(getParent() != null)
					getParent().startActivityForResult(i, 3);
				else
					startActivityForResult(i, 3);
			}
		}

	}
	
	public static final String SHOW_ERROR_DIALOG_ACTION = "com.torvatec.android.numilog.SHOW_ERROR_DIALOG", 
								SHOW_ERROR_DIALOG_EXTRA_MESSAGE = "com.torvatec.android.numilog.SHOW_ERROR_DIALOG_MESSAGE",
								SHOW_ADOBEID_ACTION_CHOOSER = "com.torvatec.android.numilog.SHOW_ADOBEID_ACTION_CHOOSER";
	
	MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Sort

	protected int mSort = 0;
	protected boolean mDirectionAsc = true;

	//
	//	 DIALOG
	//

	@Override
	protected Dialog onCreateDialog(int id) {
		// Generate a dialog by id
		Dialog dialog;

		// Android calls onCreateDialog once per id and then reuses the dialog, so the preselection
		// below reflects mSort as it was when the dialog was first shown.
		if(id == DIALOG_SORT) {
			// Sort dialog
			final DiotaAlertDialog sortDialog = new DiotaAlertDialog(mContext);
			dialog = sortDialog;
			sortDialog.setTitle(R.string.sort);
			View v = getLayoutInflater().inflate(
					R.layout.sort_dialog, null);		
			sortDialog.setView(v);

			// Sort
			final ListView lv_sort = (ListView)v.findViewById(R.id.lv_criteria);
			final ListView lv_order = (ListView)v.findViewById(R.id.lv_order);
			lv_sort.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv_order.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			final String[] sortArray = getResources().getStringArray(R.array.sort_array);
			final String[] order = getResources().getStringArray(R.array.order_array);

			lv_sort.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, android.R.id.text1, sortArray));
			lv_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long itemId) {
					// Row 0 means no sort, so both direction rows are cleared. Any other row makes
					// sure a direction is checked, defaulting to row 0, which is ascending.
					if(position == 0) {
						lv_order.setItemChecked(0, false);
						lv_order.setItemChecked(1, false);
					} else {							
						SparseBooleanArray array = lv_order.getCheckedItemPositions();
						if(array.size() == 0)
							lv_order.setItemChecked(0, true);
					}
				}
			});

			lv_order.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, android.R.id.text1, order));

			if(mSort == 0) {
				lv_sort.setItemChecked(0, true);
				lv_order.setItemChecked(0, false);
				lv_order.setItemChecked(1, false);
			} else {
				SparseBooleanArray array = lv_order.getCheckedItemPositions();
				if(array.size() == 0)
					lv_order.setItemChecked(0, true);		
			}

			// Maps the stored sort value back to its row: title to 1, author to 2, publish date to
			// 3.
			if(mSort == Constants.BOOKS_LIST_SEARCH_SORT_TITLE) {
				lv_sort.setItemChecked(1, true);
			} else if(mSort == Constants.BOOKS_LIST_SEARCH_SORT_AUTHOR){
				lv_sort.setItemChecked(2, true);
			} else if(mSort == Constants.BOOKS_LIST_SEARCH_SORT_PUBLISHDATE){
				lv_sort.setItemChecked(3, true);
			}

			sortDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					int sortPosition = lv_sort.getCheckedItemPosition();
					// The mode comes from the row's label text, not its position, so sort_array
					// entries must equal the srt_* strings exactly or the result is no sort.
					String order = sortArray[sortPosition];
					mSort = getSortMode(order);

					int orderPosition = lv_order.getCheckedItemPosition();
					// Only row 0 gives ascending. Row 1, or INVALID_POSITION (-1) when no
					// direction is checked, gives descending. Example: author with row 1 gives
					// mSort 1 and mDirectionAsc false.
					mDirectionAsc = orderPosition == 0 ? true : false;				

					// Notify subclasses of the new sort
					onButtonSortClicked();
					sortDialog.dismiss();
				}
			});

			sortDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					sortDialog.dismiss();
				}
			});
		} else {
			// Not sort dialog id
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Empty hook that subclasses override to re-sort with the new mSort and mDirectionAsc.
	 */
	protected void onButtonSortClicked() {

	}

	private int getSortMode(final String data) {
		if(data.equals(getString(R.string.srt_title))) {
			return Constants.BOOKS_LIST_SEARCH_SORT_TITLE;
		} else if(data.equals(getString(R.string.srt_author))) {
			return Constants.BOOKS_LIST_SEARCH_SORT_AUTHOR;
		} else if(data.equals(getString(R.string.srt_publishing_date))) {
			return Constants.BOOKS_LIST_SEARCH_SORT_PUBLISHDATE;
		}		

		// Any label that does not match, including the no-sort label, gives 0.
		return Constants.BOOKS_LIST_SEARCH_SORT_NO;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is ever shown.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return true;
	}

	@Override
	protected void onResume() {
		
		// A new thread starts on every resume and is never joined. It is given the application
		// context rather than the activity.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				NumilogUtils.connectUser(getApplicationContext());
			}
		};
		
		new Thread(runnable).start();
		
		super.onResume();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SHOW_ERROR_DIALOG_ACTION);
		intentFilter.addAction(SHOW_ADOBEID_ACTION_CHOOSER);
		// Must stay paired with the unregisterReceiver call in onPause, since unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		registerReceiver(mReceiver, intentFilter);	
		
		Utils.activeFacebookApp(getPackageManager(), this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	protected void launchLibrary() {
		// Portrait rendering opens the normal library; otherwise the large one opens.
		if(NumilogUtils.testIfPortraitRender(this)) {
			launchNormalLibrary();
		} else {
			launchLargeLibrary();
		}
	}

	protected void launchLibrary(boolean disconnectedMode) {
		if(NumilogUtils.testIfPortraitRender(this)) {
			launchNormalLibrary(disconnectedMode);
		} else {
			launchLargeLibrary(disconnectedMode);
		}
	}

	/**
	 * The no-argument forms pass false, so no DISCONNECTED_MODE extra is added.
	 */
	private void launchLargeLibrary() {
		launchLargeLibrary(false);	
	}

	private void launchNormalLibrary() {
		launchNormalLibrary(false);

	}

	private void launchLargeLibrary(boolean disconnectedMode) {
		Intent i = new Intent(this, MyLibraryActivityLarge.class);
		if(disconnectedMode) {
			i.putExtra(Constants.DISCONNECTED_MODE, true);
		}
		i.putExtra(Constants.ENTERED_FROM_BOOKSTORE, true);
		startActivity(i);
	}

	private void launchNormalLibrary(boolean disconnectedMode) {
		Intent i = new Intent(this, MyLibraryActivityNormal.class);
		if(disconnectedMode) {
			i.putExtra(Constants.DISCONNECTED_MODE, true);
		}
		i.putExtra(Constants.ENTERED_FROM_BOOKSTORE, true);
		startActivity(i);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {}

	/**
	 * Empty hook that the receiver calls with the error text; subclasses override it to show the
	 * message.
	 */
	public void showDownloadErrorDialog(String error_msg) {}
}
