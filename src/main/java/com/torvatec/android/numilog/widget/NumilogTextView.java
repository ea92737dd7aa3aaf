/*
 * Loads a font from the app's assets that matches the android:textStyle value given in XML. Only
 * the constructors that receive attributes read textStyle and pick the string resource that names
 * the asset for that style. The typeface is replaced only when that name is non-empty and the
 * asset loads; otherwise the view keeps its current typeface.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.torvatec.android.numilog.R;

public class NumilogTextView extends TextView {
	
	private static final String TAG = "TextView";


	/**
	 * With no attribute set there is no textStyle to read, so this constructor leaves the default
	 * typeface in place.
	 */
	public NumilogTextView(Context context) {
		super(context);
	}

	public NumilogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }
	
	public NumilogTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

    private void setCustomFont(Context context, AttributeSet attrs) {

    	// With a one-entry attribute array the value sits at index 0; when textStyle is absent the
    	// style falls back to NORMAL.
    	int[] textStyleAttr = new int[] { android.R.attr.textStyle };
        TypedArray a = context.obtainStyledAttributes(attrs, textStyleAttr);
        int style = a.getInt(0, Typeface.NORMAL);
        setTextStyle(context, style);
        a.recycle();
      
    }
    
    /**
     * Every branch has the same shape: an empty resource string means no font for that style, and
     * any failure while loading, such as a missing asset, is logged and leaves tf null.
     */
    private void setTextStyle(Context context, int style) {
    	Typeface tf = null;
    	
    	if (style == Typeface.BOLD) {
	        try {
	        	
	            String typoBold = context.getString(R.string.typo_bold);
	            
	            if (typoBold.compareTo("") != 0) {
	            	tf = Typeface.createFromAsset(context.getAssets(), typoBold);
	            }
	            
	        } catch (Exception e) {
	            Log.e(TAG, "Could not get typeface: "+e.getMessage());
	        }
	        
    	} else if (style == Typeface.ITALIC) {
    		try {
	        	
	            String typoItalic = context.getString(R.string.typo_italic);
	            
	            if (typoItalic.compareTo("") != 0) {
	            	tf = Typeface.createFromAsset(context.getAssets(), typoItalic);
	            }
	            
	        } catch (Exception e) {
	            Log.e(TAG, "Could not get typeface: "+e.getMessage());
	        }
	        
    	} else if (style == Typeface.BOLD_ITALIC) {
    		try {
	        	
	            String typoBoldItalic = context.getString(R.string.typo_bold_italic);
	            
	            if (typoBoldItalic.compareTo("") != 0) {
	            	tf = Typeface.createFromAsset(context.getAssets(), typoBoldItalic);
	            }
	            
	        } catch (Exception e) {
	            Log.e(TAG, "Could not get typeface: "+e.getMessage());
	        }
	        
    	} else {
    		try {
	        	
	            String typoNormal = context.getString(R.string.typo_normal);
	            
	            if (typoNormal.compareTo("") != 0) {
	            	tf = Typeface.createFromAsset(context.getAssets(), typoNormal);
	            }
	            
	        } catch (Exception e) {
	            Log.e(TAG, "Could not get typeface: "+e.getMessage());
	        }
    	}
        
        // A null typeface is skipped so the view keeps the one it already had.
        if( tf != null ) {
    		setTypeface(tf);
    	}

    }
}
