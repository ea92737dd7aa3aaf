/*
 * Hosts the search screen inside a tab group and sends an analytics screen view on creation. It
 * chooses the standard or the Large class from a portrait check and starts either one under the
 * child id "SearchActivity". Activity results delivered to the group are passed to the current
 * child.
 */
package com.torvatec.android.numilog.activity.store.tab;

import android.content.Intent;
import android.os.Bundle;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.NumilogActivity;
import com.torvatec.android.numilog.activity.store.SearchActivity;
import com.torvatec.android.numilog.activity.store.SearchActivityLarge;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.google.android.gms.analytics.HitBuilders;

public class SearchTabActivity extends DiotaTabGroupActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_search));
        NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
        
        // SINGLE_TOP applies in both branches. Only the launched class depends on the portrait
        // check.
        if(NumilogUtils.testIfPortraitRender(this)) {
            startChildActivity("SearchActivity", new Intent(this, SearchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            startChildActivity("SearchActivity", new Intent(this, SearchActivityLarge.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The group receives the result, so it is routed to the current child. A child that does
        // not implement NumilogActivity throws ClassCastException, which is caught and discards
        // the result.
        try {
            NumilogActivity activity = (NumilogActivity)getLocalActivityManager().getCurrentActivity();
            activity.handleActivityResult(requestCode, resultCode, data);
        } catch (ClassCastException e) {

            // Capture if current activity does not implement NumilogActivity
        }

        return;
    }
}
