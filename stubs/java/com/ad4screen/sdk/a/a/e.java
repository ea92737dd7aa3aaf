package com.ad4screen.sdk.a.a;

/**
 * Stand-in for the Ad4Screen SDK's interstitial template (plain): the fields TemplateHelper fills.
 */
public class e {

	/** The message id. */
	public String g;

	/** The message body. */
	public String b;

	/** The content and its layout. */
	public b a_4;
}
