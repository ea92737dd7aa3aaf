/*
 * Gives a TabWidget the bottom-left and bottom-right strip drawables from app resources, filling
 * the OSVersionHandler hook that the old-API variant leaves empty.
 */
package com.torvatec.android.numilog.models;

import android.content.Context;
import android.widget.TabWidget;

import com.torvatec.android.numilog.R;

public class OSVersionHandlerNewApi extends OSVersionHandler {
	
	@Override
	public void setTabWidgets(Context context, TabWidget tw) {
		tw.setLeftStripDrawable(context.getResources().getDrawable(R.drawable.tab_bottom_left));
		tw.setRightStripDrawable(context.getResources().getDrawable(R.drawable.tab_bottom_right));
	}

}
