/*
 * Hosts the best-sellers list as a child activity inside a tab group and records an analytics
 * screen view when it is created. The portrait check picks the standard or the Large screen class,
 * and both are started under the same child id. Activity results that arrive at the group are
 * passed on to whichever child is current.
 */
package com.torvatec.android.numilog.activity.store.tab;

import android.content.Intent;
import android.os.Bundle;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.NumilogActivity;
import com.torvatec.android.numilog.activity.store.BestSellersActivity;
import com.torvatec.android.numilog.activity.store.BestSellersActivityLarge;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.google.android.gms.analytics.HitBuilders;

public class BestSellersTabActivity extends DiotaTabGroupActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_best_sellers));
        NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
        
        // Both branches use the child id "BestSellersActivity", so only the class differs between
        // layouts. SINGLE_TOP avoids stacking a second copy on top of itself.
        if(NumilogUtils.testIfPortraitRender(this)) {
            startChildActivity("BestSellersActivity", new Intent(this, BestSellersActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            startChildActivity("BestSellersActivity", new Intent(this, BestSellersActivityLarge.class)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results reach the group, not the child, so they are forwarded to the current child
        // through the local activity manager. Children that are not NumilogActivity make the cast
        // fail, and the result is dropped.
        try {
            NumilogActivity activity = (NumilogActivity)getLocalActivityManager().getCurrentActivity();
            activity.handleActivityResult(requestCode, resultCode, data);
        } catch (ClassCastException e) {

            // Capture if current activity does not implement NumilogActivity
        }

        return;
    }
}
