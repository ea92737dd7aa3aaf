/*
 * Builds one of several application or reader dialogs inside a support DialogFragment, choosing
 * which by an int id stored in the arguments bundle. Callers or the static helpers put that id and
 * any extras into a Bundle, wrap it with newInstance and show it under the tag "dialog";
 * onCreateDialog later reads the arguments, builds the matching Dialog and wires its widgets. User
 * actions are not handled here: each click or cancel is forwarded to one of the listener
 * interfaces, which callers set through the setters, and an unset listener turns the action into a
 * no-op. The tools dialog stores the book's page direction in the direction field so that its
 * slider callback can read it later.
 */
package com.torvatec.android.numilog.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvatec.android.library.app.DiotaAlertDialog;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.library.util.ImageDownloader;
import com.torvatec.android.library.util.Utils;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.reader.AdobeReaderTileActivity;
import com.torvatec.android.numilog.view.ReversableSeekBar;

/**
 * Dialog fragment showing the application and reader dialogs, selected by the BUNDLE_DIALOG_ID argument.
 */
public class NumilogDialogFragment extends DialogFragment {

	private static final String LOG_TAG = Utils.class.getSimpleName();

	// Constant bundle
	/** Bundle argument (Type : int). Mandatory */
	public static final String BUNDLE_DIALOG_ID = "BUNDLE_ID";
	/**
	 * String shown as the body of the NUMILOG_MESSAGE_TO_CLOSE dialog.
	 */
	public static final String BUNDLE_DIALOG_MESSAGE = "BUNDLE_MESSAGE";
	/**
	 * String read by READER_EXCEREPT; when it is null, or no network is available, the default
	 * icon is shown instead of a downloaded image.
	 */
	public static final String BUNDLE_EXCEREPT_IMAGE_URL = "BUNDLE_EXCEREPT_IMAGE_URL";
	/**
	 * long read by READER_BOOKMARK to build the bookmark cursor adapter; Bundle.getLong yields 0
	 * when the key is absent.
	 */
	public static final String BUNDLE_BOOK_ID = "BUNDLE_BOOK_ID";

	/**
	 * Sets the slider maximum and the "/N" part of the page label in READER_TOOLS.
	 */
	public static final String BUNDLE_TOOLS_PAGE_COUNT = "BUNDLE_TOOLS_PAGE_COUNT";
	/**
	 * Zero-based index of the shown page; the label and slider add one to it.
	 */
	public static final String BUNDLE_TOOLS_CURRENT_PAGE_NUMBER = "BUNDLE_TOOLS_CURRENT_PAGE_NUMBER";
	public static final String BUNDLE_TOOLS_BOOK_TITLE = "BUNDLE_TOOLS_BOOK_TITLE";
	/**
	 * Boolean, read with a default of false; when true the market button is made visible and
	 * forwards to ExcereptDialogListener.buyBook.
	 */
	public static final String BUNDLE_TOOLS_IS_EXCEREPT = "BUNDLE_TOOLS_IS_EXCEREPT";
	/**
	 * Int compared against ActivityInfo.SCREEN_ORIENTATION_SENSOR; any other value shows the
	 * locked-orientation icon.
	 */
	public static final String BUNDLE_TOOLS_ORIENTATION_MODE = "BUNDLE_TOOLS_ORIENTATION_MODE";
	/**
	 * String array read by READER_SUMMARY, not by the tools case, as the list of items in the
	 * summary dialog.
	 */
	public static final String BUNDLE_TOOLS_BOOK_SUMMARY = "BUNDLE_TOOLS_BOOK_SUMMARY";
	public static final String BUNDLE_TOOLS_BOOK_BOOKMARKS = "BUNDLE_TOOLS_BOOK_BOOKMARKS";
	/**
	 * Boolean, read with a default of true; false only swaps in the greyed zoom-out icon, and the
	 * click is still forwarded.
	 */
	public static final String BUNDLE_TOOLS_ZOOM_OUT_ENABLED = "BUNDLE_TOOLS_ZOOM_OUT_ENABLED";

	/**
	 * Page passed to addBookmark(int) when option 0 of the chooser is picked.
	 */
	public static final String BUNDLE_BOOKMARK_CHOOSER_LEFT_PAGE = "BUNDLE_BOOKMARK_CHOOSER_LEFT_PAGE";
	/**
	 * Page passed to addBookmark(int) for any other option of the chooser.
	 */
	public static final String BUNDLE_BOOKMARK_CHOOSER_RIGHT_PAGE = "BUNDLE_BOOKMARK_CHOOSER_RIGHT_PAGE";

	/**
	 * Search term shown, read-only, at the top of the result dialog.
	 */
	public static final String BUNDLE_SEARCH_RESULT_SEARCH = "BUNDLE_SEARCH_RESULT_SEARCH";
	/**
	 * Flat String array holding four entries per result; its length divided by 4 is the result
	 * count.
	 */
	public static final String BUNDLE_SEARCH_RESULT_RESULTS = "BUNDLE_SEARCH_RESULT_RESULTS";

	// Application dialog ids
	public static final int NUMILOG_MESSAGE_TO_CLOSE = 0;
	/**
	 * Bundle.getInt returns 0 for a missing key, so arguments without a dialog id build the
	 * close-message dialog; an id outside the listed values falls to the default case.
	 */
	public static final int NUMILOG_PROGRESS = 1;

	// Reader dialog ids
	public static final int READER_TOOLS = 10;
	public static final int READER_EXCEREPT = 11;
	public static final int READER_SUMMARY = 12;
	public static final int READER_BOOKMARK = 13;
	public static final int READER_BOOKMARK_CHOOSER = 14;
	public static final int READER_SEARCH = 15;
	public static final int READER_SEARCH_RESULT = 16;
	public static final int READER_INTERSTITIEL = 17;

	/**
	 * Callbacks from the reader tools panel; getcurrentZoom is queried only once, while the panel
	 * is built, to pick the zoom-in icon.
	 */
	public interface ToolsDialogListener {
		void zoomIn();

		void zoomOut();

		void toggleNightMode();

		void blockOrientation();

		void viewSummary();

		void viewBookmarks();

		void viewSearch();

		void startLibrary();

		/**
		 * Receives the one-based slider progress, already mapped back when the book reads right to
		 * left.
		 */
		void goToPage(int page);

		double getcurrentZoom();
	}

	/**
	 * Receives the position of the tapped item in the summary array.
	 */
	public interface SummaryDialogListener {
		void goToChapter(int page);
	}

	/**
	 * Called both by the market button of the tools panel and by the buy button of the excerpt
	 * dialog.
	 */
	public interface ExcereptDialogListener {
		void buyBook();
	}

	/**
	 * deleteBookmark gets the marker id from the adapter's delete callback, addBookmark() comes
	 * from the list header row, addBookmark(int) comes from the chooser, and goToBookmark gets the
	 * row's "start" column.
	 */
	public interface BookmarkDialogListener {
		void deleteBookmark(long confId);

		void addBookmark();

		void addBookmark(int pageNumber);

		void goToBookmark(String location);
	}

	/**
	 * Called only with non-empty text typed in the search dialog.
	 */
	public interface SearchDialogListener {
		void newSearch(String search);
	}

	/**
	 * Called when the progress dialog is canceled, for example with the back key.
	 */
	public interface ProgressDialogListener {
		void onProgressDialogCanceled();
	}

	/**
	 * newSearch comes from the search button, moreSearch from the extra row after the results,
	 * onGoToSearch from a result row with its zero-based index, and onCancelSearchResult from
	 * cancelling the dialog.
	 */
	public interface SearchResultDialogListener {
		void newSearch(String search);

		void moreSearch(String search);

		void onCancelSearchResult();

		void onGoToSearch(int position);
	}

	/**
	 * Returns the fragment so the caller can attach a ProgressDialogListener and dismiss it later;
	 * the cancel callback reads the listener field only when the dialog is canceled, so setting it
	 * after this call still takes effect.
	 */
	public static NumilogDialogFragment showProgressDialog(final FragmentActivity fragmentActivity) {
		Bundle bundle = new Bundle();
		bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.NUMILOG_PROGRESS);
		return showDialog(fragmentActivity.getSupportFragmentManager(), bundle);
	}

	/**
	 * Shows the close-message dialog with the unmounted-storage text; its button finishes the
	 * whole activity.
	 */
	public static void showDialogUmountSdcard(FragmentActivity fragmentActivity) {
		Bundle bundle = new Bundle();
		bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.NUMILOG_MESSAGE_TO_CLOSE);
		bundle.putString(NumilogDialogFragment.BUNDLE_DIALOG_MESSAGE, fragmentActivity.getText(R.string.sdcard_is_unmounted).toString());
		NumilogDialogFragment.showDialog(fragmentActivity.getSupportFragmentManager(), bundle);
	}

	/**
	 * Creates a new fragment on every call and adds it under the tag "dialog" without looking up
	 * or dismissing an earlier one with the same tag.
	 */
	public static NumilogDialogFragment showDialog(final FragmentManager fManager, Bundle bundle) {
		// Create and show the dialog.
		NumilogDialogFragment newFragment = NumilogDialogFragment.newInstance(bundle);

		newFragment.show(fManager, "dialog");
		return newFragment;
	}

	/**
	 * Create a new instance of NumilogDialogFragment, providing the bundle as its arguments.
	 * 
	 * @param bundle
	 * @return dialog Fragment object
	 */
	public static NumilogDialogFragment newInstance(Bundle bundle) {
		NumilogDialogFragment frag = new NumilogDialogFragment();
		// Arguments are kept and restored by the framework when the fragment is recreated, unlike
		// the listener fields below.
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * The listener fields are plain references that are not saved with the fragment, so after
	 * recreation they stay null until set again; every handler checks for null before calling.
	 */
	private ToolsDialogListener mToolsDialogListener;

	public void setToolsDialogListener(ToolsDialogListener toolsDialogListener) {
		this.mToolsDialogListener = toolsDialogListener;
	}

	private ExcereptDialogListener mExcereptDialogListener;

	public void setExcereptDialogListener(ExcereptDialogListener excereptDialogListener) {
		this.mExcereptDialogListener = excereptDialogListener;
	}

	private SummaryDialogListener mSummaryDialogListener;

	public void setSummaryDialogListener(SummaryDialogListener summaryDialogListener) {
		this.mSummaryDialogListener = summaryDialogListener;
	}

	private BookmarkDialogListener mBookmarkDialogListener;

	public void setBookmarkDialogListener(BookmarkDialogListener bookmarkDialogListener) {
		this.mBookmarkDialogListener = bookmarkDialogListener;
	}

	private SearchDialogListener mSearchDialogListener;

	public void setSearchDialogListener(SearchDialogListener searchDialogListener) {
		this.mSearchDialogListener = searchDialogListener;
	}

	private ProgressDialogListener mProgressDialogListener;

	public void setProgressDialogListener(ProgressDialogListener progressDialogListener) {
		this.mProgressDialogListener = progressDialogListener;
	}

	private SearchResultDialogListener mSearchResultDialogListener;

	public void setSearchResultDialogListener(SearchResultDialogListener searchResultDialogListener) {
		this.mSearchResultDialogListener = searchResultDialogListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * DialogFragment's default returns no view, so the content comes entirely from the Dialog
	 * built in onCreateDialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Builds the dialog selected by the BUNDLE_DIALOG_ID argument.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// get bundle arguments
		int dialogId = getArguments().getInt(NumilogDialogFragment.BUNDLE_DIALOG_ID);
		Dialog dialog = null;

		// Shared inflater used by the bookmark, search and search-result cases.
		LayoutInflater factory = LayoutInflater.from(getActivity());

		switch (dialogId) {
		case NumilogDialogFragment.NUMILOG_MESSAGE_TO_CLOSE: {
			String message = getArguments().getString(NumilogDialogFragment.BUNDLE_DIALOG_MESSAGE);

			// simple message object
			dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.alert_dialog_error);
			// Back only closes this dialog, while the Close button finishes the host activity.
			dialog.setCancelable(true);

			// set up text
			TextView tv_message = (TextView) dialog.findViewById(R.id.text);
			tv_message.setText(message);

			// set up button
			Button btnOk = (Button) dialog.findViewById(R.id.button_id);
			btnOk.setText(R.string.close);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes the host activity rather than only dismissing the dialog.
					getActivity().finish();
				}
			});

			break;
		}
		case NumilogDialogFragment.NUMILOG_PROGRESS: {
			dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
			// Window features must be requested before setContentView, which is why this call
			// comes first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progress_dialog);

			TextView tv_title = (TextView) dialog.findViewById(R.id.text);
			tv_title.setText(R.string.loading___);

			dialog.setCancelable(true);
			// Called for cancel (back key), not for a programmatic dismiss, so only user
			// cancellation reaches the listener.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mProgressDialogListener != null) {
						mProgressDialogListener.onProgressDialogCanceled();
					}
				}
			});

			break;
		}
		case NumilogDialogFragment.READER_TOOLS: {
			// Final because the slider callbacks capture it to map and format pages.
			final int pageCount = getArguments().getInt(NumilogDialogFragment.BUNDLE_TOOLS_PAGE_COUNT);
			int currentPageNumber = getArguments().getInt(NumilogDialogFragment.BUNDLE_TOOLS_CURRENT_PAGE_NUMBER);
			String bookTitle = getArguments().getString(NumilogDialogFragment.BUNDLE_TOOLS_BOOK_TITLE);
			boolean isExcerept = getArguments().getBoolean(NumilogDialogFragment.BUNDLE_TOOLS_IS_EXCEREPT, false);
			final int orientationMode = getArguments().getInt(NumilogDialogFragment.BUNDLE_TOOLS_ORIENTATION_MODE);
			boolean zoomOutEnabled = getArguments().getBoolean(NumilogDialogFragment.BUNDLE_TOOLS_ZOOM_OUT_ENABLED, true);
			// dialog panel

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; its size and centring come from the FrameLayout params
			// given to addContentView below.
			final View layout1 = inflater.inflate(R.layout.reader_panel, null, false);
			dialog = new Dialog(getActivity(), R.style.MyAlertDialogReaderMode);
			// Tapping outside the panel closes it.
			dialog.setCanceledOnTouchOutside(true);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			dialog.addContentView(layout1, lp);

			TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
			tvTitle.setText(bookTitle);

			final TextView tvPage = (TextView) dialog.findViewById(R.id.tv_page);
			// Read again each time the panel is built and kept in the field so that
			// onStopTrackingTouch uses the same direction.
			direction = RmsdkWrapper.getInstance().getDirection();

			// right-to-left books count pages from the end
			if (direction == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
				// For a 100-page book whose current index is 0, the index becomes 99, so the label
				// reads "page: 100/100".
				currentPageNumber = pageCount - currentPageNumber - 1;
			}
			// For index 4 in a 100-page book, the label reads "page: 5/100".
			tvPage.setText("page: " + String.valueOf(currentPageNumber + 1) + "/" + String.valueOf(pageCount));

			final ReversableSeekBar pageSlider = (ReversableSeekBar) dialog.findViewById(R.id.slider);
			pageSlider.direction = direction;
			// The slider range is 0..pageCount, and it starts at the one-based page, so
			// 1..pageCount are real pages.
			pageSlider.setMax(pageCount);
			pageSlider.setProgress(currentPageNumber + 1);
			pageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (mToolsDialogListener != null) {
						int progress = seekBar.getProgress();
						if (direction == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
							// Undoes the right-to-left mapping: for 100 pages, progress 100 goes
							// back to one-based item 1 and progress 1 to item 100. For left-to-right
							// the one-based progress is passed unchanged.
							progress = pageCount - progress + 1;
						}
						mToolsDialogListener.goToPage(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Shows the raw progress without mapping it back for right-to-left books; a
					// progress of 0 is shown as page 1, so the label never reads page 0.
					int displayPage = progress == 0 ? 1 : progress;
					tvPage.setText("page: " + String.valueOf(displayPage) + "/" + String.valueOf(pageCount));
				}
			});

			final Button btn_orientation = (Button) dialog.findViewById(R.id.image_orientation);
			// The icon reflects the mode passed in at creation; a click does not update it.
			if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				btn_orientation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.orientation_lock), null, null);
			} else {
				btn_orientation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.orientation), null, null);
			}

			btn_orientation.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (mToolsDialogListener != null) {
						// The listener decides the new orientation mode; this panel does not
						// change it.
						mToolsDialogListener.blockOrientation();
					}
				}
			});

			final Button btn_summury = (Button) dialog.findViewById(R.id.image_summary);
			btn_summury.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (mToolsDialogListener != null) {
						mToolsDialogListener.viewSummary();
					}
				}
			});

			final Button btn_bookmark = (Button) dialog.findViewById(R.id.image_signet);
			btn_bookmark.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (mToolsDialogListener != null) {
						mToolsDialogListener.viewBookmarks();
					}
				}
			});

			final ImageView imgViewDayNightMode = (ImageView) dialog.findViewById(R.id.image_day_night_mode);
			imgViewDayNightMode.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (mToolsDialogListener != null) {
						mToolsDialogListener.toggleNightMode();
					}
				}
			});

			Button btn_landscape_mode = (Button) dialog.findViewById(R.id.image_vis_a_vis);
			// The landscape button may be absent from the inflated layout; when it is present it
			// is hidden.
			if (btn_landscape_mode != null) {
				btn_landscape_mode.setVisibility(Button.GONE);
			}

			// highlighting is shown disabled
			Button btn_select = (Button) dialog.findViewById(R.id.image_surlignage);
			// A zero resource for the other sides means no drawable there; no click listener is
			// attached, so taps do nothing.
			btn_select.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.surlignage_disable, 0, 0);
			btn_select.setTextColor(Color.rgb(102, 106, 102));

			// notes are shown disabled
			Button btn_note = (Button) dialog.findViewById(R.id.image_note);
			btn_note.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.notes_disable, 0, 0);
			btn_note.setTextColor(Color.rgb(102, 106, 102));

			Button btn_search = (Button) dialog.findViewById(R.id.image_recherche);

			btn_search.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (mToolsDialogListener != null) {
						mToolsDialogListener.viewSearch();
					}
				}
			});

			final ImageView imgViewZoomIn = (ImageView) dialog.findViewById(R.id.image_zoom_in);
			WindowManager w = getActivity().getWindowManager();
			w.getDefaultDisplay();

			// zoom in is shown disabled once the zoom reaches twice the display scale
			double scale = BaseUtils.getScale(w) + 1.0;
			// The zoom-in icon is greyed out but its click handler is still attached. For a scale
			// of 1.0 the limit is (1.0 + 1.0) * 2 = 4.0. Without a tools listener, as after
			// recreation, the icon stays enabled.
			if ((mToolsDialogListener != null) && (mToolsDialogListener.getcurrentZoom() >= (scale * 2.0))) {
				imgViewZoomIn.setImageResource(R.drawable.zoom_in_disable);
			}

			imgViewZoomIn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (mToolsDialogListener != null) {
						mToolsDialogListener.zoomIn();
					}
				}
			});

			final ImageView imgViewZoomOut = (ImageView) dialog.findViewById(R.id.image_zoom_out);
			if (!zoomOutEnabled) {
				// Greyed out only; the click listener below is still attached.
				imgViewZoomOut.setImageResource(R.drawable.zoom_out_disable);
			}

			imgViewZoomOut.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (mToolsDialogListener != null) {
						mToolsDialogListener.zoomOut();
					}
				}
			});

			final Button btn_my_library = (Button) dialog.findViewById(R.id.image_my_library);
			btn_my_library.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (mToolsDialogListener != null) {
						mToolsDialogListener.startLibrary();
					}
				}
			});

			Button btn_market = (Button) dialog.findViewById(R.id.image_market);
			// Only excerpts get the market button made visible and wired; otherwise it keeps
			// whatever visibility the layout gives it.
			if (isExcerept) {
				btn_market.setVisibility(Button.VISIBLE);
				btn_market.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						if (mExcereptDialogListener != null) {
							mExcereptDialogListener.buyBook();
						}
					}
				});
			}

			break;
		}

		case NumilogDialogFragment.READER_EXCEREPT: {
			final String imageID = getArguments().getString(NumilogDialogFragment.BUNDLE_EXCEREPT_IMAGE_URL);
			dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.excerpt_end_dialog);

			ImageView myImage = (ImageView) dialog.findViewById(R.id.image);
			ImageDownloader imgImageDownloader = new ImageDownloader(getActivity(), false);
			imgImageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);
			// Without a URL or a network connection, no download is attempted and the default icon
			// is set as the background.
			if ((imageID != null) && Helpers.isNetworkAvailable(getActivity())) {
				// The same string is passed for both of the first two download arguments.
				imgImageDownloader.download(imageID, imageID, myImage, true, true);
			} else {
				myImage.setBackgroundResource(R.drawable.default_icon);
			}

			final Button mBuyBtn = (Button) dialog.findViewById(R.id.excerpt_go_buy);
			mBuyBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (mExcereptDialogListener != null) {
						mExcereptDialogListener.buyBook();
					}
				}
			});
			break;
		}

		case NumilogDialogFragment.READER_SUMMARY: {
			// May be null when the argument is missing.
			final String[] summaryListString = getArguments().getStringArray(NumilogDialogFragment.BUNDLE_TOOLS_BOOK_SUMMARY);

			dialog = new DiotaAlertDialog.Builder(getActivity()).setTitle(R.string.summary).setIcon(0)
					.setItems(summaryListString, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							// Also requires at least one summary entry before forwarding the
							// tapped position.
							if ((summaryListString.length > 0) && (mSummaryDialogListener != null)) {
								mSummaryDialogListener.goToChapter(position);
							}
						}
					}).create();
			break;
		}

		case NumilogDialogFragment.READER_BOOKMARK: {
			final long bookNumilogId = getArguments().getLong(NumilogDialogFragment.BUNDLE_BOOK_ID);

			final View listView = factory.inflate(R.layout.list_marker, null);
			final ListView listMarker = (ListView) listView.findViewById(R.id.listing);
			// The header is added before setAdapter, which older ListView versions require; it
			// shifts every bookmark row down by one position.
			TextView tv = (TextView) factory.inflate(R.layout.list_header_add_note, null);
			tv.setText(R.string.add_bookmark);
			listMarker.addHeaderView(tv);
			// Cursor adapter over the bookmark markers of this book, supplied by NumilogUtils.
			final SimpleCursorAdapter adapter = NumilogUtils.getMyCursorAdapter(Constants.MARKER_TYPE_BOOKMARK, bookNumilogId, getActivity());
			adapter.setOnSimpleCursorAdapterListener(new SimpleCursorAdapter.SimpleCursorAdapterListener() {

				@Override
				public void onDeleteClick(long idMarker) {
					if (mBookmarkDialogListener != null) {
						mBookmarkDialogListener.deleteBookmark(idMarker);
					}
				}
			});
			listMarker.setAdapter(adapter);
			listMarker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					// position 0 is the "add bookmark" header
					if (position > 0) {
						// Through the header-aware adapter, list position 3 maps to the cursor row
						// at index 2, and the returned cursor is positioned on that row.
						Cursor curs = (Cursor) listMarker.getItemAtPosition(position);
						// The "start" column holds the bookmark location as text, passed unparsed
						// to the listener.
						String locationAsString = curs.getString(curs.getColumnIndex("start"));

						if (mBookmarkDialogListener != null) {
							mBookmarkDialogListener.goToBookmark(locationAsString);
						}
					} else {
						if (mBookmarkDialogListener != null) {
							mBookmarkDialogListener.addBookmark();
						}
					}
				}
			});

			final DiotaAlertDialog dialogBookmark = new DiotaAlertDialog.Builder(getActivity()).setTitle(R.string.bookmarks_options_title).setView(listView)
					.create();
			dialogBookmark.setInverseBackgroundForced(true);
			dialog = dialogBookmark;
			break;
		}

		case NumilogDialogFragment.READER_BOOKMARK_CHOOSER: {
			final int pageLeft = getArguments().getInt(NumilogDialogFragment.BUNDLE_BOOKMARK_CHOOSER_LEFT_PAGE);
			final int pageRight = getArguments().getInt(NumilogDialogFragment.BUNDLE_BOOKMARK_CHOOSER_RIGHT_PAGE);

			dialog = new DiotaAlertDialog.Builder(getActivity()).setTitle(R.string.bookmarks_options_title)
					.setItems(R.array.list_bookmark_options, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Option 0 bookmarks the left page; any other index bookmarks the
							// right page.
							if (which == 0) {
								if (mBookmarkDialogListener != null) {
									mBookmarkDialogListener.addBookmark(pageLeft);
								}
							} else {
								if (mBookmarkDialogListener != null) {
									mBookmarkDialogListener.addBookmark(pageRight);
								}
							}
						}
					}).create();
			break;
		}

		case NumilogDialogFragment.READER_SEARCH: {

			View textEntryView = factory.inflate(R.layout.search_view, null);
			final EditText editTextSearch = (EditText) textEntryView.findViewById(R.id.edit_search);
			ImageButton buttonSearch = (ImageButton) textEntryView.findViewById(R.id.btn_search);
			buttonSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty field is ignored, and then the keyboard stays open as well.
					String searchString = editTextSearch.getText().toString();
					if ((searchString != null) && (searchString.length() > 0)) {
						if (mSearchDialogListener != null) {
							mSearchDialogListener.newSearch(searchString);
						}
						// Hides the keyboard after submitting; the dialog itself stays open.
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
					}
				}
			});

			final DiotaAlertDialog dialogSearch = new DiotaAlertDialog.Builder(getActivity()).setTitle(R.string.search).setView(textEntryView).create();
			dialogSearch.setInverseBackgroundForced(true);
			dialog = dialogSearch;
			break;
		}

		case NumilogDialogFragment.READER_SEARCH_RESULT: {
			final String searchString = getArguments().getString(NumilogDialogFragment.BUNDLE_SEARCH_RESULT_SEARCH);
			final String[] searchListString = getArguments().getStringArray(NumilogDialogFragment.BUNDLE_SEARCH_RESULT_RESULTS);

			View searchResultView = factory.inflate(R.layout.search_result_view, null);
			final EditText editTextSearchResult = (EditText) searchResultView.findViewById(R.id.edit_search);
			editTextSearchResult.setText(searchString);
			// Not focusable, so the term cannot be edited here and the button resubmits the same
			// term.
			editTextSearchResult.setFocusable(false);
			ImageButton buttonSearchResult = (ImageButton) searchResultView.findViewById(R.id.btn_search);
			buttonSearchResult.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String searchString = editTextSearchResult.getText().toString();
					if ((searchString != null) && (searchString.length() > 0)) {
						if (mSearchResultDialogListener != null) {
							mSearchResultDialogListener.newSearch(searchString);
						}
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editTextSearchResult.getWindowToken(), 0);
					}
				}
			});

			final ListView listSearch = (ListView) searchResultView.findViewById(R.id.listing);
			listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					// the row after the results ("more results" or "no result found") asks for more
					if (position < searchListString.length / 4) {
						if (mSearchResultDialogListener != null) {
							mSearchResultDialogListener.onGoToSearch(position);
						}
					} else {
						if ((searchListString.length > 0) && (mSearchResultDialogListener != null)) {
							mSearchResultDialogListener.moreSearch(searchString);
						}
					}
				}
			});

			if (searchListString != null) {
				// Column names of the in-memory cursor that feeds the result list.
				final String[] projection = new String[] { Search.ID, Search.TEXT, Search.PAGE };

				MatrixCursor mCursorResultString = new MatrixCursor(projection);
				// One buffer serves every row; addValues overwrites each slot before every addRow.
				final Object[] values = new Object[projection.length];
				// each result takes four entries: the page is the third, the text the fourth
				if (searchListString.length > 0) {
					int searchId = 0;
					for (int i = 0; i < searchListString.length; i += 4) {
						// The page entry is a zero-based number as text, so "4" is shown as "Page
						// 5"; searchId counts 0, 1, 2, and matches the position given to
						// onGoToSearch.
						addValues(mCursorResultString, projection, values, searchListString[i+3], Integer.parseInt(searchListString[i+2]) + 1, searchId);
						searchId++;
					}
				}

				// The "more results" row is added only when the result count is a non-zero
				// multiple of ten: 40 entries (10 results) add it at id 10, while 44 entries (11
				// results) do not. Its page 0 makes the page text empty.
				if ((searchListString.length != 0) && (((searchListString.length / 4) % 10) == 0)) {
					addValues(mCursorResultString, projection, values, getString(R.string.add_result), 0, (searchListString.length / 4));
				} else if (searchListString.length == 0) {
					addValues(mCursorResultString, projection, values, getString(R.string.no_result_found), 0, 0);
				}
				SimpleCursorAdapter myAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_2, mCursorResultString, new String[] { Search.TEXT,
						Search.PAGE }, new int[] { android.R.id.text1, android.R.id.text2 });

				listSearch.setAdapter(myAdapter);

				// Scrolls to the start of the latest batch of ten: 20 results give (20 - 2) / 10 *
				// 10 = 10, 10 results give 0, and 0 results give -2 / 10 = 0 because integer
				// division truncates toward zero.
				int position = ((searchListString.length / 4) - 2) / 10 * 10;
				listSearch.setSelection(position);
			}

			final DiotaAlertDialog searchResultDialog = new DiotaAlertDialog.Builder(getActivity()).setTitle(R.string.search).setView(searchResultView).create();
			searchResultDialog.setInverseBackgroundForced(true);
			// Fires on back or outside-cancel, letting the listener clean up the search state.
			searchResultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mSearchResultDialogListener != null) {
						mSearchResultDialogListener.onCancelSearchResult();
					}
				}
			});
			dialog = searchResultDialog;
			break;
		}

		case NumilogDialogFragment.READER_INTERSTITIEL: {
			dialog = new Dialog(getActivity(), R.style.Theme_InterstitielCustomDialog);
			dialog.setContentView(R.layout.interstitiel_reader);

			// Tapping outside cancels the interstitial, as does the close image.
			dialog.setCanceledOnTouchOutside(true);

			ImageView myCloseImage = (ImageView) dialog.findViewById(R.id.closeImageView);

			// The switch reassigns dialog, so the click handler captures this final copy instead.
			final Dialog dialog2 = dialog;
			myCloseImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog2 != null) {
						dialog2.cancel();
					}
				}
			});
			break;
		}

		default:
			// Ids with no case get the plain dialog built by DialogFragment.
			dialog = super.onCreateDialog(savedInstanceState);
			break;
		}

		return dialog;
	}

	/**
	 * Column names of the search-result cursor; "_id" carries each row's index.
	 */
	private static class Search {
		public static String ID = "_id";
		public static String TEXT = "text";
		public static String PAGE = "page";
	}

	/**
	 * Fills values by matching each projection column by name, so the order follows the
	 * projection: "text" gets the text, "page" gets "Page N" or an empty string when pageNum is 0,
	 * and any other column gets the id. For example, ("found", 5, 2) gives the row [2, "found",
	 * "Page 5"].
	 */
	private void addValues(MatrixCursor cursor, String[] projection, Object[] values, String text, int pageNum, int id) {
		int count = projection.length;
		for (int j = 0; j < count; j++) {
			String column = projection[j];

			if (Search.TEXT.equals(column)) {
				values[j] = text;
			} else if (Search.PAGE.equals(column)) {
				if(pageNum == 0) {
					values[j] = "";
				}
				else {
					values[j] = "Page "+pageNum;
				}
			} else {
				values[j] = id;
			}
		}
		cursor.addRow(values);
	}
	
	/**
	 * Page direction read by the tools slider callback; it holds the default until READER_TOOLS
	 * stores the value it reads when building the panel.
	 */
	private int direction = AdobeReaderTileActivity.PageProgressionDirection.DEFAULT.getValue();

}
