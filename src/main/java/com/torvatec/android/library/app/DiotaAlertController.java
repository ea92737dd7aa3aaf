/*
 * Stores the content of an alert dialog and writes it into a window whose layout carries the
 * library ids. Setters only store their value until installContent has set the layout. From then
 * on, each setter rebuilds the whole view through setupView, so setters work both before and after
 * installation. Panels with nothing to show are hidden, and each button or list-item click reports
 * to its listener and then dismisses the dialog.
 */
package com.torvatec.android.library.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvatec.android.library.R;

/**
 * Holds what an alert dialog shows (title, icon, message, item list, custom view, up to three
 * buttons) and puts it into the dialog's layout, which carries the library ids.
 */
public class DiotaAlertController {

	protected final Context mContext;
	/**
	 * Passed to every listener call and dismissed after each button or item click.
	 */
	protected final DialogInterface mDialogInterface;
	/**
	 * setupView finds all its views by id in this window, so installContent must first have set a
	 * layout that carries those ids.
	 */
	protected final Window mWindow;

	private CharSequence mTitle;
	private View mCustomTitleView;
	/**
	 * Zero, the default, or any value not above zero hides the icon.
	 */
	private int mIconId;
	private CharSequence mMessage;
	private View mView;
	/**
	 * Null keeps the item list out; a non-null array, even an empty one, makes the content panel
	 * visible.
	 */
	private CharSequence[] mItems;
	private DialogInterface.OnClickListener mItemsListener;
	private boolean mForceInverseBackground;

	/** Positive, negative and neutral buttons, in that order. */
	private final CharSequence[] mButtonTexts = new CharSequence[3];
	private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];

	/**
	 * False until installContent runs, and refresh does nothing while it is false, so values set
	 * earlier are applied in one pass at installation.
	 */
	private boolean mInstalled;

	public DiotaAlertController(Context context, DialogInterface dialogInterface, Window window) {
		mContext = context;
		mDialogInterface = dialogInterface;
		mWindow = window;
	}

	public void installContent(int layout) {
		// The feature must be requested before content is set, because the platform rejects
		// feature requests after setContentView.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(layout);
		// Set before setupView, so that any setter called from now on rebuilds at once.
		mInstalled = true;
		setupView();
	}

	public void setTitle(CharSequence title) {
		mTitle = title;
		refresh();
	}

	public void setCustomTitle(View customTitleView) {
		mCustomTitleView = customTitleView;
		refresh();
	}

	public void setIcon(int resId) {
		mIconId = resId;
		refresh();
	}

	public void setMessage(CharSequence message) {
		mMessage = message;
		refresh();
	}

	public void setView(View view) {
		mView = view;
		refresh();
	}

	public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
		mItems = items;
		mItemsListener = listener;
		refresh();
	}

	public void setInverseBackgroundForced(boolean forceInverseBackground) {
		mForceInverseBackground = forceInverseBackground;
		refresh();
	}

	/**
	 * @param whichButton DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL
	 */
	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
		// An unknown id throws here, before either array changes.
		int index = buttonIndex(whichButton);
		mButtonTexts[index] = text;
		mButtonListeners[index] = listener;
		refresh();
	}

	/**
	 * Maps platform ids to array slots: BUTTON_POSITIVE (-1) to 0, BUTTON_NEGATIVE (-2) to 1 and
	 * BUTTON_NEUTRAL (-3) to 2. setupView maps them back with -(i + 1).
	 */
	private static int buttonIndex(int whichButton) {
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			return 0;
		case DialogInterface.BUTTON_NEGATIVE:
			return 1;
		case DialogInterface.BUTTON_NEUTRAL:
			return 2;
		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	private void refresh() {
		if (mInstalled) {
			setupView();
		}
	}

	/**
	 * Rebuilds every panel from the stored fields on each call, so it runs repeatedly. Views are
	 * added only when they have no parent or are not yet in the layout.
	 */
	private void setupView() {
		// Title: the custom title replaces the icon and text.
		ViewGroup topPanel = (ViewGroup) mWindow.findViewById(R.id.topPanel);
		View titleTemplate = mWindow.findViewById(R.id.title_template);
		if (mCustomTitleView != null) {
			titleTemplate.setVisibility(View.GONE);
			// A view placed by an earlier pass is not added again, since adding a view that
			// already has a parent would throw.
			if (mCustomTitleView.getParent() == null) {
				topPanel.addView(mCustomTitleView);
			}
		} else {
			titleTemplate.setVisibility(View.VISIBLE);
			ImageView icon = (ImageView) mWindow.findViewById(R.id.icon);
			if (mIconId > 0) {
				icon.setImageResource(mIconId);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			((TextView) mWindow.findViewById(R.id.alertTitle)).setText(mTitle);
		}
		// The panel shows for a custom title or a non-empty title, so an icon set without a title
		// is hidden along with it.
		topPanel.setVisibility(mCustomTitleView != null || !TextUtils.isEmpty(mTitle) ? View.VISIBLE : View.GONE);

		// Content: the message, or the item list.
		ViewGroup contentPanel = (ViewGroup) mWindow.findViewById(R.id.contentPanel);
		((TextView) mWindow.findViewById(R.id.message)).setText(mMessage);
		// An empty but non-null message still shows the scroll view; only null hides it.
		mWindow.findViewById(R.id.scrollView).setVisibility(mMessage != null ? View.VISIBLE : View.GONE);
		// The list is inflated once; later passes find it by id and skip this block.
		if (mItems != null && mWindow.findViewById(R.id.select_dialog_listview) == null) {
			ListView listView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.select_dialog, contentPanel, false);
			listView.setAdapter(new ArrayAdapter<CharSequence>(mContext, android.R.layout.select_dialog_item, android.R.id.text1, mItems));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reports the clicked position to the listener, if there is one, and dismisses
					// in either case.
					if (mItemsListener != null) {
						mItemsListener.onClick(mDialogInterface, position);
					}
					mDialogInterface.dismiss();
				}
			});
			contentPanel.addView(listView);
		}
		contentPanel.setVisibility(mMessage != null || mItems != null ? View.VISIBLE : View.GONE);

		// Custom view.
		ViewGroup custom = (ViewGroup) mWindow.findViewById(R.id.custom);
		// The custom view fills the custom frame and, like the custom title, is added only while
		// it has no parent.
		if (mView != null && mView.getParent() == null) {
			custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		View customPanel = mWindow.findViewById(R.id.customPanel);
		customPanel.setVisibility(mView != null ? View.VISIBLE : View.GONE);
		if (mForceInverseBackground) {
			customPanel.setBackgroundColor(Color.WHITE);
		}

		// Buttons: a button shows only when it has a text.
		int[] buttonIds = { R.id.button1, R.id.button2, R.id.button3 };
		boolean hasButton = false;
		for (int i = 0; i < buttonIds.length; i++) {
			Button button = (Button) mWindow.findViewById(buttonIds[i]);
			// Slot 0 gives -1 (BUTTON_POSITIVE), slot 1 gives -2 and slot 2 gives -3, matching
			// buttonIndex.
			final int which = -(i + 1);
			// Read at this pass, so a new listener takes effect through the setupView that
			// setButton triggers.
			final DialogInterface.OnClickListener listener = mButtonListeners[i];
			button.setText(mButtonTexts[i]);
			// A null text hides the button, so a listener set without a text cannot be clicked.
			button.setVisibility(mButtonTexts[i] != null ? View.VISIBLE : View.GONE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(mDialogInterface, which);
					}
					mDialogInterface.dismiss();
				}
			});
			hasButton |= mButtonTexts[i] != null;
		}
		// The whole button bar is hidden when no slot has a text.
		mWindow.findViewById(R.id.buttonPanel).setVisibility(hasButton ? View.VISIBLE : View.GONE);
	}
}
