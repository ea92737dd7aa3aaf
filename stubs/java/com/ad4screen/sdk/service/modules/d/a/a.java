package com.ad4screen.sdk.service.modules.d.a;

/**
 * Stand-in for the Ad4Screen SDK's message structure (plain): the fields TemplateHelper reads.
 */
public class a {

	/** Message id. */
	public String b;
	/** Interstitial body. */
	public String c;
	/** Interstitial content; null when the message is not an interstitial. */
	public String d_2;
	/** Notification fields. */
	public String f;
	public String g;
	/** Notification title; null or empty for the application's label. */
	public String h;
	/** Popup and notification text. */
	public String i;
	public String j;
	public String k;
	public String l;
	/** Popup "open" button label; null for the default. */
	public String m;
	/** Popup "dismiss" button label; null for the default. */
	public String n;
	/** Notification id. */
	public String o;
}
