/*
 * Starts the catalog screen as the child activity of this tab group and forwards activity results
 * to whichever child is current. Unlike the other store tabs, it sends no analytics hit and has no
 * layout-dependent class choice.
 */
package com.torvatec.android.numilog.activity.store.tab;

import android.content.Intent;
import android.os.Bundle;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.numilog.activity.NumilogActivity;
import com.torvatec.android.numilog.activity.store.CatalogActivity;

public class CatalogTabActivity extends DiotaTabGroupActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // SINGLE_TOP avoids stacking a duplicate catalog child on top of an existing one.
        startChildActivity("CatalogActivity", new Intent(this, CatalogActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a current child that is a NumilogActivity gets the result. For any other child the
        // ClassCastException is swallowed and the result is lost.
        try {
            NumilogActivity activity = (NumilogActivity)getLocalActivityManager().getCurrentActivity();
            activity.handleActivityResult(requestCode, resultCode, data);
        } catch (ClassCastException e) {

            // Capture if current activity does not implement NumilogActivity
        }

        return;
    }
}
