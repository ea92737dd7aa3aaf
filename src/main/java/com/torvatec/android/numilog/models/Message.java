package com.torvatec.android.numilog.models;

/**
 * One entry of a feed, as a FeedParser returns them.
 */
public class Message {
}
