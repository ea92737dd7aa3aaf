package com.ad4screen.sdk.a.a;

/**
 * Stand-in for the Ad4Screen SDK's popup template (plain): the fields TemplateHelper fills.
 */
public class g {

	/** The message id. */
	public String g;

	/** The popup text. */
	public String b;

	/** The popup buttons. */
	public a[] c;

	/** One popup button. */
	public static class a {

		/** The button id. */
		public String a;

		/** The button label. */
		public String b;

		/** The action run when the button is pressed, or null. */
		public d c;
	}
}
