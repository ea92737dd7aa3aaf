/*
 * CheckedTextView whose typeface comes from a font asset selected by the XML android:textStyle.
 * Both attribute-set constructors read textStyle and pick the typo_bold, typo_italic or
 * typo_bold_italic string resource for those styles and typo_normal for anything else, then load
 * that asset. The context-only constructor leaves the platform typeface unchanged.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckedTextView;

import com.torvatec.android.numilog.R;

public class NumilogCheckedTextView
        extends CheckedTextView {

    private static final String TAG = "CheckedTextView";

    public NumilogCheckedTextView(Context context) {
        super(context);
    }

    public NumilogCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public NumilogCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {

        int[] textStyleAttr = new int[]{android.R.attr.textStyle};

        TypedArray typedArray = context.obtainStyledAttributes(attrs, textStyleAttr);
        // Defaults to 0 when textStyle is not set, so the normal font resource is used.
        int style = typedArray.getInt(0, 0);

        setTextStyle(context, style);

        // Recycled only after the style value has been read.
        typedArray.recycle();

    }

    /**
     * A style resource set to an empty string keeps the default font. Load errors are logged and
     * leave tf null.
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
                Log.e(TAG, "Could not get typeface: " + e.getMessage());
            }
        } else if (style == Typeface.ITALIC) {
            try {
                String typoItalic = context.getString(R.string.typo_italic);
                if (typoItalic.compareTo("") != 0) {
                    tf = Typeface.createFromAsset(context.getAssets(), typoItalic);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not get typeface: " + e.getMessage());
            }
        } else if (style == Typeface.BOLD_ITALIC) {
            try {
                String typoBoldItalic = context.getString(R.string.typo_bold_italic);
                if (typoBoldItalic.compareTo("") != 0) {
                    tf = Typeface.createFromAsset(context.getAssets(), typoBoldItalic);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not get typeface: " + e.getMessage());
            }
        } else {
            try {
                String typoNormal = context.getString(R.string.typo_normal);
                if (typoNormal.compareTo("") != 0) {
                    tf = Typeface.createFromAsset(context.getAssets(), typoNormal);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not get typeface: " + e.getMessage());
            }
        }

        // Nothing is replaced unless a font asset actually loaded.
        if (tf != null) {
            setTypeface(tf);
        }

    }

}
