package com.torvatec.android.numilog.models;

/**
 * A link on a page: its start and end locations and the location it leads to.
 */
public class Link {
	String debut;
	String fin;
	String target;

	/**
	 * The locations are kept as the strings given; nothing is parsed or checked here.
	 */
	public Link(String debut, String fin, String target) {
		this.debut = debut;
		this.fin = fin;
		this.target = target;
	}

	public String getDebut() {
		return debut;
	}

	public String getFin() {
		return fin;
	}

	public String getTarget() {
		return target;
	}
}
