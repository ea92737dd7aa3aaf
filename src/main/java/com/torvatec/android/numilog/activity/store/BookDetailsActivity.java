/*
 * Shows one store book, with its title, authors, publisher, price, cover and description plus up
 * to three lists of related books, and lets the user buy, download, open or preview it. Each
 * onResume calls getList, which runs a NumilogApiTaskRequest. Its listener callbacks show a
 * progress bar, load the book details and the buyers-also-bought list in onRunNumilogApiRequest,
 * then fill the views in onStopNumilogApiRequest. Related books go into an expandable list on
 * portrait-render layouts and into three accordion grids otherwise. The price control takes two
 * taps: the first swaps the price for a buy or download label, the second opens the stored book or
 * inserts a Downloads row that a ContentObserver follows to rewrite the button. These steps share
 * mBookId, mBookDetails, mTask, mFreeBook and mBookValuesBought, and the price and dialog handlers
 * expect mBookDetails to be loaded first.
 */
package com.torvatec.android.numilog.activity.store;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.library.util.ImageDownloader;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.account.AccountActionChooserActivity;
import com.torvatec.android.numilog.activity.account.AdobeIdActionChooserActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivity;
import com.torvatec.android.numilog.activity.reader.AdobeReaderActivityNewCache;
import com.torvatec.android.numilog.activity.reader.AdobeReaderTileActivity;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.Contributor;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.widget.BookSimpleCursorAdapter;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Screen that shows information about the book
 */
public class BookDetailsActivity extends A4SOrientationFixedActivity implements NumilogApiTaskRequest.NumilogApiTaskRequestListener, View.OnClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnChildClickListener, UrlResponse.NoResponseViewListener, AdapterView.OnItemClickListener, BookSimpleCursorAdapter.BookSimpleCursorAdapterListener {

    // debug
    private static final boolean DEBUG_LOGS_FILE_ENABLED = true;
    /**
     * Both tags hold the simple class name, so log lines written under either constant appear
     * under the same tag.
     */
    private static final String TAG = BookDetailsActivity.class.getSimpleName();
    private static final String LOG_TAG = BookDetailsActivity.class.getSimpleName();

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog. Its dialog confirms a
     * free-book download before the row in mBookValuesBought is inserted. It must differ from
     * EXCERPT_OPTIONS_ID because onCreateDialog switches on the id.
     */
    protected final static int USER_DOWNLOAD_FREE_BOOK = 48880;
    /**
     * Dialog id for the excerpt confirmation built in onCreateDialog. The excerpt button shows it
     * when no excerpt is stored yet.
     */
    protected final static int EXCERPT_OPTIONS_ID = 11110;
    protected final static String ID_BOOK = "_id";
    protected final static String AUTHOR_BOOK = "author_book";
    protected final static String PRICE_BOOK = "price_book";
    protected final static String TITLE_BOOK = "title_book";
    protected final static String EDITOR_BOOK = "editor_book";
    protected final static String IMAGE_BOOK = "IMAGE_book";
    protected final static String CURRENCY_BOOK = "currency_book";
    /**
     * Key under which each group map stores its category title in fillDataSmartphone; it is also
     * the groupFrom key given to the adapter, so the title lands in android.R.id.text1.
     */
    private static final String NAME_CAT = "name_cat";
    /**
     * Screen density, copied from the display metrics in onCreate. fillBookDetails asks for the
     * resized cover URL when it is at most 1 and for the larger cover otherwise. These three
     * fields are static, so all instances of this screen share them and the latest onCreate
     * overwrites them.
     */
    public static float density;
    /**
     * Pixel height of one child row in the expandable list and of one grid row. onGroupExpand
     * grows the list by this much per child, and setHeighOfGrid multiplies it by the row count.
     */
    public static int sElementHeight;
    /**
     * Pixel height of one group header; the collapsed expandable list is this value times the
     * number of non-empty groups.
     */
    public static int sBaseElementHeight;
    /**
     * Current fetch task. getList starts a new one when this is null or cancelled, or when the
     * user id has changed. onPause (while the task runs), onNewIntent and onRetryRequest cancel it
     * and set it to null to force the next fetch.
     */
    private NumilogApiTaskRequest mTask;
    /**
     * Details of the shown book, written by onRunNumilogApiRequest and null until a fetch
     * succeeds. The price handler, both dialogs and fillBookDetails dereference it, so they rely
     * on a completed fetch.
     */
    protected BookProduct mBookDetails = null;
    /**
     * Read by the expandable adapter's getChildView: while true, rows get the default cover and no
     * cover download starts.
     */
    protected boolean mBusy;
    protected RelativeLayout mDetailsLayout;
    protected ImageDownloader imageDownloader;
    protected ProgressBar mProgressBar;
    /**
     * Other books returned with the product details; shown as the category at array index 2.
     */
    protected ArrayList<BookProduct> mListOtherBookProduct;
    /**
     * Books returned as other books of the author; shown as the category at array index 0.
     */
    protected ArrayList<BookProduct> mListAuthorBookProduct;
    /**
     * Books from the buyers-also-bought call; shown as the category at array index 1. The list
     * from an earlier fetch is kept when the latest call returns null.
     */
    protected ArrayList<BookProduct> mBooksBuyersAlsoBought;
    protected ListOfBooks mBookBuyersAlsoBoughtResponse = null;
    /**
     * Id of the shown book. It comes from the "book_id" extra, or from the "product_id" query
     * parameter when the intent carries a data Uri, and is -1 when neither is given. The API
     * calls, storage lookups and download rows all use it.
     */
    protected long mBookId;

    /**
     * Wrapper of the price views; a click on it, on the price or on its exponent goes to
     * onClickOnButtonPrice.
     */
    protected LinearLayout mPriceLayout;
    /**
     * Main price label. It shows the price (only the part up to and including the comma when the
     * exponent view exists), and later a buy, download, open or wait label. Its text decides what
     * the next tap does.
     */
    protected TextView mButtonPrice;
    /**
     * Optional label for the digits after the comma plus the currency, e.g. "99" followed by the
     * euro string for a price of "12,99" in EUR. It is cleared and hidden when the button switches
     * to an action label.
     */
    protected TextView mButtonPriceExponent;

    /**
     * List of related-book categories used by the portrait-render variant; null in layouts that
     * lack it.
     */
    protected ExpandableListView mExpandableList;
    /**
     * Adapter of mExpandableList, rebuilt by fillDataSmartphone; onGroupExpand and onGroupCollapse
     * read child counts from it.
     */
    protected MySimpleExpandableListAdapter mAdapter;
    private TextView mTvAuthor;
    private TextView mTvDate;
    private TextView mTvTitle;
    private TextView mTvDescription;
    private TextView mTvPublisher;
    /**
     * Background container of the description, made visible when the description text is set.
     */
    private RelativeLayout mTvDescriptionBackground;
    /**
     * Wraps the details content; hidden while a fetch runs and shown once the details are filled.
     */
    private ScrollView mScrollView;
    /**
     * Excerpt button, made visible when the fetched book has an excerpt URL and hidden again by
     * fillBookDetails when the full book is stored, known to the library or bought. The excerpt
     * observer enables or disables it following the download status.
     */
    private ImageView mBtnExcerept;
    /**
     * Headers of the three grids. Tapping one toggles its grid through setVisibility, and
     * fillDataTablet makes a header visible when its list is non-empty.
     */
    private TextView mTvSameAuthor;
    private TextView mTvSameCategory;
    private TextView mTvBoughtAlso;
    /**
     * Grids of related books, each backed by a MatrixCursor; tapping an item opens that book's
     * details.
     */
    private GridView mGridViewSameAuthor;
    private GridView mGridViewSameCategory;
    private GridView mGridViewBoughtAlso;
    private ImageView mImgCover;
    /**
     * Full price text saved at the first tap, before the label is replaced, e.g. "12,99" plus the
     * euro string. It is written into the "price" column of the download row.
     */
    private String mBookPrice;
    /**
     * Observer registered after a book download row is inserted; it is kept through onPause and
     * released in onDestroy.
     */
    private ContentObserver mBookObserver;
    /**
     * User id the last fetch was started for; getList refetches when the current id differs, as
     * after signing in.
     */
    private String mUserEbsid;
    /**
     * Set when the first tap finds the free label. It sends the flow to the confirmation dialog
     * instead of startDownload and picks the label the book observer restores on error.
     * onNewIntent resets it when the book changes.
     */
    private boolean mFreeBook = false;
    /**
     * Download row for the book, filled on the second tap and reused by the free-book dialog and
     * by handleActivityResult after the account screens return. Each new second tap clears and
     * refills it.
     */
    ContentValues mBookValuesBought;
    EditText mEditTextCardNumber;
    EditText mEditTextDateVal;
    EditText mEditTextCVV;
    /**
     * Observer on the inserted excerpt row; released in onPause.
     */
    private ContentObserver mExcereptObserver;
    /**
     * Number of non-empty categories counted by fillDataSmartphone; the collapsed list height is
     * sBaseElementHeight times this value.
     */
    private int mListInitialLength = 0;
    protected String msgDialog;

    /**
     * Sets up view state only: binds the layout, wires click listeners, reads the static size
     * values and resolves mBookId. The network fetch is left to onResume, which follows onCreate.
     */
    @Override
    public void onCreate(Bundle icicle) {
        Log.d(TAG, "onCreate");
        super.onCreate(icicle);

        // Decodes the background drawable whose name comes from R.string.background_app, turning
        // the name into an id at runtime with getIdentifier. An OutOfMemoryError is only logged,
        // so the screen still opens with the theme's background.
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(getString(R.string.background_app), "drawable", getPackageName()), opts);
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
        } catch (java.lang.OutOfMemoryError e) {
            Log.e(LOG_TAG, e.toString());
        }

        setContentView(R.layout.book_details_layout);

        // One downloader serves the main cover and the covers in the expandable list rows.
        imageDownloader = new ImageDownloader(this, true);
        imageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);

        density = this.getResources().getDisplayMetrics().density;
        sElementHeight = (int) this.getResources().getDimension(R.dimen.element_list);
        sBaseElementHeight = (int) this.getResources().getDimension(R.dimen.base_element_list);
        Log.d(TAG, "scale = " + density + ", element height = " + sElementHeight);
        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTvDescriptionBackground = (RelativeLayout) findViewById(R.id.desc_back);
        mBtnExcerept = (ImageView) findViewById(R.id.btn_extrait);
        // Taps on the excerpt button are handled in onClick under btn_extrait.
        mBtnExcerept.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDate = (TextView) findViewById(R.id.date_parue_book);
        mTvAuthor = (TextView) findViewById(R.id.tv_author);

        mTvPublisher = (TextView) findViewById(R.id.tv_publisher);
        mPriceLayout = (LinearLayout) findViewById(R.id.rl_price);
        mButtonPrice = (TextView) findViewById(R.id.price_book);
        mButtonPriceExponent = (TextView) findViewById(R.id.price_book_exponent);

        // The price label is used without a null check, so the layout must contain price_book. The
        // exponent and wrapper may be absent and are checked. All three views lead to
        // onClickOnButtonPrice.
        mButtonPrice.setOnClickListener(this);
        if (mPriceLayout != null) {
            mPriceLayout.setOnClickListener(this);
        }

        if (mButtonPriceExponent != null) {
            mButtonPriceExponent.setOnClickListener(this);
        }

        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        mExpandableList = (ExpandableListView) findViewById(R.id.expandable_list);

        // The list, grids and headers may each be absent from a layout, so a listener is attached
        // only when its view is found; fillData later decides which set is filled.
        if (mExpandableList != null) {
            mExpandableList.setOnGroupExpandListener(this);
            mExpandableList.setOnGroupClickListener(this);
            mExpandableList.setOnGroupCollapseListener(this);
            mExpandableList.setOnChildClickListener(this);
        }

        mGridViewSameAuthor = (GridView) findViewById(R.id.myGrid_same_author);
        mGridViewBoughtAlso = (GridView) findViewById(R.id.myGrid_bought_also);
        mGridViewSameCategory = (GridView) findViewById(R.id.myGrid_same_category);

        if (mGridViewSameAuthor != null) {
            mGridViewSameAuthor.setOnItemClickListener(this);
        }

        if (mGridViewSameCategory != null) {
            mGridViewSameCategory.setOnItemClickListener(this);
        }

        if (mGridViewBoughtAlso != null) {
            mGridViewBoughtAlso.setOnItemClickListener(this);
        }

        mTvSameAuthor = (TextView) findViewById(R.id.header_list_same_author);
        if (mTvSameAuthor != null) {
            mTvSameAuthor.setOnClickListener(this);
        }

        mTvBoughtAlso = (TextView) findViewById(R.id.header_list_bought_also);
        if (mTvBoughtAlso != null) {
            mTvBoughtAlso.setOnClickListener(this);
        }

        mTvSameCategory = (TextView) findViewById(R.id.header_list_same_category);
        if (mTvSameCategory != null) {
            mTvSameCategory.setOnClickListener(this);
        }
        // Records the user id the screen starts with; getList compares against it to refetch after
        // the user changes.
        mUserEbsid = NumilogUtils.getUserEbsid(this);

        // A data Uri overrides the extra: with ...?product_id=123 the id becomes 123.
        // Long.parseLong throws NumberFormatException when that parameter is absent or not a
        // number.
        mBookId = getIntent().getLongExtra("book_id", -1);
        if (getIntent().getData() != null) {
            mBookId = Long.parseLong(getIntent().getData().getQueryParameter("product_id"));
        }
    }

    /**
     * Fetches through getList on every resume. getList skips the request while the last task is
     * still held and the user is unchanged. onPause drops a running task, so a fetch cut short by
     * leaving the screen restarts here.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();
        if (mTask != null) {
            Log.i(LOG_TAG, "TASK STATUS : " + mTask.getStatus().toString());
        }
        getList();
    }

    /**
     * Runs when a related book is opened with FLAG_ACTIVITY_SINGLE_TOP while this screen is on
     * top, so the same instance shows another book. The intent is not stored with setIntent; only
     * mBookId changes. When the id differs, the task is cancelled and cleared so the following
     * onResume fetches the new book, and mFreeBook is reset. Example: showing book 10, a tap on 20
     * makes onResume load 20, while a tap on 10 changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");

        super.onNewIntent(intent);
        long currentBookId = mBookId;
        mBookId = intent.getLongExtra("book_id", -1);
        if (currentBookId != mBookId) {
            // The data Uri override applies only when the extra differs from the current id.
            if (intent.getData() != null) {
                mBookId = Long.parseLong(intent.getData().getQueryParameter("product_id"));
            }
            if (mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }
            mFreeBook = false;
        }
    }

    /**
     * Starts a fetch when the network is up and no usable task exists: there is no task, it was
     * cancelled, or the user id differs from the one the last task used. Without network it only
     * shows a toast and leaves the screen as it is.
     */
    protected void getList() {
        if (Helpers.isNetworkAvailable(this)) {
            String libId = NumilogUtils.getUserEbsid(this);
            if (mTask == null || (mTask != null && mTask.isCancelled()) || (!mUserEbsid.equals(libId))) {
                mUserEbsid = libId;
                mTask = new NumilogApiTaskRequest(0, this);
                try {
                    mTask.execute();
                } catch (RejectedExecutionException e) {
                    Log.e(TAG, "task exceed limit");
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the task only while it is running, so a finished task stays and onResume does not
     * refetch the same book. The excerpt observer is dropped here. The book observer stays until
     * onDestroy, so download progress still updates the price button when the screen comes back.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        if (mTask != null) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
                mTask = null;
            }
        }
        if (mExcereptObserver != null) {
            getContentResolver().unregisterContentObserver(mExcereptObserver);
            mExcereptObserver = null;
        }
        super.onPause();
    }

    /**
     * Releases the book download observer registered by startDownload or the free-book dialog.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        // unregister observer
        if (mBookObserver != null) {
            getContentResolver().unregisterContentObserver(mBookObserver);
            mBookObserver = null;
        }
        super.onDestroy();
    }

    /**
     * While the button shows a price, turns it into a buy/download button.
     * Otherwise opens the book if it is stored, or starts buying/downloading it.
     */
    public void onClickOnButtonPrice() {
        // Rebuilds the full price text from both labels: "12," and "99" plus the euro string give
        // "12,99" plus the euro string. The exponent is appended only when it has text.
        String price;
        if ((mButtonPriceExponent != null) && (mButtonPriceExponent.getText().length() != 0)) {
            price = new String(mButtonPrice.getText().toString() + mButtonPriceExponent.getText());
        } else {
            price = new String(mButtonPrice.getText().toString());
        }
        // A price or free label marks the first tap: the price goes into mBookPrice and the label
        // turns into download for a free book or buy otherwise. A label without these marks leads
        // to the second branch.
        if (price.contains(getText(R.string.euro)) || price.contains(getText(R.string.dollar)) || price.contains(getString(R.string.free))) {

            if (mButtonPriceExponent != null) {
                mButtonPriceExponent.setText("");
                mButtonPriceExponent.setVisibility(View.GONE);
            }
            mBookPrice = new String(price);
            // Free is checked on the main label alone, because fillBookDetails writes the free
            // text straight into mButtonPrice after clearing the exponent.
            if (mButtonPrice.getText().toString().contains(getString(R.string.free))) {
                mFreeBook = true;
                mButtonPrice.setText(R.string.download_book);

            } else {
                mButtonPrice.setText(R.string.buy);
            }

        } else {
            // Saves the title, contributors, publishers and cover URL in the "book_details"
            // preferences before the book is opened or downloaded. The contributor and publisher
            // strings are the lists' toString with the first and last characters cut off, so "[A,
            // B]" becomes "A, B" and "[]" becomes an empty string.
            SharedPreferences settings = getSharedPreferences("book_details", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("book_title", mBookDetails.getTitle());
            editor.putString("book_contributors", mBookDetails.getContributors().toString().substring(1, mBookDetails.getContributors().toString().length() - 1));
            editor.putString("book_publishers", mBookDetails.getPublishers().toString().substring(1, mBookDetails.getPublishers().toString().length() - 1));
            editor.putString("book_image_url", mBookDetails.getImage_url());
            editor.commit();

            // A full copy on storage is opened; a stored excerpt alone does not count. The
            // fetchBook cursor is moved to its first row on the strength of findBookOnStorage, and
            // its "_data" column gives the file path.
            if (MyLibraryActivity.findBookOnStorage(this, mBookId) && !MyLibraryActivity.findExcereptOnStorage(this, mBookId)) {
                Cursor c = DownloadProvider.fetchBook(this, mBookId);
                c.moveToFirst();
                String filePath = c.getString(c.getColumnIndex("_data"));
                c.close();
                Intent intent;
                // With the enable_tile_reader resource true, a path containing "pdf" opens
                // AdobeReaderTileActivity. Other paths, or a false resource, open
                // AdobeReaderActivityNewCache.
                if (this.getResources().getBoolean(R.bool.enable_tile_reader)) {
                    if ((filePath != null) && (filePath.contains("pdf"))) {
                        intent = new Intent(this, AdobeReaderTileActivity.class);
                    } else {
                        intent = new Intent(this, AdobeReaderActivityNewCache.class);
                    }
                } else {
                    intent = new Intent(this, AdobeReaderActivityNewCache.class);
                }

                intent.putExtra("book_id", mBookId);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);

            } else {
                // The download row is reused across taps and cleared first, so values from an
                // earlier attempt do not carry into this one.
                if (mBookValuesBought == null) {
                    mBookValuesBought = new ContentValues();
                } else {
                    mBookValuesBought.clear();
                }
                String ebsid = NumilogUtils.getUserEbsid(this);
                mBookValuesBought.put("ebsid", ebsid);
                mBookValuesBought.put("bookid", mBookId);
                mBookValuesBought.put("title", mBookDetails.getTitle());
                mBookValuesBought.put("price", mBookPrice);

                mBookValuesBought.put("contributor", mBookDetails.getContributors().toString().substring(1, mBookDetails.getContributors().toString().length() - 1));
                mBookValuesBought.put("publisher", mBookDetails.getPublishers().toString().substring(1, mBookDetails.getPublishers().toString().length() - 1));
                mBookValuesBought.put("imageurl", mBookDetails.getImage_url());

                // The notification columns give the download row a receiver class name and this
                // app's package.
                mBookValuesBought.put("notificationclass", "com.torvatec.android.numilog.service.DownloadReceiver");
                mBookValuesBought.put("notificationpackage", getPackageName());
                // Downloads start only for a connected user. Otherwise the account chooser opens
                // with request code 2, and handleActivityResult resumes the flow on RESULT_OK.
                boolean launchDownload = false;
                if (NumilogUtils.userIsConnected(this)) {
                    launchDownload = true;
                }
                // Free books go through the USER_DOWNLOAD_FREE_BOOK confirmation, which sets their
                // book mode. Paid books get their mode here and go to startDownload.
                if (mFreeBook) {
                    if (launchDownload) {
                        showDialog(USER_DOWNLOAD_FREE_BOOK);
                    } else {
                        // Lancer l'écran pour créer un compte
                        if (!NumilogUtils.userIsConnected(this)) {
                            Intent intent = new Intent(this, AccountActionChooserActivity.class);
                            // When there is a parent activity, the parent starts the account
                            // chooser, so the platform delivers the result to the parent rather
                            // than to this activity's onActivityResult.
                            if (getParent() != null) {
                                getParent().startActivityForResult(intent, 2);
                            } else {
                                startActivityForResult(intent, 2);
                            }
                        }
                    }
                } else {
                    // Book mode is 1 by default, 4 for format "PDF_NO_DRM" and 5 for "EPUB_NODRM".
                    // getFormat must not return null here, since equals is called on it.
                    int mode = 1; // Download
                    String format = mBookDetails.getFormat();
                    if (format.equals("PDF_NO_DRM")) {
                        mode = 4;
                    } else if (format.equals("EPUB_NODRM")) {
                        mode = 5;
                    }
                    mBookValuesBought.put("bookmode", mode);

                    if (launchDownload) {
                        startDownload();
                    } else {
                        if (!NumilogUtils.userIsConnected(this)) {
                            Intent intent = new Intent(this, AccountActionChooserActivity.class);
                            if (getParent() != null) {
                                getParent().startActivityForResult(intent, 2);
                            } else {
                                startActivityForResult(intent, 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts mBookValuesBought into the Downloads content URI and watches that URI, descendants
     * included, with a new BookDownloadContentObserver. When the book needs a user id and the
     * stored one is empty, it first opens the id chooser with request code 3. On RESULT_OK,
     * handleActivityResult calls startDownload again, which then inserts the row.
     * mBookValuesBought must already be filled by onClickOnButtonPrice.
     */
    private void startDownload() {

        // Adobe LogInCredential if necessary
        if (mBookDetails.getAdobeIdNeeded() && NumilogUtils.getNumilogUserAdobeId(this).compareTo("") == 0) {

            Intent i = new Intent(this, AdobeIdActionChooserActivity.class);

            if (getParent() != null) {
                getParent().startActivityForResult(i, 3);
            } else {
                startActivityForResult(i, 3);
            }

        } else {
            getContentResolver().insert(Downloads.getContentUri(getBaseContext()), mBookValuesBought);
            mBookObserver = new BookDownloadContentObserver();
            getContentResolver().registerContentObserver(Downloads.getContentUri(getBaseContext()), true, mBookObserver);

        }

    }

    /**
     * Resumes the download flow after the account chooser (request 2) or the id chooser (request
     * 3) returns RESULT_OK; other codes and results are ignored. A free book shows the
     * confirmation dialog if the user is now connected, or reopens the account chooser; a paid
     * book goes to startDownload. It relies on mBookValuesBought from the tap that started the
     * flow.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if ((requestCode == 3 || requestCode == 2) && resultCode == RESULT_OK) {

            if (mFreeBook) {
                boolean launchDownload = false;
                if (NumilogUtils.userIsConnected(this)) {
                    launchDownload = true;
                }
                if (launchDownload) {
                    showDialog(USER_DOWNLOAD_FREE_BOOK);
                } else {
                    // Lancer l'écran pour créer un compte
                    if (!NumilogUtils.userIsConnected(this)) {
                        Intent intent = new Intent(this, AccountActionChooserActivity.class);
                        if (getParent() != null) {
                            getParent().startActivityForResult(intent, 2);
                        } else {
                            startActivityForResult(intent, 2);
                        }
                    }

                }
            } else {
                startDownload();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends results of activities started by this screen into the shared handler.
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does the API work of a fetch: loads the book details and the buyers-also-bought list for the
     * current user id and mBookId, and stores both in fields for fillBookDetails. It returns the
     * details as the task result, or null when they are null or a RuntimeException or
     * CallException is thrown; onStopNumilogApiRequest treats null as no response. A screen-view
     * hit goes to the analytics tracker only when details arrive.
     */
    @Override
    public UrlResponse onRunNumilogApiRequest(int startId) {
        BookProduct product = null;
        try {
            mBookDetails = NumilogApi.getInstance(getApplicationContext()).getListOfBookDetails(NumilogUtils.getUserEbsid(this), String.valueOf(mBookId));
            mBookBuyersAlsoBoughtResponse = NumilogApi.getInstance(getApplicationContext())
                    .getListOfBookBuyersAlsoBought(NumilogUtils.getUserEbsid(this), String.valueOf(mBookId));
            // A null also-bought response leaves the previous list in place.
            if (mBookBuyersAlsoBoughtResponse != null) {
                mBooksBuyersAlsoBought = mBookBuyersAlsoBoughtResponse.getBooks();
            }

            if (mBookDetails != null) {
                NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_produit));
                NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
                product = mBookDetails;
            }

        } catch (RuntimeException | WebServiceCaller.CallException e) {
        }
        return product;
    }

    /**
     * Handles the task result. Null shows the no-response message with this screen as listener. A
     * code other than "OK" shows the error message, through the parent when there is one. On "OK"
     * it shows the excerpt button if an excerpt URL exists, fills the details and reveals the
     * scroll view.
     */
    @Override
    public void onStopNumilogApiRequest(int startId, UrlResponse result) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (result != null) {

            if (!result.getCode().equals("OK")) {
                if (getParent() != null) {
                    result.showErrorMessage(getParent(), this);
                } else {
                    result.showErrorMessage(this, this);
                }
            } else {
                if (mBookDetails.getExcerpt_url() != null) {

                    mBtnExcerept.setVisibility(View.VISIBLE);

                }

                fillBookDetails();
                mScrollView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

            }
        } else {

            UrlResponse.noResponseMessage(getParent(), false, this);
        }

    }

    /**
     * The download observers use this context to query DownloadProvider.
     */
    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Retry from the error message: the task is cancelled and cleared so getList starts a fresh
     * fetch even when the last one finished.
     */
    @Override
    public void onRetryRequest() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        getList();

    }

    /**
     * Hides the details and shows the progress bar until onStopNumilogApiRequest reverses it.
     */
    @Override
    public void onStartNumilogApiRequest(int startId) {
        mProgressBar.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
    }

    /**
     * Builds the two managed dialogs on the shared alert_dialog_connection layout, with the parent
     * as context when there is one. The platform creates a managed dialog once per id and reuses
     * it on later showDialog calls. So the button handlers read mBookDetails, mBookId and
     * mBookValuesBought at click time rather than at creation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case EXCERPT_OPTIONS_ID:
            if (getParent() != null) {
                dialog = new Dialog(getParent(), R.style.Theme_CustomDialog);
            } else {
                dialog = new Dialog(this, R.style.Theme_CustomDialog);
            }

            dialog.setContentView(R.layout.alert_dialog_connection);

            dialog.setCancelable(true);

            TextView tv_title = (TextView) dialog.findViewById(R.id.alertTitle);
            tv_title.setText(getText(R.string.excerpt_options_title));
            TextView tv_message = (TextView) dialog.findViewById(R.id.message);
            tv_message.setText(getText(R.string.excerpt_options));

            Button btnOk = (Button) dialog.findViewById(R.id.button1);
            btnOk.setText(getText(android.R.string.ok));
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Excerpt OK: prepares the cover in the image downloader when an id can be
                    // read from its URL. It then inserts an excerpt row (bookisexcerept 1, uri set
                    // to the excerpt URL) into Downloads.
                    imageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);
                    String imageID = NumilogUtils.getImageIdFromURL(mBookDetails.getImage_url());
                    if (imageID != null) {
                        imageDownloader.prepare(imageID, mBookDetails.getImage_url());
                    }
                    ContentValues values = new ContentValues();
                    values.put("uri", mBookDetails.getExcerpt_url());
                    values.put("bookid", mBookId);
                    values.put("contributor", mBookDetails.getContributors().toString().substring(1, mBookDetails.getContributors().toString().length() - 1));
                    values.put("publisher", mBookDetails.getPublishers().toString().substring(1, mBookDetails.getPublishers().toString().length() - 1));
                    values.put("imageurl", mBookDetails.getImage_url());
                    values.put("title", mBookDetails.getTitle());
                    values.put("notificationclass", "com.torvatec.android.numilog.service.DownloadReceiver");
                    values.put("notificationpackage", getPackageName());

                    values.put("bookisexcerept", 1);
                    // Unlike the book observer, the excerpt observer watches only the row Uri
                    // returned by insert, so changes to other rows do not reach it.
                    Uri uri = getContentResolver().insert(Downloads.getContentUri(getBaseContext()), values);
                    mExcereptObserver = new ExcereptDownloadContentObserver();
                    getContentResolver().registerContentObserver(uri, true, mExcereptObserver);
                    // dismissDialog throws IllegalArgumentException when no dialog with that id
                    // was shown, so the call is guarded.
                    try {
                        dismissDialog(EXCERPT_OPTIONS_ID);
                    } catch (java.lang.IllegalArgumentException e) {
                        // Do nothing
                    }
                }
            });

            Button btnCancel = (Button) dialog.findViewById(R.id.button2);
            btnCancel.setText(getText(android.R.string.cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissDialog(EXCERPT_OPTIONS_ID);
                    } catch (java.lang.IllegalArgumentException e) {
                        // Do nothing
                    }

                }
            });
            break;

        case USER_DOWNLOAD_FREE_BOOK:

            if (getParent() != null) {
                dialog = new Dialog(getParent(), R.style.Theme_CustomDialog);
            } else {
                dialog = new Dialog(this, R.style.Theme_CustomDialog);
            }

            dialog.setContentView(R.layout.alert_dialog_connection);
            dialog.setCancelable(true);
            tv_title = (TextView) dialog.findViewById(R.id.alertTitle);
            tv_title.setText(getText(R.string.download));
            tv_message = (TextView) dialog.findViewById(R.id.message);
            tv_message.setText(getText(R.string.download_free_book_options));

            btnOk = (Button) dialog.findViewById(R.id.button1);
            btnOk.setText(getText(android.R.string.ok));
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Free-book OK: book mode is 0 by default, 2 for "PDF_NO_DRM" and 3 for
                    // "EPUB_NODRM", written into the row prepared on the second tap. The row is
                    // then inserted and the table watched, as in startDownload.
                    int mode = 0;
                    String format = mBookDetails.getFormat();
                    if (format.equals("PDF_NO_DRM")) {
                        mode = 2;
                    } else if (format.equals("EPUB_NODRM")) {
                        mode = 3;
                    }
                    mBookValuesBought.put("bookmode", mode);

                    getContentResolver().insert(Downloads.getContentUri(getBaseContext()), mBookValuesBought);
                    mBookObserver = new BookDownloadContentObserver();
                    getContentResolver().registerContentObserver(Downloads.getContentUri(getBaseContext()), true, mBookObserver);
                    try {
                        dismissDialog(USER_DOWNLOAD_FREE_BOOK);
                    } catch (java.lang.IllegalArgumentException e) {
                        // Do nothing
                    }
                }
            });

            btnCancel = (Button) dialog.findViewById(R.id.button2);
            btnCancel.setText(getText(android.R.string.cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissDialog(USER_DOWNLOAD_FREE_BOOK);
                    } catch (java.lang.IllegalArgumentException e) {
                        // Do nothing
                    }
                }
            });
            break;

        default:
            // Other ids fall back to the Activity's own dialog handling.
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Copies mBookDetails into the views and picks the price button's first state. Order matters:
     * the exponent is cleared before the price is set, and the related lists are read from the
     * details just before fillData builds them. Missing details or a null title show an error
     * toast and close the screen.
     */
    @SuppressWarnings("deprecation")
    private void fillBookDetails() {
        if ((mBookDetails != null) && (mBookDetails == null || mBookDetails.getTitle() != null)) {

            if (mTvDate != null) {
                // Spaces are removed from the publication date, so "12 / 03 / 2015" becomes
                // "12/03/2015".
                mTvDate.setText(mBookDetails.getPubDate().replaceAll(" ", ""));
            }
            // The title is rendered through Html.fromHtml, so tags and entities in it are
            // interpreted.
            mTvTitle.setText(Html.fromHtml(mBookDetails.getTitle()));

            if (mBookDetails.getContributors() != null) {
                // Authors are written as "First Last", separated by ", ".
                mTvAuthor.setText("");
                // The label is cleared before the loop because each step appends to its current
                // text; with contributors A B and C D it ends as "A B, C D".
                for (int k = 0; k < mBookDetails.getContributors().size(); k++) {
                    if (k < mBookDetails.getContributors().size() - 1) {
                        mTvAuthor.setText(
                                mTvAuthor.getText() + mBookDetails.getContributors().get(k).getFirstName() + " " + mBookDetails.getContributors().get(k).getLastName() + ", ");
                    } else {
                        mTvAuthor.setText(
                                mTvAuthor.getText() + mBookDetails.getContributors().get(k).getFirstName() + " " + mBookDetails.getContributors().get(k).getLastName());
                    }
                }
            }
            // Only the first publisher is shown, through its toString.
            if (mBookDetails.getPublishers().size() > 0) {
                mTvPublisher.setText(mBookDetails.getPublishers().get(0).toString());
            }

            if (mButtonPriceExponent != null) {
                mButtonPriceExponent.setText("");
                mButtonPriceExponent.setVisibility(View.GONE);
            }

            // Button state, in priority order. A stored full book shows open. A book known to the
            // library but not on storage, or already bought, shows download. A price of "0,00"
            // shows the free text, and other prices are formatted with their currency. The first
            // three cases also hide the excerpt button. A null price on an unbought book leaves
            // the label text as it was.
            if (MyLibraryActivity.findBookOnStorage(this, mBookId) && !(MyLibraryActivity.findExcereptOnStorage(this, mBookId))) {
                mButtonPrice.setText(R.string.open);
                mBtnExcerept.setVisibility(View.GONE);
            } else {
                if(MyLibraryActivity.findBookButNotOnStorage(this, mBookId)){
                    mButtonPrice.setText(R.string.download_book);
                    mBtnExcerept.setVisibility(View.GONE);
                }
                else{
                    if (mBookDetails.getAlredyBoughtByUser()) {
                        mButtonPrice.setText(R.string.download_book);
                        mBtnExcerept.setVisibility(View.GONE);
                    } else if (mBookDetails.getPrice() != null) {

                        if (mBookDetails.getPrice().equals("0,00")) {
                            mButtonPrice.setText(getString(R.string.free));
                        } else {

                            // "EUR" (exact case) maps to the euro string and "USD" (any case) to
                            // the dollar string; other codes are shown as received.
                            String currency;
                            if ((mBookDetails.getDevise().equals("EUR"))) {
                                currency = getString(R.string.euro);
                            } else if ((mBookDetails.getDevise().equalsIgnoreCase("USD"))) {
                                currency = getString(R.string.dollar);
                            } else {
                                currency = mBookDetails.getDevise();
                            }
                            String price = mBookDetails.getPrice();
                            if (mButtonPriceExponent != null) {
                                // With the exponent view, a price with a comma is split: "12,99"
                                // in EUR gives "12," on the main label and "99" plus the euro
                                // string on the exponent. Without a comma, or without the exponent
                                // view, the dollar string goes before the price and other
                                // currencies after it, e.g. "12 CHF" for a CHF code.
                                int indexExponent = price.indexOf(",");
                                if (indexExponent != -1) {
                                    String exponent = price.substring(indexExponent + 1, price.length());
                                    mButtonPrice.setText(price.substring(0, indexExponent + 1));
                                    mButtonPriceExponent.setText(exponent + currency);
                                    mButtonPriceExponent.setVisibility(View.VISIBLE);
                                } else {
                                    if (currency.equalsIgnoreCase(getString(R.string.dollar))) {
                                        mButtonPrice.setText(currency + " " + price);
                                    } else {
                                        mButtonPrice.setText(price + " " + currency);
                                    }
                                }
                            } else {
                                if (currency.equalsIgnoreCase(getString(R.string.dollar))) {
                                    mButtonPrice.setText(currency + " " + price);
                                } else {
                                    mButtonPrice.setText(price + " " + currency);
                                }
                            }
                        }
                    }
                }
            }
            mButtonPrice.setVisibility(View.VISIBLE);
            String data = mBookDetails.getProduct_description();

            // A quote is appended after each "justify in a non-empty description, so
            // align="justify> becomes align="justify">, and the text is rendered as HTML. An empty
            // or null description becomes a justified paragraph with the no_book_description text,
            // preceded by a UTF-8 content-type meta tag.
            if (data != null && !data.equals("")) {
                data = data.replaceAll("\"justify", "\"justify\"");
                mTvDescriptionBackground.setVisibility(View.VISIBLE);
                mTvDescription.setText(Html.fromHtml(data));
            } else if (data == null || data.length() == 0) {
                data = "<p align=\"justify\">" + getText(R.string.no_book_description) + "</p>";

                mTvDescriptionBackground.setVisibility(View.VISIBLE);
                data = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + data;
                mTvDescription.setText(Html.fromHtml(data));
            }
            String imgUrl;
            // Screens with a density of at most 1, e.g. 1.0, take the URL from
            // getUrlImageWithCorrectSize. Denser screens such as 2.0 replace "PETITE" with
            // "TRESGRANDE" in the cover URL.
            if (density <= 1) {
                imgUrl = NumilogUtils.getUrlImageWithCorrectSize(this, mBookDetails.getImage_url());

            } else {
                imgUrl = mBookDetails.getImage_url().replace("PETITE", "TRESGRANDE");
            }
            Log.i(LOG_TAG, "image url " + imgUrl);
            // The cover is downloaded only when an image id can be read from the URL.
            String imageID = NumilogUtils.getImageIdFromURL(imgUrl);
            if (imageID != null) {
                imageDownloader.download(imageID, imgUrl, mImgCover);
            }

            // Outside portrait render the cover is shrunk to the display height less 150 pixels,
            // keeping its aspect ratio. Example: a 600x900 cover on an 800-pixel-high display
            // becomes 650 high and 600*650/900 = 433 wide. Before the cover is laid out its height
            // is 0 and it is left as is.
            if (!NumilogUtils.testIfPortraitRender(this)) {
                int h = mImgCover.getHeight();
                int w = mImgCover.getWidth();

                // shrink the cover so it fits in the screen height
                Display d = getWindowManager().getDefaultDisplay();

                int height = d.getHeight();

                if (h > (height - 150)) {
                    int newHeight = height - 150;
                    int newWidth = (int) ((float) (w * newHeight) / h);
                    ViewGroup.LayoutParams params = mImgCover.getLayoutParams();
                    params.width = newWidth;
                    params.height = newHeight;
                    mImgCover.setLayoutParams(params);
                }
            }

            // The other-books and same-author lists come with the details; the also-bought list
            // was fetched by a separate call.
            mListOtherBookProduct = mBookDetails.getOther_books();
            mListAuthorBookProduct = mBookDetails.getOther_author_books();
            fillData();

        } else {
            Toast.makeText(this, getString(R.string.error_getting_data), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Accordion for the three grids. Opening a hidden grid shows it with the down arrow and hides
     * the other two with the next arrow. Tapping a visible grid hides it and resets its arrow. A
     * grid set to INVISIBLE matches neither branch and nothing changes.
     */
    private void setVisibility(TextView textViewClicked, TextView textView2, TextView textView3, GridView gridViewClicked, GridView gridView2, GridView gridView3) {
        if (gridViewClicked.getVisibility() == View.GONE) {
            textViewClicked.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_bottom), null, null, null);
            textView2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_next), null, null, null);
            textView3.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_next), null, null, null);
            gridViewClicked.setVisibility(View.VISIBLE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);
        } else if (gridViewClicked.getVisibility() == View.VISIBLE) {
            textViewClicked.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_next), null, null, null);
            gridViewClicked.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches taps by view id. Each grid header passes its own header and grid first, the three
     * price views share the price handler, and the excerpt button opens or fetches the excerpt.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.header_list_same_author:
            setVisibility(mTvSameAuthor, mTvBoughtAlso, mTvSameCategory, mGridViewSameAuthor, mGridViewBoughtAlso, mGridViewSameCategory);

            break;
        case R.id.header_list_bought_also:
            setVisibility(mTvBoughtAlso, mTvSameAuthor, mTvSameCategory, mGridViewBoughtAlso, mGridViewSameAuthor, mGridViewSameCategory);

            break;
        case R.id.header_list_same_category:
            setVisibility(mTvSameCategory, mTvSameAuthor, mTvBoughtAlso, mGridViewSameCategory, mGridViewBoughtAlso, mGridViewSameAuthor);

            break;
        case R.id.price_book:
            onClickOnButtonPrice();
            break;

        case R.id.price_book_exponent:
            onClickOnButtonPrice();

            break;

        case R.id.rl_price:
            onClickOnButtonPrice();

            break;

        case R.id.btn_extrait:

            // While external storage is mounted, the "MEDIA_UNMOUNTED" flag in "book_details" is
            // set to false before the excerpt is opened or fetched.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.i(LOG_TAG, "SDCard is mounted");
                SharedPreferences settings = getSharedPreferences("book_details", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("MEDIA_UNMOUNTED", false);
                editor.commit();
            }

            // A stored excerpt opens at once. Formats starting with "epub" in any case, e.g.
            // "EPUB_NODRM", use AdobeReaderActivityNewCache; other formats, or missing details,
            // use AdobeReaderTileActivity. With no stored excerpt the confirmation dialog is
            // shown.
            if (MyLibraryActivity.findExcereptOnStorage(this, mBookId)) {
                Intent intent;
                if (mBookDetails != null && mBookDetails.getFormat().toLowerCase().startsWith("epub")) {
                    intent = new Intent(this, AdobeReaderActivityNewCache.class);
                } else {
                    intent = new Intent(this, AdobeReaderTileActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("book_id", mBookId);
                startActivity(intent);
            } else {
                showDialog(EXCERPT_OPTIONS_ID);
            }

            break;
        default:
            break;
        }
    }

    /**
     * Uses the expandable list when testIfPortraitRender is true and the grids otherwise. Each
     * variant checks for its own views, so a layout without them shows no related books.
     */
    private void fillData() {
        if (NumilogUtils.testIfPortraitRender(this)) {
            fillDataSmartphone();
        } else {
            fillDataTablet();
        }
    }

    /**
     * Builds the expandable list data: one group per non-empty list, named from R.array.categ, and
     * one child map per book with title, publisher, contributor, imageurl, bookid, publishing_date
     * and price. Array indices 0, 1 and 2 map to same-author, also-bought and other books; further
     * entries are skipped. Empty lists add no group, so positions shift: with no same-author books
     * the also-bought group sits at position 0.
     */
    private void fillDataSmartphone() {
        if (mExpandableList != null) {

            String[] cat = getResources().getStringArray(R.array.categ);

            // The groups list is declared with a wildcard element type, so it is cast to a
            // concrete list type whenever a group map is added.
            List<? extends Map<String, String>> categorie = new ArrayList<Map<String, String>>();
            List<List<Map<String, String>>> expandableTheme = new ArrayList<List<Map<String, String>>>();

            for (int i = 0; i < cat.length; i++) {

                Map<String, String> curGroupMap = new HashMap<String, String>();
                List<Map<String, String>> children = new ArrayList<Map<String, String>>();

                switch (i) {
                case 0:
                    if (mListAuthorBookProduct != null && mListAuthorBookProduct.size() > 0) {
                        // Counts the group toward the collapsed list height.
                        mListInitialLength++;
                        ((List<Map<String, String>>) categorie).add(curGroupMap);
                        curGroupMap.put(NAME_CAT, cat[i]);
                        for (int j = 0; j < mListAuthorBookProduct.size(); j++) {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            children.add(curChildMap);
                            curChildMap.put("title", mListAuthorBookProduct.get(j).getTitle());
                            if (mListAuthorBookProduct.get(j).getPublishers().size() > 0) {
                                String publishers = "";
                                ArrayList<String> listPublishers = mListAuthorBookProduct.get(j).getPublishers();
                                if (listPublishers != null && listPublishers.size() > 0) {
                                    // Publishers are joined with ", ", so ["A", "B", "C"] gives
                                    // "A, B, C". A null last entry is skipped but the separator
                                    // before it stays, so ["A", null] gives "A, ".
                                    for (int k = 0; k < listPublishers.size() - 1; k++) {
                                        publishers += listPublishers.get(k) + ", ";
                                    }
                                    if (listPublishers.get(listPublishers.size() - 1) != null) {
                                        publishers += listPublishers.get(listPublishers.size() - 1);
                                    }
                                }

                                curChildMap.put("publisher", publishers);
                            }
                            if (mListAuthorBookProduct.get(j).getContributors().size() > 0) {
                                String contributors = "";
                                ArrayList<Contributor> listContributors = mListAuthorBookProduct.get(j).getContributors();
                                if (listContributors != null && listContributors.size() > 0) {

                                    // Contributors are joined the same way as "First Last", so A B
                                    // and C D give "A B, C D".
                                    for (int k = 0; k < listContributors.size() - 1; k++) {
                                        contributors += listContributors.get(k).getFirstName() + " " + listContributors.get(k).getLastName() + ", ";
                                    }
                                    if (listContributors.get(listContributors.size() - 1) != null) {
                                        contributors += listContributors.get(listContributors.size() - 1).getFirstName() + " "
                                                + listContributors.get(listContributors.size() - 1).getLastName();
                                    }
                                }
                                curChildMap.put("contributor", contributors);
                            }

                            // The cover URL is stored already resized for this screen.
                            curChildMap.put("imageurl", NumilogUtils.getUrlImageWithCorrectSize(this,mListAuthorBookProduct.get(j).getImage_url()));
                            curChildMap.put("bookid", String.valueOf(mListAuthorBookProduct.get(j).getId_book_product()));
                            curChildMap.put("publishing_date", String.valueOf(mListAuthorBookProduct.get(j).getPubDate()));

                            // Prices: "0,00" becomes the free text, EUR appends the euro string,
                            // USD puts the dollar string first, and other codes are appended raw.
                            // getChildView later splits these strings at the comma.
                            if (mListAuthorBookProduct.get(j).getPrice().equals("0,00")) {
                                curChildMap.put("price", getString(R.string.free));
                            } else {
                                if ((mListAuthorBookProduct.get(j).getDevise().equals("EUR"))) {

                                    curChildMap.put("price", mListAuthorBookProduct.get(j).getPrice() + " " + getString(R.string.euro));
                                } else if ((mListAuthorBookProduct.get(j).getDevise().equalsIgnoreCase("USD"))) {
                                    curChildMap.put("price", getString(R.string.dollar) + " " + mListAuthorBookProduct.get(j).getPrice());
                                } else {
                                    curChildMap.put("price", mListAuthorBookProduct.get(j).getPrice() + " " + mListAuthorBookProduct.get(j).getDevise());
                                }
                            }
                        }
                        expandableTheme.add(children);
                    }
                    break;
                case 1:
                    if (mBooksBuyersAlsoBought != null && mBooksBuyersAlsoBought.size() > 0) {
                        mListInitialLength++;
                        ((List<Map<String, String>>) categorie).add(curGroupMap);
                        curGroupMap.put(NAME_CAT, cat[i]);
                        for (int j = 0; j < mBooksBuyersAlsoBought.size(); j++) {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            children.add(curChildMap);
                            curChildMap.put("title", mBooksBuyersAlsoBought.get(j).getTitle());
                            if (mBooksBuyersAlsoBought.get(j).getPublishers().size() > 0) {
                                String publishers = "";
                                ArrayList<String> listPublishers = mBooksBuyersAlsoBought.get(j).getPublishers();
                                if (listPublishers != null && listPublishers.size() > 0) {
                                    for (int k = 0; k < listPublishers.size() - 1; k++) {
                                        publishers += listPublishers.get(k) + ", ";
                                    }
                                    if (listPublishers.get(listPublishers.size() - 1) != null) {
                                        publishers += listPublishers.get(listPublishers.size() - 1);
                                    }
                                }

                                curChildMap.put("publisher", publishers);
                            }
                            if (mBooksBuyersAlsoBought.get(j).getContributors().size() > 0) {
                                String contributors = "";
                                ArrayList<Contributor> listContributors = mBooksBuyersAlsoBought.get(j).getContributors();
                                if (listContributors != null && listContributors.size() > 0) {
                                    for (int k = 0; k < listContributors.size() - 1; k++) {
                                        contributors += listContributors.get(k).getFirstName() + " " + listContributors.get(k).getLastName() + ", ";
                                    }
                                    if (listContributors.get(listContributors.size() - 1) != null) {
                                        contributors += listContributors.get(listContributors.size() - 1).getFirstName() + " "
                                                + listContributors.get(listContributors.size() - 1).getLastName();
                                    }
                                }
                                curChildMap.put("contributor", contributors);
                            }
                            curChildMap.put("imageurl", NumilogUtils.getUrlImageWithCorrectSize(this,mBooksBuyersAlsoBought.get(j).getImage_url()));
                            curChildMap.put("bookid", String.valueOf(mBooksBuyersAlsoBought.get(j).getId_book_product()));
                            curChildMap.put("publishing_date", String.valueOf(mBooksBuyersAlsoBought.get(j).getPubDate()));

                            if (mBooksBuyersAlsoBought.get(j).getPrice().equals("0,00")) {
                                curChildMap.put("price", getString(R.string.free));
                            } else {
                                if ((mBooksBuyersAlsoBought.get(j).getDevise().equals("EUR"))) {

                                    curChildMap.put("price",mBooksBuyersAlsoBought.get(j).getPrice() + " " + getString(R.string.euro));
                                } else if ((mBooksBuyersAlsoBought.get(j).getDevise().equals("USD"))) {
                                    curChildMap.put("price", getString(R.string.dollar) + " " + mBooksBuyersAlsoBought.get(j).getPrice());
                                } else {
                                    curChildMap.put("price", mBooksBuyersAlsoBought.get(j).getPrice() + " " + mBooksBuyersAlsoBought.get(j).getDevise());
                                }
                            }

                        }
                        expandableTheme.add(children);
                    }

                    break;
                case 2:
                    if (mListOtherBookProduct != null && mListOtherBookProduct.size() > 0) {
                        mListInitialLength++;
                        ((List<Map<String, String>>) categorie).add(curGroupMap);
                        curGroupMap.put(NAME_CAT, cat[i]);
                        for (int j = 0; j < mListOtherBookProduct.size(); j++) {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            children.add(curChildMap);
                            curChildMap.put("title", mListOtherBookProduct.get(j).getTitle());
                            if (mListOtherBookProduct.get(j).getPublishers().size() > 0) {
                                String publishers = "";
                                ArrayList<String> listPublishers = mListOtherBookProduct.get(j).getPublishers();
                                if (listPublishers != null && listPublishers.size() > 0) {
                                    for (int k = 0; k < listPublishers.size() - 1; k++) {
                                        publishers += listPublishers.get(k) + ", ";
                                    }
                                    if (listPublishers.get(listPublishers.size() - 1) != null) {
                                        publishers += listPublishers.get(listPublishers.size() - 1);
                                    }
                                }

                                curChildMap.put("publisher", publishers);
                            }

                            if (mListOtherBookProduct.get(j).getContributors().size() > 0) {
                                String contributors = "";
                                ArrayList<Contributor> listContributors = mListOtherBookProduct.get(j).getContributors();
                                if (listContributors != null && listContributors.size() > 0) {
                                    for (int k = 0; k < listContributors.size() - 1; k++) {
                                        contributors += listContributors.get(k).getFirstName() + " " + listContributors.get(k).getLastName() + ", ";
                                    }
                                    if (listContributors.get(listContributors.size() - 1) != null) {
                                        contributors += listContributors.get(listContributors.size() - 1).getFirstName() + " "
                                                + listContributors.get(listContributors.size() - 1).getLastName();
                                    }
                                }
                                curChildMap.put("contributor", contributors);
                            }

                            curChildMap.put("imageurl", NumilogUtils.getUrlImageWithCorrectSize(this,mListOtherBookProduct.get(j).getImage_url()));
                            curChildMap.put("bookid", String.valueOf(mListOtherBookProduct.get(j).getId_book_product()));
                            curChildMap.put("publishing_date", String.valueOf(mListOtherBookProduct.get(j).getPubDate()));

                            if (mListOtherBookProduct.get(j).getPrice().equals("0,00")) {
                                curChildMap.put("price", getString(R.string.free));
                            } else {
                                if ((mListOtherBookProduct.get(j).getDevise().equals("EUR"))) {
                                    curChildMap.put("price", mListOtherBookProduct.get(j).getPrice() + " " + getString(R.string.euro));
                                } else if ((mListOtherBookProduct.get(j).getDevise().equalsIgnoreCase("USD"))) {
                                    curChildMap.put("price", getString(R.string.dollar) + " " + mListOtherBookProduct.get(j).getPrice());
                                } else {
                                    curChildMap.put("price", mListOtherBookProduct.get(j).getPrice() + " " + mListOtherBookProduct.get(j).getDevise());
                                }
                            }

                        }
                        expandableTheme.add(children);
                    }

                    break;

                default:
                    break;
                }
            }

            // Group maps bind NAME_CAT to android.R.id.text1. Children use the list_item_book
            // layout, whose fields getChildView sets itself from the child maps.
            mAdapter = new MySimpleExpandableListAdapter(this, categorie, R.layout.simple_expandable_list_item_1, new String[] { NAME_CAT },
                    new int[] { android.R.id.text1 }, expandableTheme, R.layout.list_item_book, new String[] { "publishing_date", "title", "publisher", "price", "contributor", "imageurl" },
                    new int[] { R.id.title_book, R.id.editor_book, R.id.price_book, R.id.author_book });

            // Collapsed height is the base height times the group count, e.g. 3 groups at 48
            // pixels give 144.
            mExpandableList.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sBaseElementHeight * mListInitialLength));
            mExpandableList.setAdapter(mAdapter);
            // Positions the group indicator. Before API 18 an extra margin is subtracted and
            // setIndicatorBounds gets the margin and twice the margin. From API 18,
            // setIndicatorBoundsRelative, added in that level, takes the margin as start and 0 as
            // end.
            int leftMarginIndicator = (int) getResources().getDimension(R.dimen.expandable_list_view_left_margin_indicator);
            if (Build.VERSION.SDK_INT < 18) {
                leftMarginIndicator -= (int) getResources().getDimension(R.dimen.expandable_list_view_left_margin_indicator_under_JELLY_BEAN_MR2);
                mExpandableList.setIndicatorBounds(leftMarginIndicator, leftMarginIndicator * 2);
            } else {
                mExpandableList.setIndicatorBoundsRelative(leftMarginIndicator, 0);
            }
            int numberOfItems = mExpandableList.getCount();
            Log.d(TAG, "numberOfItems = " + numberOfItems);
        }

    }

    /**
     * Builds one MatrixCursor per category with twelve named columns and gives it to a
     * BookSimpleCursorAdapter on the matching grid. It does nothing unless all three grids exist.
     * A grid gets an adapter and a height whenever its list is non-null, so an empty list yields
     * an empty cursor and a height of 0; its header is made visible only for a non-empty list.
     */
    private void fillDataTablet() {

        if (mGridViewSameAuthor != null && mGridViewBoughtAlso != null && mGridViewSameCategory != null) {

            String[] coloumnsNeededBooks = new String[] { "publishing_date", "_id", "bookid",
                    "title", "publisher", "contributor", "imageurl",
                    "price", "currency", "returnable", "loan_id",
                    "expiration" };
            // One value array is reused for all rows, since MatrixCursor.addRow copies the values
            // into the cursor. Columns with no branch below, such as returnable, loan_id and
            // expiration, stay null.
            Object[] values = new Object[coloumnsNeededBooks.length];
            String[] cat = getResources().getStringArray(R.array.categ);

            for (int i = 0; i < cat.length; i++) {

                switch (i) {
                case 0:
                    MatrixCursor cursor = new MatrixCursor(coloumnsNeededBooks);

                    if (mListAuthorBookProduct != null) {
                        if (mListAuthorBookProduct.size() > 0) {
                            mTvSameAuthor.setVisibility(View.VISIBLE);
                            for (int i1 = 0; i1 < mListAuthorBookProduct.size(); i1++) {
                                String price = mListAuthorBookProduct.get(i1).getPrice();

                                // Each column is filled by name, so the branch order does not have
                                // to follow the column order.
                                for (int j = 0, count = coloumnsNeededBooks.length; j < count; j++) {
                                    final String column = coloumnsNeededBooks[j];

                                    if ("bookid".equals(column)) {
                                        values[j] = mListAuthorBookProduct.get(i1).getId_book_product();
                                    } else if ("_id".equals(column)) {
                                        values[j] = mListAuthorBookProduct.get(i1).getId_book_product();
                                    } else if ("title".equals(column)) {
                                        values[j] = mListAuthorBookProduct.get(i1).getTitle();
                                    } else if ("contributor".equals(column)) {
                                        String contributors = "";
                                        ArrayList<Contributor> listContributors = mListAuthorBookProduct.get(i1).getContributors();
                                        if (listContributors != null && listContributors.size() > 0) {
                                            for (int k = 0; k < listContributors.size() - 1; k++) {
                                                contributors += listContributors.get(k).getFirstName() + " " + listContributors.get(k).getLastName() + ", ";
                                            }
                                            if (listContributors.get(listContributors.size() - 1) != null) {
                                                contributors += listContributors.get(listContributors.size() - 1).getFirstName() + " "
                                                        + listContributors.get(listContributors.size() - 1).getLastName();
                                            }
                                        }
                                        values[j] = contributors;
                                    } else if ("publisher".equals(column)) {
                                        String publishers = "";
                                        ArrayList<String> listPublishers = mListAuthorBookProduct.get(i1).getPublishers();
                                        if (listPublishers != null && listPublishers.size() > 0) {
                                            for (int k = 0; k < listPublishers.size() - 1; k++) {
                                                publishers += listPublishers.get(k) + ", ";
                                            }
                                            if (listPublishers.get(listPublishers.size() - 1) != null) {
                                                publishers += listPublishers.get(listPublishers.size() - 1);
                                            }
                                        }
                                        values[j] = publishers;
                                    } else if ("imageurl".equals(column)) {
                                        values[j] = NumilogUtils.getUrlImageWithCorrectSize(this,mListAuthorBookProduct.get(i1).getImage_url());
                                    } else if ("price".equals(column)) {
                                        // Price and currency go in separate columns here: "0,00"
                                        // gives the free text with an empty currency. Other prices
                                        // stay raw, with the euro string, the dollar string or the
                                        // raw code in the currency column.
                                        if (price.equals("0,00")) {
                                            values[j] = getString(R.string.free);
                                        } else {
                                            values[j] = price;
                                        }
                                    } else if ("currency".equals(column)) {
                                        if (price.equals("0,00")) {
                                            values[j] = "";
                                        } else {
                                            if ((mListAuthorBookProduct.get(i1).getDevise().equals("EUR"))) {
                                                values[j] = getString(R.string.euro);
                                            } else if ((mListAuthorBookProduct.get(i1).getDevise().equalsIgnoreCase("USD"))) {
                                                values[j] = getString(R.string.dollar);
                                            } else {
                                                values[j] = mListAuthorBookProduct.get(i1).getDevise();
                                            }
                                        }
                                    } else if ("publishing_date".equals(column)) {
                                        values[j] = mListAuthorBookProduct.get(i1).getPubDate();
                                    }
                                }
                                cursor.addRow(values);
                            }

                        }

                        // This activity is passed as the adapter's listener; its callbacks are the
                        // bookSimpleCursorAdapter methods at the end of the class.
                        BookSimpleCursorAdapter gridAdapter = new BookSimpleCursorAdapter(getApplicationContext(), cursor, this);
                        mGridViewSameAuthor.setAdapter(gridAdapter);
                        // Height follows the book count: 7 books in 3 columns make 3 rows.
                        setHeighOfGrid(mListAuthorBookProduct.size(), mGridViewSameAuthor);
                    }

                    break;
                case 1:

                    cursor = new MatrixCursor(coloumnsNeededBooks);
                    if (mBooksBuyersAlsoBought != null) {
                        if (mBooksBuyersAlsoBought.size() > 0) {
                            mTvBoughtAlso.setVisibility(View.VISIBLE);
                            for (int i1 = 0; i1 < mBooksBuyersAlsoBought.size(); i1++) {
                                String price = mBooksBuyersAlsoBought.get(i1).getPrice();

                                for (int j = 0, count = coloumnsNeededBooks.length; j < count; j++) {
                                    final String column = coloumnsNeededBooks[j];

                                    if ("bookid".equals(column)) {
                                        values[j] = mBooksBuyersAlsoBought.get(i1).getId_book_product();
                                    } else if ("title".equals(column)) {
                                        values[j] = mBooksBuyersAlsoBought.get(i1).getTitle();
                                    } else if ("contributor".equals(column)) {
                                        String contributors = "";
                                        ArrayList<Contributor> listContributors = mBooksBuyersAlsoBought.get(i1).getContributors();
                                        if (listContributors != null && listContributors.size() > 0) {
                                            for (int k = 0; k < listContributors.size() - 1; k++) {
                                                contributors += listContributors.get(k).getFirstName() + " " + listContributors.get(k).getLastName() + ", ";
                                            }
                                            if (listContributors.get(listContributors.size() - 1) != null) {
                                                contributors += listContributors.get(listContributors.size() - 1).getFirstName() + " "
                                                        + listContributors.get(listContributors.size() - 1).getLastName();
                                            }
                                        }
                                        values[j] = contributors;
                                    } else if ("publisher".equals(column)) {
                                        String publishers = "";
                                        ArrayList<String> listPublishers = mBooksBuyersAlsoBought.get(i1).getPublishers();
                                        if (listPublishers != null && listPublishers.size() > 0) {
                                            for (int k = 0; k < listPublishers.size() - 1; k++) {
                                                publishers += listPublishers.get(k) + ", ";
                                            }
                                            if (listPublishers.get(listPublishers.size() - 1) != null) {
                                                publishers += listPublishers.get(listPublishers.size() - 1);
                                            }
                                        }
                                        values[j] = publishers;
                                    } else if ("imageurl".equals(column)) {
                                        values[j] = NumilogUtils.getUrlImageWithCorrectSize(this,mBooksBuyersAlsoBought.get(i1).getImage_url());
                                    } else if ("price".equals(column)) {
                                        if (price.equals("0,00")) {
                                            values[j] = getString(R.string.free);
                                        } else {
                                            values[j] = price;
                                        }
                                    } else if ("currency".equals(column)) {
                                        if (price.equals("0,00")) {
                                            values[j] = "";
                                        } else {
                                            if ((mBooksBuyersAlsoBought.get(i1).getDevise().equals("EUR"))) {
                                                values[j] = getString(R.string.euro);
                                            } else if ((mBooksBuyersAlsoBought.get(i1).getDevise().equalsIgnoreCase("USD"))) {
                                                values[j] = getString(R.string.dollar);
                                            } else {
                                                values[j] = mBooksBuyersAlsoBought.get(i1).getDevise();
                                            }
                                        }
                                    } else if ("publishing_date".equals(column)) {
                                        values[j] = mBooksBuyersAlsoBought.get(i1).getPubDate();
                                    }
                                }
                                cursor.addRow(values);
                            }

                        }
                        BookSimpleCursorAdapter gridAdapter = new BookSimpleCursorAdapter(getApplicationContext(), cursor, this);
                        mGridViewBoughtAlso.setAdapter(gridAdapter);
                        setHeighOfGrid(mBooksBuyersAlsoBought.size(), mGridViewBoughtAlso);
                    }

                    break;

                case 2:

                    cursor = new MatrixCursor(coloumnsNeededBooks);
                    if (mListOtherBookProduct != null) {
                        if (mListOtherBookProduct.size() > 0) {
                            mTvSameCategory.setVisibility(View.VISIBLE);
                            for (int i1 = 0; i1 < mListOtherBookProduct.size(); i1++) {
                                String price = mListOtherBookProduct.get(i1).getPrice();

                                for (int j = 0, count = coloumnsNeededBooks.length; j < count; j++) {
                                    final String column = coloumnsNeededBooks[j];

                                    if ("bookid".equals(column)) {
                                        values[j] = mListOtherBookProduct.get(i1).getId_book_product();
                                    } else if ("title".equals(column)) {
                                        values[j] = mListOtherBookProduct.get(i1).getTitle();
                                    } else if ("contributor".equals(column)) {
                                        String contributors = "";
                                        ArrayList<Contributor> listContributors = mListOtherBookProduct.get(i1).getContributors();
                                        if (listContributors != null && listContributors.size() > 0) {
                                            for (int k = 0; k < listContributors.size() - 1; k++) {
                                                contributors += listContributors.get(k).getFirstName() + " " + listContributors.get(k).getLastName() + ", ";
                                            }
                                            if (listContributors.get(listContributors.size() - 1) != null) {
                                                contributors += listContributors.get(listContributors.size() - 1).getFirstName() + " "
                                                        + listContributors.get(listContributors.size() - 1).getLastName();
                                            }
                                        }
                                        values[j] = contributors;
                                    } else if ("publisher".equals(column)) {
                                        String publishers = "";
                                        ArrayList<String> listPublishers = mListOtherBookProduct.get(i1).getPublishers();
                                        if (listPublishers != null && listPublishers.size() > 0) {
                                            for (int k = 0; k < listPublishers.size() - 1; k++) {
                                                publishers += listPublishers.get(k) + ", ";
                                            }
                                            if (listPublishers.get(listPublishers.size() - 1) != null) {
                                                publishers += listPublishers.get(listPublishers.size() - 1);
                                            }
                                        }
                                        values[j] = publishers;
                                    } else if ("imageurl".equals(column)) {
                                        values[j] = NumilogUtils.getUrlImageWithCorrectSize(this,mListOtherBookProduct.get(i1).getImage_url());
                                    } else if ("price".equals(column)) {
                                        if (price.equals("0,00")) {
                                            values[j] = getString(R.string.free);
                                        } else {
                                            values[j] = price;
                                        }
                                    } else if ("currency".equals(column)) {
                                        if (price.equals("0,00")) {
                                            values[j] = "";
                                        } else {
                                            if ((mListOtherBookProduct.get(i1).getDevise().equals("EUR"))) {
                                                values[j] = getString(R.string.euro);
                                            } else if ((mListOtherBookProduct.get(i1).getDevise().equals("USD"))) {
                                                values[j] = getString(R.string.dollar);
                                            } else {
                                                values[j] = mListOtherBookProduct.get(i1).getDevise();
                                            }
                                        }
                                    } else if ("publishing_date".equals(column)) {
                                        values[j] = mListOtherBookProduct.get(i1).getPubDate();
                                    }
                                }
                                cursor.addRow(values);
                            }

                        }

                        BookSimpleCursorAdapter gridAdapter = new BookSimpleCursorAdapter(getApplicationContext(), cursor, this);
                        mGridViewSameCategory.setAdapter(gridAdapter);
                        setHeighOfGrid(mListOtherBookProduct.size(), mGridViewSameCategory);
                    }

                    break;

                default:
                    break;
                }
            }
        }

    }

    /**
     * Sets a grid's height to sElementHeight times the row count, rounding up. Example: 7 books in
     * 3 columns give 7/3 = 2 full rows plus 1 for the remainder, so 3 rows. The grid's layout
     * params must be LinearLayout.LayoutParams, and num_column must not be 0 or the division
     * throws ArithmeticException.
     */
    private void setHeighOfGrid(int size, GridView grid) {
        Log.d(TAG, "start setHeighOfGrid");

        int numColumn = this.getResources().getInteger(R.integer.num_column);
        int rest = size % numColumn;
        if(rest > 0)
            rest = 1;
        int count = size / numColumn + rest;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid.getLayoutParams();
        Log.d(TAG, "sElementHeight * count =" + sElementHeight + "*" + count);

        params.height = sElementHeight * count;
        grid.setLayoutParams(params);
    }

    /**
     * Joins the contributors of the book at index i as "First Last" with ", ", e.g. "A B, C D".
     * With no contributors, the final get(size - 1) throws IndexOutOfBoundsException.
     */
    private String addListOfContributors(ArrayList<BookProduct> list, int i) {

        String contributors = "";
        ArrayList<Contributor> listContributors = list.get(i).getContributors();
        for (int k = 0; k < listContributors.size() - 1; k++) {
            contributors += listContributors.get(k).getFirstName() + " " + listContributors.get(k).getLastName() + ", ";
        }
        contributors += listContributors.get(listContributors.size() - 1).getFirstName() + " " + listContributors.get(listContributors.size() - 1).getLastName();
        return contributors;
    }

    /**
     * Returning false lets the list expand or collapse the group itself, which then calls
     * onGroupExpand or onGroupCollapse.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Log.d(TAG, "onGroupClick : groupPosition = " + groupPosition);

        return false;
    }

    /**
     * Keeps a single group open and sizes the list to fit it. The other groups among positions 0
     * to 2 are collapsed first; their onGroupCollapse calls shrink the list, but the height is
     * then reset to the collapsed size and grown by this group's children. Example: 3 groups at 48
     * pixels and 5 children at 100 pixels give 144 + 500 = 644.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        Log.d(TAG, "onGroupExpand : groupPosition = " + groupPosition);
        for (int i = 0; i < 3; i++) {
            if (i != groupPosition) {
                if (mExpandableList.isGroupExpanded(i)) {
                    mExpandableList.collapseGroup(i);
                }
            }
        }

        mExpandableList.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sBaseElementHeight * mListInitialLength));

        int groupCount = mAdapter.getChildrenCount(groupPosition);
        Log.d(TAG, "groupCount(" + groupPosition + ") = " + groupCount);
        Log.d(TAG, "height = " + mExpandableList.getHeight());
        Log.d(TAG, "sBaseElementHeight*mListInitialLength+ sElementHeight*groupCount" + sBaseElementHeight + "*" + mListInitialLength + "+" + sElementHeight + "*" + groupCount);
        // grow the list so the expanded group's children are visible
        mExpandableList.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sBaseElementHeight * mListInitialLength + sElementHeight * groupCount));

        // Selects the child at index 2 of the expanded group, asking for the group to be expanded.
        mExpandableList.setSelectedChild(groupPosition, 2, true);

        View currentGroup = mExpandableList.getChildAt(groupPosition);
        currentGroup.getBottom();
    }

    /**
     * Adds a group bottom to the content height. The content height is the scroll view's own
     * height when it has no children, otherwise the description view's bottom. Example: a bottom
     * of 900 and a groupBottom of 300 give 1200.
     */
    protected int computeVerticalScrollRange(int groupBottom) {
        int count = mScrollView.getChildCount();
        int contentHeight = count == 0 ? mScrollView.getHeight() : mTvDescription.getBottom();

        return contentHeight + groupBottom;
    }

    /**
     * Shrinks the list by the collapsed group's children from its current measured height, e.g.
     * 644 - 5 x 100 = 144, back to the collapsed size.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        Log.d(TAG, "onGroupCollapse : groupPosition = " + groupPosition);

        int groupCount = mAdapter.getChildrenCount(groupPosition);

        mExpandableList.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mExpandableList.getHeight() - sElementHeight * groupCount));
    }

    /**
     * Opens the tapped related book in a details screen. With FLAG_ACTIVITY_SINGLE_TOP, if this
     * screen is on top the same instance receives the intent in onNewIntent. Under a
     * DiotaTabGroupActivity parent, the parent starts the child activity keyed by the book id.
     * Returning false leaves the click unconsumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        Intent intent = new Intent(this, BookDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        long bookId = getCurrentBookId(groupPosition, childPosition);

        intent.putExtra("book_id", bookId);

        // Get parent TabGroupActivity
        DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();

        // If parent exists then start child activity in it
        if (parentActivity != null) {
            parentActivity.startChildActivity(String.valueOf(bookId), intent);
        } else {
            startActivity(intent);
        }

        return false;
    }

    /**
     * Reads the "bookid" string that fillDataSmartphone stored in the child map and parses it, so
     * "4521" gives 4521.
     */
    public long getCurrentBookId(int groupPosition, int childPosition) {

        ExpandableListAdapter adapter = mExpandableList.getExpandableListAdapter();
        String idBook = (String) ((Map<String, Object>) adapter.getChild(groupPosition, childPosition)).get("bookid");
        return Long.parseLong(idBook);
    }

    /**
     * Keeps a reference to the child maps so getChildView can read titles, prices and covers by
     * group and child position.
     */
    public class MySimpleExpandableListAdapter extends SimpleExpandableListAdapter {
        private Context context;
        private final LayoutInflater mInflater;
        List<? extends List<? extends Map<String, ?>>> mListBook;

        public MySimpleExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo,
                List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo) {
            super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            mListBook = childData;
        }

        /**
         * Calls the base binding first, then fills a ViewHolder itself. With no recycled view, a
         * new row and holder are inflated and the holder is stored as the row's tag. Otherwise the
         * holder is read from the tag of the view the base returned, which is the recycled row.
         * The method returns convertView, so the holder always matches the returned row.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View vue = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_book, parent, false);
                holder.title_book = (TextView) convertView.findViewById(R.id.title_book);
                holder.pubDate = (TextView) convertView.findViewById(R.id.date_parue_book);
                holder.editor_book = (TextView) convertView.findViewById(R.id.editor_book);
                holder.price_book = (TextView) convertView.findViewById(R.id.price_book);
                holder.llPrice = (LinearLayout) convertView.findViewById(R.id.rl_price);
                holder.price_book_exponent = (TextView) convertView.findViewById(R.id.price_book_exponent);
                holder.author_book = (TextView) convertView.findViewById(R.id.author_book);
                holder.image_book = (ImageView) convertView.findViewById(R.id.img_book);
                holder.defaultDrawable = context.getResources().getDrawable(R.drawable.default_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) vue.getTag();
            }

            holder.title_book.setText(mListBook.get(groupPosition).get(childPosition).get("title").toString());
            holder.editor_book.setText((CharSequence) mListBook.get(groupPosition).get(childPosition).get("publisher"));

            // Prices with a comma are split like the details price: "12,99" plus the euro string
            // gives "12," and "99" plus that string. Prices without a comma, such as the free
            // text, stay whole, the price layout loses its background and the exponent is hidden.
            String price = mListBook.get(groupPosition).get(childPosition).get("price").toString();
            if (holder.price_book_exponent != null) {
                int indexExponent = price.indexOf(",");
                if (indexExponent != -1) {
                    String exponent = price.substring(indexExponent + 1, price.length());
                    holder.price_book.setText(price.substring(0, indexExponent + 1));
                    holder.price_book_exponent.setText(exponent);
                    holder.price_book_exponent.setVisibility(View.VISIBLE);
                } else {
                    holder.price_book.setText(price);
                    holder.llPrice.setBackgroundDrawable(null);
                    holder.price_book_exponent.setVisibility(View.GONE);
                }
            } else {
                holder.price_book.setText(price);
            }

            holder.author_book.setText((CharSequence) mListBook.get(groupPosition).get(childPosition).get("contributor"));
            if (holder.pubDate != null) {
                holder.pubDate.setText(mListBook.get(groupPosition).get(childPosition).get("publishing_date").toString());
            }
            // When not busy, the default cover is shown, the real one is downloaded if an id can
            // be read from its URL, and the tag is cleared. When busy, only the default cover is
            // set and the image view is tagged with this adapter.
            if (!mBusy) {
                holder.image_book.setImageDrawable(holder.defaultDrawable);
                String imageID = NumilogUtils.getImageIdFromURL(mListBook.get(groupPosition).get(childPosition).get("imageurl").toString());
                if (imageID != null) {
                    imageDownloader.download(imageID, mListBook.get(groupPosition).get(childPosition).get("imageurl").toString(), holder.image_book, true);
                }
                holder.image_book.setTag(null);
            } else {

                try {
                    holder.image_book.setImageDrawable(holder.defaultDrawable);

                    holder.image_book.setTag(this);
                } catch (OutOfMemoryError e) {
                    Log.d(TAG, e.toString());
                }

            }

            return convertView;

        }

    }

    /**
     * Row views cached by getChildView and stored as the row's tag, so a recycled row skips its
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView author_book;
        TextView title_book;
        TextView price_book;
        TextView editor_book;
        LinearLayout llPrice;
        TextView price_book_exponent;
        TextView pubDate;
        ImageView image_book;
        int editorIndex;
        int imageIndex;
        int priceIndex;
        int authorIndex;
        int currencyIndex;
        int titleIndex;
        int indexDateParution;
        Drawable defaultDrawable;

    }

    /**
     * Closes this screen after launchLibrary(true), since the book could not be loaded.
     */
    @Override
    public void onNoResponseViewClick() {
        // Launch my library

        launchLibrary(true);
        finish();
    }

    /**
     * Dismissing the no-response message also closes the screen, as there is no book to show.
     */
    @Override
    public void cancelDialogNoResponse() {
        finish();
    }

    /**
     * Grid items are MatrixCursor rows; their "bookid" column gives the book to open.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Cursor cursor = (Cursor) arg0.getItemAtPosition(arg2);
        long id = cursor.getLong(cursor.getColumnIndex("bookid"));
        launchBookDetail(id);
    }

    /**
     * Same routing as onChildClick: through the tab group parent, keyed by the book id, when there
     * is one; otherwise a SINGLE_TOP start that may arrive in onNewIntent.
     */
    private void launchBookDetail(long id) {
        Intent intent = new Intent(this, BookDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("book_id", id);

        // Get parent TabGroupActivity
        DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();

        // If parent exists then start child activity in it
        if (parentActivity != null) {
            parentActivity.startChildActivity(String.valueOf(id), intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Observer to get notified when an excerpt is downloaded
     */
    private class ExcereptDownloadContentObserver extends ContentObserver {
        /**
         * Instantiates a new excerpt download content observer.
         */
        public ExcereptDownloadContentObserver() {
            // The Handler binds to the thread building the observer, here the UI thread running
            // the dialog click, so onChange runs there and may update views.
            super(new Handler());

        }

        /**
         * Reads the status of the first download row for mBookId, or -1 when there is none.
         * Success opens the excerpt in a reader chosen by the excerpt URL's extension. Errors
         * re-enable the button, and pending, paused or running downloads disable it. Other
         * statuses change nothing.
         */
        @Override
        public void onChange(boolean selfChange) {
            int status = -1;

            Cursor c = DownloadProvider.fetchBook(getContext(), mBookId);

            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    status = c.getInt(c.getColumnIndex("status"));
                }
                c.close();
            }

            if (status == Downloads.STATUS_SUCCESS) {
                // Sets the same "MEDIA_UNMOUNTED" flag as the excerpt button does, before the
                // reader opens.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.i(LOG_TAG, "SDCard is mounted");
                    SharedPreferences settings = getSharedPreferences("book_details", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("MEDIA_UNMOUNTED", false);
                    editor.commit();
                }

                mBtnExcerept.setEnabled(true);

                Intent intent;
                // A URL ending in ".pdf" opens AdobeReaderTileActivity and one ending in ".epub"
                // opens AdobeReaderActivityNewCache; any other ending is logged and nothing opens.
                if (mBookDetails != null && mBookDetails.getExcerpt_url() != null && mBookDetails.getExcerpt_url().endsWith(".pdf")) {
                    intent = new Intent(BookDetailsActivity.this, AdobeReaderTileActivity.class);
                } else if (mBookDetails != null && mBookDetails.getExcerpt_url() != null && mBookDetails.getExcerpt_url().endsWith(".epub")) {
                    intent = new Intent(BookDetailsActivity.this, AdobeReaderActivityNewCache.class);
                } else {
                    Log.e(LOG_TAG, "bad excerpt url");
                    return;
                }

                intent.putExtra("book_id", mBookId);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);

            } else if (Downloads.isStatusError(status)) {
                mBtnExcerept.setEnabled(true);

            } else if (status == Downloads.STATUS_PENDING || status == Downloads.STATUS_RUNNING_PAUSED) {
                mBtnExcerept.setEnabled(false);

            } else if (status == Downloads.STATUS_RUNNING) {
                mBtnExcerept.setEnabled(false);

            }

        }

    }

    /**
     * Observer to get notified when a book is downloaded
     */
    private class BookDownloadContentObserver extends ContentObserver {
        /**
         * Instantiates a new book download content observer.
         */
        public BookDownloadContentObserver() {
            // Built on the UI thread in startDownload or the free-book dialog, so its Handler
            // delivers onChange there.
            super(new Handler());

        }

        /**
         * Watches the whole Downloads URI, so a change to any row triggers it. The row for mBookId
         * is queried, and the bookid check skips the update when no row was found (bookId stays
         * -1). Success sets the open label, so the next tap goes to the reader. An error restores
         * the download or buy label according to mFreeBook. Pending, paused and running show the
         * wait label with the button disabled.
         */
        @Override
        public void onChange(boolean selfChange) {
            int status = -1;
            int bookId = -1;

            Cursor c = DownloadProvider.fetchBook(getContext(), mBookId);

            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    status = c.getInt(c.getColumnIndex("status"));
                    bookId = c.getInt(c.getColumnIndex("bookid"));
                }
                c.close();
            }

            if (bookId == mBookId) {
                Log.i(LOG_TAG, "mBookPrice = " + mBookPrice);
                if (status == Downloads.STATUS_SUCCESS) {
                    Log.i(LOG_TAG, "status = Downloads.STATUS_SUCCESS");
                    mButtonPrice.setEnabled(true);
                    // Label changes are posted to the button so they run on its UI thread after
                    // the current message.
                    mButtonPrice.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mButtonPriceExponent != null) {
                                mButtonPriceExponent.setText("");
                                mButtonPriceExponent.setVisibility(View.GONE);
                            }
                            mButtonPrice.setText(R.string.open);
                            mButtonPrice.invalidate();

                        }
                    });

                } else if (Downloads.isStatusError(status)) {
                    Log.i(LOG_TAG, "status = isStatusError");
                    mButtonPrice.setEnabled(true);

                    mButtonPrice.post(new Runnable() {

                        @Override
                        public void run() {
                            Log.i(LOG_TAG, "mFreeBook = " + mFreeBook);

                            if (!mFreeBook) {
                                mButtonPrice.setText(R.string.buy);

                            } else {
                                mButtonPrice.setText(R.string.download_book);

                            }
                            mButtonPrice.invalidate();
                        }
                    });

                } else if (status == Downloads.STATUS_PENDING || status == Downloads.STATUS_RUNNING_PAUSED) {
                    if (status == Downloads.STATUS_PENDING) {
                        Log.i(LOG_TAG, "status = Downloads.STATUS_PENDING");
                    } else {
                        Log.i(LOG_TAG, "status = Downloads.STATUS_RUNNING_PAUSED");
                    }

                    mButtonPrice.setEnabled(false);

                    mButtonPrice.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mButtonPriceExponent != null) {
                                mButtonPriceExponent.setText("");
                                mButtonPriceExponent.setVisibility(View.GONE);
                            }
                            mButtonPrice.setText(R.string.wait);
                            mButtonPrice.invalidate();

                        }
                    });

                } else if (status == Downloads.STATUS_RUNNING) {
                    Log.i(LOG_TAG, "status = Downloads.STATUS_RUNNING");

                    mButtonPrice.setEnabled(false);

                    mButtonPrice.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mButtonPriceExponent != null) {
                                mButtonPriceExponent.setText("");
                                mButtonPriceExponent.setVisibility(View.GONE);
                            }
                            mButtonPrice.setText(R.string.wait);
                            mButtonPrice.invalidate();

                        }
                    });

                } else {
                    Log.i(LOG_TAG, "status = UNKNOWN");
                }
            }
        }
    }

    /**
     * Adapter callback for a failed download; the message is shown with the parent as context when
     * there is one.
     */
    @Override
    public void showDownloadErrorDialog(String msg) {
        if (getParent() != null) {
            UrlResponse.showErrorMessage(getParent(), msg);
        } else {
            UrlResponse.showErrorMessage(this, msg);
        }
    }

    /**
     * This screen takes no action on these adapter callbacks.
     */
    @Override
    public void bookSimpleCursorAdapterDisplayed(long bookId) {
        // nothing

    }

    @Override
    public void bookSimpleCursorAdapterDelete(long bookId) {
        // nothing

    }

    @Override
    public void bookSimpleCursorAdapterReturn(String bookReturnableStr, long bookId) {
        // nothing

    }

    @Override
    public void bookSimpleCursorAdapterUpdate(BookSimpleCursorAdapter.ViewHolder holder, long id) {
        // nothing

    }

    /**
     * A tap reported by the grid adapter opens the book's details, as a grid item click does.
     */
    @Override
    public void bookSimpleCursorAdapterLaunchBookDetail(long bookId) {
          launchBookDetail(bookId);
    }

}
