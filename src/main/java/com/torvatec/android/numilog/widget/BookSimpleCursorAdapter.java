/*
 * Binds rows of a book cursor to list items inflated from list_item_book, caching child views and
 * column positions in a ViewHolder kept as each item's tag. newView inflates the layout and
 * resolves column indexes once, and bindView reads the current row to fill the title, author,
 * publisher, date, price, excerpt marker, loan-return controls and cover image. Clicks and per-row
 * events go to an optional BookSimpleCursorAdapterListener through its delete, detail, return,
 * update and displayed callbacks. Remote covers load through the adapter's ImageDownloader, and
 * local file paths and asset names are decoded directly.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.android.library.util.ImageDownloader;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.utils.NumilogUtils;

import java.io.IOException;
import java.io.InputStream;

public class BookSimpleCursorAdapter extends CursorAdapter {

    private static final boolean DEBUG_LOGS_FILE_ENABLED = false;
    private static final String LOG_TAG = BookSimpleCursorAdapter.class.getSimpleName();

    /**
     * Filled once per inflated item in newView and read on every bindView. The fields ending in
     * Index are cursor column positions, which are -1 when getColumnIndex finds no column. They
     * are resolved against the cursor given to newView, so later cursors must keep the same column
     * layout.
     */
    public static class ViewHolder {

        public int currencyIndex;
        public int priceIndex;
        public Drawable defaultDrawable;
        public TextView price_book;
        public TextView price_book_exponent;
        public View bookStatusFailed;
        public View bookStatusDisable;
        public View bookStatusWait;
        public View bookStatusDownloadBack;
        public FrameLayout bookStatusDownload;
        public int isExcereptIndex;
        public LinearLayout llPrice;
        public TextView editor_book;
        public TextView publishingDate;
        public TextView title_book;
        public TextView author_book;
        public TextView textViewIsExcerept;
        public ImageView image_book;
        public ImageView image_shelf;
        public ImageView image_shelf_arr;
        public TextView returnBook;
        public TextView expirationReturnBook;

        public int indexDateParution;
        public int indexId;
        public int titleIndex;
        public int editorIndex;
        public int imageIndex;
        public int authorIndex;
        public int statusIndex;
        public int returnableIndex;
        public int loanIdIndex;
        public int expirationReturnableIndex;

    }

    /**
     * Starts a download of imageSource under the key imageID into imageView, using this adapter's
     * downloader so the cache flag chosen in the constructor applies.
     */
    public void updateImageBook(String imageID, String imageSource, ImageView imageView) {

        imageDownloader.download(imageID, imageSource, imageView);
    }

    /**
     * Calls the static ImageDownloader.cancelTask rather than a method on this adapter's
     * downloader instance.
     */
    public void cancelTask(ImageView imageView) {

        ImageDownloader.cancelTask(imageView);
    }

    /**
     * Receives the calls made from bindView and its click handlers. Every call site checks
     * mListener for null first, so a null listener only disables these callbacks.
     */
    public interface BookSimpleCursorAdapterListener {

        void bookSimpleCursorAdapterDelete(long bookId);

        void bookSimpleCursorAdapterLaunchBookDetail(long bookId);

        /**
         * Called on every bind after text, price and image are set and before the shelf images are
         * shown, so an implementation can still adjust the holder's views.
         */
        void bookSimpleCursorAdapterUpdate(ViewHolder viewHolder, long bookId);

        void bookSimpleCursorAdapterDisplayed(long bookId);

        void bookSimpleCursorAdapterReturn(String loanID, long bookId);

    }

    private BookSimpleCursorAdapterListener mListener;
    private final LayoutInflater mInflater;
    private ImageDownloader imageDownloader;

    /**
     * Creates the downloader with its flag false; the four-argument constructor passes that flag
     * through as sqliteCache.
     */
    public BookSimpleCursorAdapter(Context context, Cursor cursor, BookSimpleCursorAdapterListener bookSimpleCursorAdapterListener) {
        super(context, cursor);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = new ImageDownloader(context, false);
        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
        mListener = bookSimpleCursorAdapterListener;
    }

    public BookSimpleCursorAdapter(Context context, Cursor cursor, BookSimpleCursorAdapterListener bookSimpleCursorAdapterListener, boolean sqliteCache) {
        super(context, cursor);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = new ImageDownloader(context, sqliteCache);
        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
        mListener = bookSimpleCursorAdapterListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        final ViewHolder viewHolder = new ViewHolder();

        // Inflates with attachToRoot false because the list adds the view to parent itself.
        final View view = mInflater.inflate(R.layout.list_item_book, parent, false);

        viewHolder.title_book = (TextView) view.findViewById(R.id.title_book);
        viewHolder.editor_book = (TextView) view.findViewById(R.id.editor_book);
        viewHolder.publishingDate = (TextView) view.findViewById(R.id.date_parue_book);
        viewHolder.price_book = (TextView) view.findViewById(R.id.price_book);
        viewHolder.price_book_exponent = (TextView) view.findViewById(R.id.price_book_exponent);
        viewHolder.author_book = (TextView) view.findViewById(R.id.author_book);
        viewHolder.image_book = (ImageView) view.findViewById(R.id.img_book);
        viewHolder.textViewIsExcerept = (TextView) view.findViewById(R.id.excerept_book);
        viewHolder.bookStatusDisable = view.findViewById(R.id.status_book_disable);
        viewHolder.bookStatusFailed = view.findViewById(R.id.status_book_failed);
        viewHolder.bookStatusWait = view.findViewById(R.id.status_book_wait);
        viewHolder.llPrice = (LinearLayout) view.findViewById(R.id.rl_price);
        viewHolder.bookStatusDownload = (FrameLayout) view.findViewById(R.id.status_book_download);
        viewHolder.bookStatusDownloadBack = view.findViewById(R.id.status_book_download_background);

        // Loaded for each inflated item and used as the cover placeholder, and as the fallback
        // when no image can be loaded.
        viewHolder.defaultDrawable = context.getResources().getDrawable(R.drawable.default_icon);

        viewHolder.image_shelf = (ImageView) view.findViewById(R.id.iv_shelf);
        viewHolder.image_shelf_arr = (ImageView) view.findViewById(R.id.iv_shelf_arr);

        viewHolder.returnBook = (TextView) view.findViewById(R.id.return_book);
        viewHolder.expirationReturnBook = (TextView) view.findViewById(R.id.expiration_return_book);

        // Whether the cursor has a price column decides the price button's role. A tag of 0 marks
        // a detail button. A tag holding the liste_delete drawable id makes the click handler in
        // bindView call delete instead, so the tag and the background must stay in step.
        try {

            viewHolder.priceIndex = cursor.getColumnIndexOrThrow("price");
            viewHolder.price_book.setTag(0);

        } catch (IllegalArgumentException e) {

            // No price column: the price button becomes a delete button
            int backgroundId = R.drawable.liste_delete;

            viewHolder.price_book.setTag(backgroundId);
            viewHolder.price_book.setText("");
            viewHolder.price_book.setBackgroundResource(R.drawable.liste_delete);

        }

        // getColumnIndex returns -1 instead of throwing when a column is absent. bindView checks
        // for -1 only on the currency and excerpt indexes.
        try {
            viewHolder.indexId = cursor.getColumnIndex("bookid");
            viewHolder.titleIndex = cursor.getColumnIndex("title");
            viewHolder.editorIndex = cursor.getColumnIndex("publisher");
            viewHolder.imageIndex = cursor.getColumnIndex("imageurl");
            viewHolder.currencyIndex = cursor.getColumnIndex("currency");
            viewHolder.authorIndex = cursor.getColumnIndex("contributor");
            viewHolder.isExcereptIndex = cursor.getColumnIndex("bookisexcerept");
            viewHolder.statusIndex = cursor.getColumnIndex("status");
            viewHolder.indexDateParution = cursor.getColumnIndex("publishing_date");
            viewHolder.returnableIndex = cursor.getColumnIndex("returnable");
            viewHolder.loanIdIndex = cursor.getColumnIndex("loan_id");
            viewHolder.expirationReturnableIndex = cursor.getColumnIndex("expiration");
        } catch (IllegalArgumentException e) {

        }
        // bindView gets the holder back through this tag, so the item view's tag must not be used
        // for anything else.
        view.setTag(viewHolder);

        return view;
    }

    /**
     * Runs for each displayed row, often on a recycled item, so it sets the excerpt, return and
     * exponent views both visible and gone depending on the row, to clear state left by the row
     * the view showed before.
     */
    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        final long bookId = cursor.getLong(holder.indexId);
        String price = cursor.getString(holder.priceIndex);
        String title = cursor.getString(holder.titleIndex);
        String author = cursor.getString(holder.authorIndex);
        String editor = cursor.getString(holder.editorIndex);
        final String imageUrl = cursor.getString(holder.imageIndex);
        final int isReturnable = cursor.getInt(holder.returnableIndex);
        final String loanId = cursor.getString(holder.loanIdIndex);
        final String expirationDate = cursor.getString(holder.expirationReturnableIndex);

        Log.e(LOG_TAG, "bookId, isReturnable, loanId : " + bookId + ", " + isReturnable + ", " + loanId);

        String currency = null;

        // A missing currency column leaves currency null, and the row is then handled as having no
        // price.
        if (holder.currencyIndex != -1) {
            currency = cursor.getString(holder.currencyIndex);
        }
        int isExerept = 0;

        if (holder.isExcereptIndex != -1) {

            isExerept = cursor.getInt(holder.isExcereptIndex);
        }

        // Exerept book
        if (isExerept == Downloads.EXCEREPT_IS_EXCEREPT) {

            holder.textViewIsExcerept.setVisibility(View.VISIBLE);

        } else {

            holder.textViewIsExcerept.setVisibility(View.GONE);
        }

        // Only a returnable value of exactly 1 shows the return controls. The expiry text is the
        // remaining_time string followed by whatever NumilogUtils.getTimeRemaining derives from
        // the expiration column.
        if (isReturnable == 1) {
            holder.returnBook.setVisibility(View.VISIBLE);
            holder.expirationReturnBook.setVisibility(View.VISIBLE);
            holder.expirationReturnBook.setText(context.getString(R.string.remaining_time) + NumilogUtils.getTimeRemaining(expirationDate, context));
            // The loan id is kept on the view so the click handler reads the loan of the row most
            // recently bound there. A null or empty id only logs.
            holder.returnBook.setTag(loanId);
            holder.returnBook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String loanId = (String) holder.returnBook.getTag();

                    if (mListener != null && loanId != null && !loanId.equals("")) {

                        mListener.bookSimpleCursorAdapterReturn((String) holder.returnBook.getTag(), bookId);
                    } else {

                        Log.d(LOG_TAG, "loanId is null");

                    }

                }
            });
        } else {
            holder.returnBook.setVisibility(View.GONE);
            holder.expirationReturnBook.setVisibility(View.GONE);
        }

        // Chooses the action from the tag set in newView. A tag equal to the liste_delete id
        // deletes the book, and any other tag, including 0, opens the book's detail.
        holder.price_book.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Object tag = holder.price_book.getTag();
                int backgroundId = R.drawable.liste_delete;

                if (tag != null && (Integer) tag == backgroundId) {

                    if (mListener != null) {

                        mListener.bookSimpleCursorAdapterDelete(bookId);

                    }

                } else {

                    if (mListener != null) {

                        mListener.bookSimpleCursorAdapterLaunchBookDetail(bookId);

                    }

                }
            }
        });

        // A null title is replaced with an empty string before it reaches Html.fromHtml. The title
        // is parsed as HTML, so markup and entities in it are rendered.
        if (title == null) {
            title = "";
            Log.e(LOG_TAG, "title is null");

        }
        holder.title_book.setText(Html.fromHtml(title));

        holder.author_book.setText(author);

        holder.editor_book.setText(editor);
        // When the layout has an exponent view, a price with a comma is split around it. For
        // example, "4,99" with "€" shows "4," in price_book and "99€" in the exponent. Without a
        // comma, or without the exponent view, a currency matching the dollar string (ignoring
        // case) goes first, as in currency + " 5"; any other currency goes last, as in "12 EUR".
        if (price != null && currency != null) {
            if (holder.price_book_exponent != null) {
                int indexExponent = price.indexOf(",");
                if (indexExponent != -1) {
                    String exponent = price.substring(indexExponent + 1, price.length());
                    holder.price_book.setText(price.substring(0, indexExponent + 1));
                    holder.price_book_exponent.setText(exponent + currency);
                    holder.price_book_exponent.setVisibility(View.VISIBLE);
                } else {
                    if (currency.equalsIgnoreCase(context.getString(R.string.dollar))) {
                        holder.price_book.setText(currency + " " + price);
                    } else {
                        holder.price_book.setText(price + " " + currency);
                    }
                    holder.price_book_exponent.setVisibility(View.GONE);
                }
            } else {
                if (currency.equalsIgnoreCase(context.getString(R.string.dollar))) {
                    holder.price_book.setText(currency + " " + price);
                } else {
                    holder.price_book.setText(price + " " + currency);
                }
            }
        } else {
            // With no price or no currency the price text is cleared. In layouts that have the
            // exponent view, the exponent is hidden and the llPrice background is removed.
            holder.price_book.setText("");
            if (holder.price_book_exponent != null) {
                holder.price_book_exponent.setVisibility(View.GONE);
                holder.llPrice.setBackgroundDrawable(null);
            }
        }

        // Only some layouts contain the date view, hence the null check.
        if (holder.publishingDate != null) {
            holder.publishingDate.setText(cursor.getString(holder.indexDateParution));
        }

        // The image view's tag holds the id of the cover last requested for it. A non-null id
        // means a remote image handled by the downloader.
        String imageID = NumilogUtils.getImageIdFromURL(imageUrl);

        if (imageID != null) {

            String previousImageID = (String) holder.image_book.getTag();
            // When a recycled view switches from image A to image B, the pending download for A is
            // cancelled and B is requested. When the tag already equals imageID, nothing is
            // reloaded.
            if (previousImageID != null && previousImageID.compareTo(imageID) != 0) {

                ImageDownloader.cancelTask(holder.image_book);
                previousImageID = null;
            }

            if (previousImageID == null) {

                // The placeholder goes in the background, so it stays behind the downloaded image.
                holder.image_book.setBackgroundDrawable(holder.defaultDrawable);

                holder.image_book.setTag(imageID);
                imageDownloader.download(imageID, imageUrl, holder.image_book, true);

            }

        } else if (imageUrl != null) {
            // Without an image id, a URL containing the book directory is decoded as a file path,
            // and any other URL is opened as an asset name.
            try {

                if (imageUrl.contains(NumilogUtils.getBookDirectory(context))) {
                    Drawable d = Drawable.createFromPath(imageUrl);
                    holder.image_book.setImageDrawable(d);
                } else {
                    InputStream ims = context.getAssets().open(imageUrl);
                    Drawable d = Drawable.createFromStream(ims, null);
                    holder.image_book.setImageDrawable(d);
                    // Close the stream
                    ims.close();
                }
            } catch (IOException ex) {
                // On a read failure the placeholder is shown and the title is stored as the tag. A
                // later bind with a remote id then sees a different tag and starts a fresh
                // download.
                Log.d("TAG", ex.toString());
                try {
                    holder.image_book.setImageDrawable(holder.defaultDrawable);
                    holder.image_book.setTag(title);
                } catch (OutOfMemoryError e) {
                    Log.d("TAG", e.toString());
                }
            }

        } else {
            try {
                holder.image_book.setImageDrawable(holder.defaultDrawable);
                holder.image_book.setTag(title);
            } catch (OutOfMemoryError e) {
                Log.d("TAG", e.toString());
            }

        }

        // The update callback always fires before the displayed callback on each bind.
        if (mListener != null) {

            mListener.bookSimpleCursorAdapterUpdate(holder, bookId);
        }

        if (mListener != null) {
            mListener.bookSimpleCursorAdapterDisplayed(bookId);
        }

        // The shelf images are made visible only for rows without a price or currency, and nothing
        // here hides them again.
        if (holder.image_shelf != null) {

            if (price == null || currency == null) {

                holder.image_shelf.setVisibility(View.VISIBLE);

                holder.image_shelf_arr.setVisibility(View.VISIBLE);
            }
        }

    }
}
