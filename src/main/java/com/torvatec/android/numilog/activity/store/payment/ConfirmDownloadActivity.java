/*
 * Shows a password-confirmation dialog for buying or downloading a book described by the launching
 * Intent, and on OK starts a DownloadFileTask with the user's ebsid, the book id and the password.
 * Subscribed users start the task with no parameters; other users pass the card details from the
 * Intent as the task's four execute parameters. The task reports back through onStartRequest,
 * which shows a waiting dialog, and onStopRequest, which closes it and handles the
 * PaymentAuthorization. On success it sends two analytics hits, inserts a row into the Downloads
 * content provider, fetches a small cover image and finishes. A null result is handed to
 * UrlResponse, whose three callbacks set the activity result and finish.
 */
package com.torvatec.android.numilog.activity.store.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.app.DiotaAlertDialog;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.library.util.ImageDownloader;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.models.PaymentAuthorization;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.tasks.DownloadFileTask;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.util.concurrent.RejectedExecutionException;

/**
 * Acts as its own DownloadFileTask listener and UrlResponse no-response listener, so the task and
 * the no-response view call back into the methods below.
 */
public class ConfirmDownloadActivity extends A4SOrientationFixedActivity implements DownloadFileTask.DownloadFileTaskListener, UrlResponse.NoResponseViewListener {

    private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

    private static final int PROGRESSDIALOG_KEY_2 = 1;

    private static final String LOG_TAG = ConfirmDownloadActivity.class.getSimpleName();

    private DiotaAlertDialog mAlert;

    /**
     * Keeps the latest request so onPause can cancel it if it is still running.
     */
    private AsyncTask<String, String, PaymentAuthorization> mTask;

    /**
     * Password field inside the dialog layout. It is null until onCreate looks it up after show(),
     * and both the OK listener and onPause read it.
     */
    private TextView mEditTextPassword;

    /**
     * Book title.
     */
    private String mTitle;

    private int mAdobeIdNeeded;

    private String mPublisher;

    private String mImageUrl;

    private int mId;

    private int mBookMode;

    private String mContributors;

    private String mPrice;

    /**
     * Selects how the task is executed. It defaults to true when the launching Intent has no
     * user_subscribed extra.
     */
    private boolean mSubscribedMode;

    private String mCardNumber;

    private String mCardDateVal;

    private String mCardCvv;

    private String mCardOwner;

    /**
     * User identifier from NumilogUtils. It is sent with the request and also stored in the
     * download row.
     */
    private String ebsid;

    PowerManager.WakeLock wakeLock = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        // Get layout and inflate it
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.confirm_download, null);

        // Create an overriden AlertDialog
        mAlert = new DiotaAlertDialog(this);
        // Not cancelable, so the back key does not close it and only the two buttons act.
        mAlert.setCancelable(false);
        mAlert.setView(view);

        // Ok button click listener
        mAlert.setButton(DialogInterface.BUTTON1, getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the input is checked, whatever the outcome.
                    imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);

                    // Check that a password was entered
                    if ((mEditTextPassword.getText().length() > 0)) {

                        if (Helpers.isNetworkAvailable(ConfirmDownloadActivity.this)) {
                            if (mSubscribedMode) { //subscribed user
                                try {
                                    // execute() is called with no parameters because everything
                                    // the task needs was given to its constructor.
                                    mTask = new DownloadFileTask(ConfirmDownloadActivity.this, ebsid, mId, mEditTextPassword.getText().toString()).execute();
                                }
                                catch (RejectedExecutionException e) {
                                    // If the executor refuses the task, the failure is only logged
                                    // and mTask keeps its previous value, because execute threw
                                    // before the assignment.
                                    Log.e("TAG", "task exceed limit");
                                }

                            } else { //not subscribed user, pay with credit card info
                                // The card fields go in as execute parameters in the order number,
                                // expiry date, CVV, owner. Each is null if its extra was missing
                                // from the Intent.
                                mTask = new DownloadFileTask(ConfirmDownloadActivity.this, ebsid, mId, mEditTextPassword.getText().toString())
                                    .execute(mCardNumber, mCardDateVal, mCardCvv, mCardOwner);
                            }
                        } else {
                            Toast.makeText(ConfirmDownloadActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ConfirmDownloadActivity.this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        // Cancel button click listener
        mAlert.setButton(DialogInterface.BUTTON2, getString(android.R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    // Finishing without setResult leaves the activity's default RESULT_CANCELED
                    // for the caller.
                    finish();
                }
            });

        mAlert.show();

        // Looked up only after show(), when the dialog's content view is in place.
        mEditTextPassword = (EditText)mAlert.findViewById(R.id.et_password);

        // Get book and user details
        Intent i = getIntent();
        mTitle = i.getStringExtra("book_title");
        mAdobeIdNeeded = i.getIntExtra("adobeid_needed", 0);
        mPublisher = i.getStringExtra("book_publishers");
        mImageUrl = i.getStringExtra("book_image_url");
        mPrice = i.getStringExtra("book_price");
        // The defaults apply when an extra is absent: book_mode 1, book_id -1, adobeid_needed 0.
        // String extras become null.
        mBookMode = i.getIntExtra("book_mode", 1);
        mContributors = i.getStringExtra("book_contributors");
        mId = i.getIntExtra("book_id", -1);
        mSubscribedMode = i.getBooleanExtra("user_subscribed", true);
        mCardNumber = i.getStringExtra("user_card_number");
        mCardDateVal = i.getStringExtra("user_card_date_val");
        mCardCvv = i.getStringExtra("user_card_cvv");
        mCardOwner = i.getStringExtra("user_card_owner");

        ebsid = NumilogUtils.getUserEbsid(this);

        return;
    }

    @Override
    protected void onResume() {

        super.onResume();

        return;
    }

    @Override
    protected void onPause() {

        // Only a task in the RUNNING state is cancelled. cancel(true) may interrupt its background
        // thread, and clearing the field stops a later pause from checking it again.
        if ((mTask != null) && (mTask.getStatus() == AsyncTask.Status.RUNNING)) {
            mTask.cancel(true);
            mTask = null;
        }
        
        super.onPause();

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs mEditTextPassword to have been set in onCreate.
        imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);

        return;
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
            // The activity builds this managed dialog once for its id and reuses it on later
            // showDialog calls. It is not cancelable, so it stays until onStopRequest dismisses
            // it.
            case PROGRESSDIALOG_KEY_2:
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.validate_param_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_CustomValidateParamsDialog));
                TextView tv_title = (TextView) layout.findViewById(R.id.text);
                tv_title.setText(R.string.validate_parameters);

                builder.setView(layout);

                dialog = builder.create();
                dialog.setCancelable(false);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    public void onStartRequest() {

        // Listener callback at the start of the request. It shows the waiting dialog built in
        // onCreateDialog.
        showDialog(PROGRESSDIALOG_KEY_2);

        return;
    }

    public void onStopRequest(PaymentAuthorization result) {

        try {
            // dismissDialog throws IllegalArgumentException when no dialog was ever shown for this
            // id, and that case is ignored here.
            dismissDialog(PROGRESSDIALOG_KEY_2);
        } catch (IllegalArgumentException e) {
            // Dialog was not shown
        }

        if (result != null) { //check for no response object

            // Both OK and SENDMAIL_ERROR count as success. Any other code shows the result's own
            // error message, with this activity as the no-response listener.
            if (!(result.getCode().equals("OK") || result.getCode().equals("SENDMAIL_ERROR"))) {

                result.showErrorMessage(this, this);

            } else {

                // Stays 0.0 when mPrice is null or cannot be parsed. The currency strings and
                // spaces are removed and commas become dots, so "1 234,50" turns into "1234.50"
                // and then 1234.5.
                Double priceNumber = 0.0;
    
                //Google Analytics Ecommerce
                try {
                    if (mPrice != null)
                        priceNumber = Double.valueOf(mPrice.replace(getString(R.string.euro), "").replace(getString(R.string.dollar), "").replace(",", ".").replace(" ", ""));
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
    
                // The same transaction id ties the item hit to the transaction hit. Quantity is
                // fixed at 1, and tax and shipping at 0.
                String transactionId = result.getNumTrans();
    
                NumilogApp.getTracker().send(new HitBuilders.ItemBuilder()
                        .setTransactionId(transactionId)
                        .setName(mTitle)
                        .setSku(String.valueOf(mId))
                        .setCategory(getString(R.string.google_analytics_category_purchase_in_apps))
                        .setPrice(priceNumber)
                        .setQuantity(1)
                        .setCurrencyCode("EUR")
                        .build());
    
                NumilogApp.getTracker().send(new HitBuilders.TransactionBuilder()
                        .setTransactionId(transactionId)
                        .setAffiliation("google play")
                        .setRevenue(priceNumber)
                        .setTax(0.0)
                        .setShipping(0.0)
                        .setCurrencyCode("EUR")
                        .build());
    
                // Add download to content provider
                ContentValues values = new ContentValues();
                // Each column comes from the Intent extras or ebsid. The row also records a
                // receiver class name and this app's package name.
                values.put("ebsid", ebsid);
                values.put("bookid", mId);
                values.put("title", mTitle);
                values.put("price", mPrice);
                values.put("bookmode", mBookMode);
                values.put("contributor", mContributors);
                values.put("publisher", mPublisher);
                values.put("imageurl", mImageUrl);
                Log.d(LOG_TAG, "IMAGE URL : " + mImageUrl);
                values.put("notificationclass", "com.torvatec.android.numilog.service.DownloadReceiver");
                values.put("notificationpackage", getPackageName());
    
                // Inserted before the cover download and before finish, so the row exists even if
                // the image fetch finds no id.
                getContentResolver().insert(Downloads.getContentUri(getBaseContext()), values);
    
                //download cover image (petite)
                downloadCoverImage(mImageUrl);
    
                // Even the success path returns RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
    
                // Notify user of successful payment
                Toast.makeText(this, getResources().getString(R.string.payment_confirmed_msg), Toast.LENGTH_LONG).show();
    
                finish();
            }

        } else {

            // A null result means no response object came back. UrlResponse then drives
            // onNoResponseViewClick, onRetryRequest or cancelDialogNoResponse.
            UrlResponse.noResponseMessage(this, this);
        }

        return;
    }

    private void downloadCoverImage(String aUrl) {

        ImageDownloader imageDownloader = new ImageDownloader(this, true);
        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);

        // String.replace changes every occurrence, so ".../TRESGRANDE/123.jpg" becomes
        // ".../PETITE/123.jpg".
        String coverImageUrl = aUrl.replace("TRESGRANDE", "PETITE");

        String imageID = NumilogUtils.getImageIdFromURL(coverImageUrl);

        // When no image id can be taken from the URL, no download starts.
        if (imageID != null) {
            imageDownloader.download(imageID, coverImageUrl, null, false, true);
        }

        return;
    }

    public void onNoResponseViewClick() {

        // Opens the library through the inherited launchLibrary before this activity closes.
        launchLibrary();

        finish();

        return;
    }

    public void onRetryRequest() {

        // RESULT_OK tells the caller that a retry was requested.
        setResult(RESULT_OK);

        finish();

        return;
    }

    public void cancelDialogNoResponse() {

        // Closes with RESULT_CANCELED when the no-response dialog is dismissed.
        setResult(RESULT_CANCELED);

        finish();

        return;
    }
}
