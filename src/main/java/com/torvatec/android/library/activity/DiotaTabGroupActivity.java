/*
 * Hosts a stack of child activities in one window through the LocalActivityManager, keeping their
 * ids in mIdList in start order. The last entry's window is the one on screen. startChildActivity
 * pushes an id and shows its window, while finishFromChild and onBackPressed pop back to the
 * previous child or finish the group when one is left. Options menu calls go to the top child.
 * destroy edits the manager's private records by reflection so no record of a popped id remains.
 */
package com.torvatec.android.library.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class DiotaTabGroupActivity extends DiotaActivityGroup {
	
	private static final String TAG = DiotaTabGroupActivity.class.getSimpleName();

    /**
     * Ids may repeat: starting the same id twice adds two entries.
     */
    private ArrayList<String> mIdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (mIdList == null) mIdList = new ArrayList<String>();
    }

    @Override
    public void finishFromChild(Activity child) {
        LocalActivityManager manager = getLocalActivityManager();
        // Index of the top entry; 0 or less means at most one child, and the group itself
        // finishes.
        int index = mIdList.size() - 1;

        if (index >= 1) {
        	int duplicateCount = 0;
        	int cmp_index = 0;
        	// Counts entries equal to the top id, the top included; for [A, B, A] with top A the
        	// count is 2.
        	for(cmp_index = 0; cmp_index < mIdList.size(); cmp_index++) {
        		if(mIdList.get(cmp_index).compareTo(mIdList.get(index)) == 0) {
        			duplicateCount ++;
        		}
        	}
        	
        	// The child is destroyed only when no lower entry shares its id; with a duplicate, the
        	// instance is left for that entry.
        	if(duplicateCount == 1) {
        		destroy(mIdList.get(index));
        	}

            mIdList.remove(index);
            index--;
            // Because index was at least 1 before the decrement, the new top exists; its saved
            // intent restarts it through the manager, and its window replaces the content view.
            String lastId = mIdList.get(index);
            Activity newTop = manager.getActivity(lastId);
            Intent lastIntent = newTop.getIntent();
            Window newWindow = manager.startActivity(lastId, lastIntent);
            setContentView(newWindow.getDecorView());
        }
        else {
            finish();
        }
    }
    
    /** 
     * Destroys the child Activity with the given id and removes it from the
     * LocalActivityManager's internal records.
     * 
     * @param id the id of the child Activity
     * @return false if there is no LocalActivityManager, true otherwise
     */
    public boolean destroy(String id) {
        boolean ret = true;
        LocalActivityManager activityManager = getLocalActivityManager();
        if (activityManager != null) {
            // Passing false asks the manager to destroy the child without also calling finish on
            // it.
            activityManager.destroyActivity(id, false);
            
            try {
                // The manager holds the child both in the mActivities map and in the
                // mActivityArray list, so the entry is removed from each.
                final Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities"); 
                if (mActivitiesField != null) { 
                    mActivitiesField.setAccessible(true); 
                    @SuppressWarnings("unchecked")
                    Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(activityManager); 
                    if (mActivities != null) {
                        mActivities.remove(id);
                    } 
                    final Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray"); 
                    if (mActivityArrayField != null) { 
                        mActivityArrayField.setAccessible(true); 
                        @SuppressWarnings("unchecked")
                        ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(activityManager); 
                        if (mActivityArray != null) {
                            for (Object record : mActivityArray) {
                                final Field idField = record.getClass().getDeclaredField("id"); 
                                if (idField != null) { 
                                    idField.setAccessible(true); 
                                    String recordId = (String) idField.get(record); 
                                    if (id.equals(recordId)) {
                                        // The loop breaks right after removing, because iterating
                                        // on over the list it just changed would throw
                                        // ConcurrentModificationException.
                                        mActivityArray.remove(record);
                                        break;
                                    }
                                } 
                            }
                        } 
                    } 
                } 
            } catch (Exception e) {
                // Reflection failures are only printed, and the method still returns true because
                // a manager existed.
                e.printStackTrace();
            } 
        }
        else {
            ret = false;
        }

        return ret;
    }

    public void startChildActivity(String Id, Intent intent) {
    	Log.d(TAG, "startChildActivity class : " + intent.getComponent().getClassName() + " ID : " + Id);
        Window window = getLocalActivityManager().startActivity(Id,
                intent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        // The id is pushed only when a window came back, so a failed start leaves the stack
        // unchanged.
        if (window != null) {
            mIdList.add(Id);
            setContentView(window.getDecorView());
        }        
    }
    
    /**
     * Finishes the current child Activity, or this group when only one
     * child is left.
     */
    @Override
    public void onBackPressed() {
        // Get the current tab.
        int length = mIdList.size();
        if (length > 1) {
        	Activity current = getLocalActivityManager().getActivity(mIdList.get(length - 1));
        	// The child's finish goes through the platform to this group's finishFromChild, which
        	// pops it.
        	current.finish();
        }
        else {
            finish(); 
        }
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Menu calls are forwarded to the top child only; with an empty stack, all three return
    	// false.
    	boolean result = false;
        int length = mIdList.size();
        if (length > 0) {
        	Activity current = getLocalActivityManager().getActivity(mIdList.get(length - 1));
        	result = current.onCreateOptionsMenu(menu);
        }
	    
        return result;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean result = false;
        int length = mIdList.size();
        if (length > 0) {
        	Activity current = getLocalActivityManager().getActivity(mIdList.get(length - 1));
        	result = current.onPrepareOptionsMenu(menu);
        }
	    
        return result;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int length = mIdList.size();
		if (length > 0) {
			Activity current = getLocalActivityManager().getActivity(mIdList.get(length - 1));
			result = current.onOptionsItemSelected(item);
		}
		
		return result ;
    }
}
