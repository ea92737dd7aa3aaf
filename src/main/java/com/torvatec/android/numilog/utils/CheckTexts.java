package com.torvatec.android.numilog.utils;

import android.content.Context;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class CheckTexts {

	/**
	 * Shows a toast and returns true if the field is empty
	 * 
	 * @param ctx
	 */
	public static boolean checkIfNull(Context ctx, EditText token, String text) {
		boolean result = false;
		if (token != null) {
			if (token.getText().toString().length() == 0) {
				Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
				result = true;
			}
		}
		return result;
	}

	/**
	 * to display text in correct encoding
	 * 
	 * @param html
	 * @param tv
	 */
	public static void encodeText(String html, TextView tv) {
		// ISO-8859-1 form UTF-8
		CharsetEncoder encoder = Charset.forName("iso-8859-1").newEncoder();
		try {
			@SuppressWarnings("deprecation")
			CharBuffer buffer = CharBuffer.wrap(Html.fromHtml(html).toString().toCharArray());
			// array() returns the whole backing array, which can be longer than the encoded bytes.
			String utf8 = new String(encoder.encode(buffer).array());
			tv.setText(utf8);
		} catch (Exception e) {
			tv.setText(Html.fromHtml(html));
		}
	}

}
