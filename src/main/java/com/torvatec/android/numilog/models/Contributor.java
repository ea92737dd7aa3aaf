package com.torvatec.android.numilog.models;

/**
 * A book's author as the feeds give it (b034 order, b039 first name, b040 last name).
 */
public class Contributor {
	int order;
	String firstName;
	String lastName;

	public Contributor() { }

	/**
	 * The parsers reuse one scratch contributor, so each one read is copied.
	 */
	public Contributor copy() {
		// order is copied too, although toString ignores it.
		Contributor copy = new Contributor();
		copy.order = this.order;
		copy.firstName = this.firstName;
		copy.lastName = this.lastName;
		return copy;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * The displayed and stored name: "first last", so a list prints as "[A B, C D]".
	 */
	@Override
	public String toString() {
		// Null parts count as empty, and trim drops the spare space. First "A" with last null
		// gives "A"; both null give "".
		String name = (firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "");
		return name.trim();
	}
}
