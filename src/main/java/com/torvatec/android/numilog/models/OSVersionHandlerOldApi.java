/*
 * Implements the OSVersionHandler tab-widget hook as a no-op, leaving the TabWidget unchanged.
 */
package com.torvatec.android.numilog.models;

import android.content.Context;
import android.widget.TabWidget;

public class OSVersionHandlerOldApi extends OSVersionHandler {

	@Override
	public void setTabWidgets(Context context, TabWidget tw) {}

}
