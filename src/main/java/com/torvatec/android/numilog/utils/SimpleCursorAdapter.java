package com.torvatec.android.numilog.utils;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

/**
 * SimpleCursorAdapter whose image views are delete buttons: the column bound to one (the row's
 * "_id") is handed to the listener when it is clicked, and the image from the layout stays.
 */
public class SimpleCursorAdapter extends android.widget.SimpleCursorAdapter {

	public interface SimpleCursorAdapterListener {
		void onDeleteClick(long idMarker);
	}

	private SimpleCursorAdapterListener mListener;

	public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	public void setOnSimpleCursorAdapterListener(SimpleCursorAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public void setViewImage(ImageView v, final String value) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					// The value is the bound column's text. A non-numeric value throws
					// NumberFormatException on click.
					mListener.onDeleteClick(Long.parseLong(value));
				}
			}
		});
	}
}
