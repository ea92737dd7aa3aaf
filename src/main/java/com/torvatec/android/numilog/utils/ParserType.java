package com.torvatec.android.numilog.utils;

/**
 * Enumeration of the different xml parser available
 *
 */
public enum ParserType {
    /**
     * Each constant names one parser implementation.
     */
    SAX, DOM, ANDROID_SAX, XML_PULL;

}
