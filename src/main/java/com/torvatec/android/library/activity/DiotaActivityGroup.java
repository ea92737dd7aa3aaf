package com.torvatec.android.library.activity;

import android.os.Bundle;

import com.torvatec.android.library.util.Utils;
import com.torvatec.wrapper.add4screen.A4SActivityGroup;

/**
 * The library's activity group; its children (DiotaActivity) carry the licence dialog.
 */
public class DiotaActivityGroup extends A4SActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Logged on create and on destroy, so the two logs bracket this group's lifetime.
		Utils.logNativeHeap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.logNativeHeap();
	}
}
