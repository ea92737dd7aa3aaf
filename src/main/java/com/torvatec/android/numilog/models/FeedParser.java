/*
 * Declares one operation, parse, returning a List of Message objects.
 */
package com.torvatec.android.numilog.models;

import java.util.List;

public interface FeedParser {
	List<Message> parse();
}
