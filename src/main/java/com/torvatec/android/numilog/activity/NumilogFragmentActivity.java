/*
 * Base activity that, on every resume, starts a background thread calling NumilogUtils.connectUser
 * and registers a receiver for the error-dialog and AdobeID-chooser broadcasts, then unregisters
 * it on pause, so the receiver only acts while the activity is in the foreground. An error
 * broadcast passes its message, or a generic text when there is none, to showDownloadErrorDialog,
 * which does nothing here and is meant for subclasses to override. A chooser broadcast starts
 * AdobeIdActionChooserActivity for a result, through the parent activity when there is one. The
 * options menu is turned off, and launchLibrary opens the normal or large library depending on the
 * portrait-render test.
 */
package com.torvatec.android.numilog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.torvatec.android.library.activity.DiotaSupportFragmentActivity;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.account.AdobeIdActionChooserActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityLarge;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityNormal;
import com.torvatec.android.numilog.utils.NumilogUtils;

public class NumilogFragmentActivity extends DiotaSupportFragmentActivity {
    
    /* Attributes.
     **********************************************************/
    MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
    

    /* Constants.
     **********************************************************/
    public static final String SHOW_ERROR_DIALOG_ACTION = "com.torvatec.android.numilog.SHOW_ERROR_DIALOG";
    /**
     * Key of the extra holding the error text; when the extra is absent the receiver falls back to
     * the unknown-error string.
     */
    public static final String SHOW_ERROR_DIALOG_EXTRA_MESSAGE = "com.torvatec.android.numilog.SHOW_ERROR_DIALOG_MESSAGE";
    
    public static final String SHOW_ADOBEID_ACTION_CHOOSER = "com.torvatec.android.numilog.SHOW_ADOBEID_ACTION_CHOOSER";
    
    
    /* Lifecycle.
     **********************************************************/    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        // on lance l'autoconnect en tache de fond dans tous les activities qui héritent de cette classe        
        Runnable runnable = new Runnable() {
            // A new thread is started on each resume, so connectUser runs off the UI thread and
            // onResume does not wait for it.
            public void run() {
                NumilogUtils.connectUser(getApplicationContext());
            }
        };
        new Thread(runnable).start();
        
        
        // mise en place du receiver
        super.onResume();
        // Both actions share one filter, and onReceive compares the action string to tell them
        // apart.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NumilogFragmentActivity.SHOW_ERROR_DIALOG_ACTION);
        filter.addAction(NumilogFragmentActivity.SHOW_ADOBEID_ACTION_CHOOSER);
        registerReceiver(mReceiver, filter);
    }
    

    
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume; each pause removes what the previous resume
        // added.
        unregisterReceiver(mReceiver);
    }



    
    /* Activity UI & Management.
     **********************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    /***
     * To overwrite.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) { }
        
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, so nothing further processes it.
        return true;
    }   
    
    protected void launchLibrary () {
        // A portrait render opens MyLibraryActivityNormal; any other render opens
        // MyLibraryActivityLarge.
        if (NumilogUtils.testIfPortraitRender(this)) {
            launchNormalLibrary();
        }
        else {
            launchLargeLibrary();
        }
    }
    
    protected void launchLibrary (boolean disconnectedMode) {
        if (NumilogUtils.testIfPortraitRender(this)) {
            launchNormalLibrary(disconnectedMode);
        }
        else {
            launchLargeLibrary(disconnectedMode);
        }
    }
    
    private void launchLargeLibrary() {
        launchLargeLibrary(false);
    }
    
    private void launchNormalLibrary() {
        launchNormalLibrary(false);
    }
    
    private void launchLargeLibrary(boolean disconnectedMode) {
        final Intent intent = new Intent(this, MyLibraryActivityLarge.class);
        // The extra is added only when true, so the library sees no disconnected_mode extra at all
        // in normal mode.
        if (disconnectedMode) {
            intent.putExtra("disconnected_mode", true);
        }
        startActivity(intent);
    }
    
    private void launchNormalLibrary(boolean disconnectedMode) {
        final Intent intent = new Intent(this, MyLibraryActivityNormal.class);
        if (disconnectedMode) {
            intent.putExtra("disconnected_mode", true);
        }
        startActivity(intent);
    }
    
    public class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returning 0 means the action strings are equal.
            if (intent.getAction().compareTo(NumilogFragmentActivity.SHOW_ERROR_DIALOG_ACTION) == 0) {
                String message = intent.getExtras().getString(NumilogFragmentActivity.SHOW_ERROR_DIALOG_EXTRA_MESSAGE);

                // A missing message extra falls back to the generic unknown-error text.
                if (message == null) {
                    message = getString(R.string.unknown_error_msg);
                }
                showDownloadErrorDialog(message);
            } else if (intent.getAction().compareTo(NumilogFragmentActivity.SHOW_ADOBEID_ACTION_CHOOSER) == 0) {                    
                final Intent intentAuth = new Intent(NumilogFragmentActivity.this, AdobeIdActionChooserActivity.class);
                // We need to delegate the task to the top level TabActivity (if we do not, some callbacks are not called)
                if (getParent() != null) {
                    // Request code 3 is used on both paths; the result goes to whichever activity
                    // started the chooser.
                    getParent().startActivityForResult(intentAuth, 3);
                }
                else {
                    NumilogFragmentActivity.this.startActivityForResult(intentAuth, 3);
                }
            }
        }
    }
    
    /***
     * should be overwrite
     */
    public void showDownloadErrorDialog(String mgs)
    {
    }
}
