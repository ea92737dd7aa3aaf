package com.ad4screen.sdk.a.a;

/**
 * Stand-in for the Ad4Screen SDK's interstitial content holder (plain): the fields TemplateHelper
 * fills.
 */
public class b {

	/** The interstitial's content. */
	public String c;

	/** The name of the layout that shows it. */
	public String d;
}
