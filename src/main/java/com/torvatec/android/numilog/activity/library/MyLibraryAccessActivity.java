/*
 * Turns an incoming http link that contains ".acsm" into a download request and then hands off to
 * the library screen. It fills a ContentValues row with the user ebsid, the stored book id, the
 * link and DownloadReceiver as the notification class, and inserts it at the Downloads content
 * URI. It then starts the normal or large library activity with the same data URI and
 * ENTERED_FROM_BOOKSTORE set, and closes itself.
 */
package com.torvatec.android.numilog.activity.library;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;

public class MyLibraryAccessActivity extends A4SOrientationFixedActivity {

	private static final String TAG = MyLibraryAccessActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
			ContentValues mBookValuesItemClick = new ContentValues();
			//Download Task
			
			if(getIntent().getData() != null && getIntent().getData().toString().startsWith("http") && getIntent().getData().toString().contains(".acsm")) {
				int mode = 1;
				String ebsid = NumilogUtils.getUserEbsid(this);
				
				mBookValuesItemClick.put("ebsid", ebsid);
				mBookValuesItemClick.put("bookid", NumilogUtils.getBookId(this));

				mBookValuesItemClick.put("_data", getIntent().getData().toString()); //acsmUrl
				
				String acsmUrl = getIntent().getData().toString();
				
				// An escaped dollar sign is turned back into "$" only when the link holds no
				// literal "$" yet: "…/get%24x.acsm" becomes "…/get$x.acsm", while a link that
				// already has "$" keeps any "%24" as it is. The _data column keeps the untouched
				// link.
				if(acsmUrl != null && !acsmUrl.contains("$")) {
					acsmUrl = acsmUrl.replace("%24", "$");
				}
				
				mBookValuesItemClick.put("uri", acsmUrl);
				
				mBookValuesItemClick.put("imageurl", "");
				mBookValuesItemClick.put("title", "");
				mBookValuesItemClick.put("contributor", ""); // String
				// Mode 1 is always written here, and title, contributor and image URL are left
				// blank.
				mBookValuesItemClick.put("bookmode", mode);
				
				mBookValuesItemClick.put("notificationclass", "com.torvatec.android.numilog.service.DownloadReceiver");
				mBookValuesItemClick.put("notificationpackage", getPackageName());

				Log.e(LOG_TAG, "insert download uri ="+ Downloads.getContentUri(getBaseContext()).toString() + " values : " + mBookValuesItemClick.toString());
				getContentResolver().insert(Downloads.getContentUri(getBaseContext()), mBookValuesItemClick);
				
				//start activity
				if (NumilogUtils.testIfPortraitRender(this)) {
			
					// testIfPortraitRender chooses the normal screen, and any other result chooses
					// the large one.
					Intent newIntent = new Intent(MyLibraryAccessActivity.this, MyLibraryActivityNormal.class);
					newIntent.setData(getIntent().getData());
					newIntent.putExtra("ENTERED_FROM_BOOKSTORE", true);
					startActivity(newIntent);
				} 
				else {
					
					Intent newIntent = new Intent(MyLibraryAccessActivity.this, MyLibraryActivityLarge.class);
					newIntent.setData(getIntent().getData());
					newIntent.putExtra("ENTERED_FROM_BOOKSTORE", true);
					startActivity(newIntent);
				}

			}
			// finish() runs whatever the intent held, so a link that fails the http and .acsm test
			// just closes this screen without inserting or starting anything.
			finish();
		
	}
}
