package com.torvatec.android.numilog.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a text, as lower-case hex; signs the web service requests.
 */
public class AeSimpleSHA1 {

	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash = md.digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : sha1hash) {
			// Masking with 0xff keeps negative bytes to two hex digits, so the 20 bytes give 40
			// characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
