package com.ad4screen.sdk;

import android.app.Application;

/**
 * Stand-in for the Ad4Screen SDK's Application base class (plain): the SDK's own process setup is
 * left out; onCreate hands over to onApplicationCreate as the SDK does.
 */
public class A4SApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		onApplicationCreate();
	}

	public void onApplicationCreate() {
	}
}
