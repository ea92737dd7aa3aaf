/*
 * An alert dialog whose content a DiotaAlertController draws from a library layout. The
 * constructor creates the controller with this dialog and its window, and onCreate installs the
 * layout. Setters called before the dialog is first created are stored and applied at that point.
 * The nested Builder fills a single dialog instance, and create() returns that same instance.
 */
package com.torvatec.android.library.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.torvatec.android.library.R;

/**
 * An alert dialog drawn from the library's own layout. Subclasses may replace the controller
 * (mAlert) and the layout (mLayout) before the dialog is first shown.
 */
public class DiotaAlertDialog extends Dialog {

	protected DiotaAlertController mAlert;
	/**
	 * Layout id passed to installContent in onCreate; a change made after onCreate has run is not
	 * applied.
	 */
	protected int mLayout;

	public DiotaAlertDialog(Context context) {
		// Theme 0 lets the platform choose its default dialog theme.
		this(context, 0);
	}

	protected DiotaAlertDialog(Context context, int theme) {
		super(context, theme);

		mAlert = new DiotaAlertController(context, this, getWindow());
		mLayout = R.layout.custom_alert_dialog_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate; the controller then applies everything set so far.
		mAlert.installContent(mLayout);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Also sets the window's own title, which the installed layout hides; the visible text
		// comes from the controller.
		super.setTitle(title);
		mAlert.setTitle(title);
	}

	public void setCustomTitle(View customTitleView) {
		mAlert.setCustomTitle(customTitleView);
	}

	public void setIcon(int resId) {
		mAlert.setIcon(resId);
	}

	public void setMessage(CharSequence message) {
		mAlert.setMessage(message);
	}

	public void setView(View view) {
		mAlert.setView(view);
	}

	public void setInverseBackgroundForced(boolean forceInverseBackground) {
		mAlert.setInverseBackgroundForced(forceInverseBackground);
	}

	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
		mAlert.setButton(whichButton, text, listener);
	}

	/**
	 * Builds a DiotaAlertDialog; each call sets the dialog that create() returns.
	 */
	public static class Builder {

		private final Context mContext;
		/**
		 * Created together with the builder, so every setter acts on one dialog, and calling
		 * create() twice returns the same object.
		 */
		private final DiotaAlertDialog mDialog;

		public Builder(Context context) {
			mContext = context;
			mDialog = new DiotaAlertDialog(context);
		}

		public Builder setTitle(int titleId) {
			mDialog.setTitle(titleId);
			return this;
		}

		public Builder setCustomTitle(View customTitleView) {
			mDialog.setCustomTitle(customTitleView);
			return this;
		}

		public Builder setIcon(int iconId) {
			mDialog.setIcon(iconId);
			return this;
		}

		public Builder setView(View view) {
			mDialog.setView(view);
			return this;
		}

		public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
			return setItems(mContext.getResources().getTextArray(itemsId), listener);
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			// Items go straight to the controller, because the dialog itself has no setItems.
			mDialog.mAlert.setItems(items, listener);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			// Only positive and negative buttons can be set from the builder, with their texts
			// taken from string resources.
			mDialog.setButton(BUTTON_POSITIVE, mContext.getText(textId), listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mDialog.setButton(BUTTON_NEGATIVE, mContext.getText(textId), listener);
			return this;
		}

		public DiotaAlertDialog create() {
			return mDialog;
		}
	}
}
