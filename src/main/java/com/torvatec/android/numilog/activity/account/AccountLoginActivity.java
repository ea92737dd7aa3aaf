/*
 * Shows one of two panels depending on whether a user is stored as connected: a login form,
 * optionally with a library spinner, or a summary of the logged-in account with logout,
 * subscription and Adobe ID actions. Login, unsubscribe and logout run as NumilogApiTaskRequest
 * tasks with ids 1, 3 and 2 swapped as 1 login, 2 unsubscribe, 3 logout. For each task,
 * onStartNumilogApiRequest shows the progress dialog, onRunNumilogApiRequest makes the API call,
 * and onStopNumilogApiRequest handles the UrlResponse and updates the local database and UI. The
 * catalog list from GetListOfCatalogs fills the spinner in dismissDialog, and onItemSelected then
 * sets ebsid and libraryName, which login needs. mGettingListOfCatalogs records the last request
 * kind so onRetryRequest can repeat it.
 */
package com.torvatec.android.numilog.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.store.payment.ChangeCBActivity;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.AccountResponseApi;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.tasks.GetListOfCatalogs;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.util.concurrent.RejectedExecutionException;

/**
 * A login screen that offers login via email/password.
 */
public class AccountLoginActivity extends AccountActivity implements View.OnClickListener, NumilogApiTaskRequest.NumilogApiTaskRequestListener, GetListOfCatalogs.GetListOfCatalogsListener, AdapterView.OnItemSelectedListener {

    // Fields ----------------------------------------------------------------
    private static final String LOG_TAG = AccountLoginActivity.class.getSimpleName();
    /**
     * Declared but not read anywhere in this class.
     */
    private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

    // UI references.
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;

    private TextView mLoginStatus;
    private Button mLoginButton;
    public static final int ADD_NUMILOG_USER = 2;
    private Button mCancelButton;
    private TextView mLogoutStatus;
    private LinearLayout mRelativeLayoutLogin;
    private View mRelativeLayoutLogout;
    private Button mLogoutButton;
    private TextView mUserLoginText;
    private TextView mUserPartialCardText;
    private TextView mUserPartialCard;
    private TextView mLibraryName;

    private TextView mConnectTo;
    private Spinner mSpinner;
    private TextView mAdobeIdLoginText;
    private TextView mAdobeIdText;
    private String libraryName;
    private String ebsid;
    private String mCardSubscriber;
    /**
     * Label and action depend on the stored partial card: it saves a new subscription card or
     * changes the existing one, always through ChangeCBActivity.
     */
    private Button mSaveSubscriberButton;
    private Button mButtonDeleteSubs;
    /**
     * Set in onResume from whether a non-empty partial card is stored for the user.
     */
    private boolean mIsSubscribed = false;
    protected ListView mListLibs;
    protected String msgDialog;
    AlertDialog mListDialog;
    /**
     * Dialog ids passed to showDialog and built in onCreateDialog. The values only need to differ
     * from the other dialog ids this activity uses, such as PROGRESSDIALOG_KEY.
     */
    final int NO_RESULT_FOUND = 99;
    private static final int ERROR_WHILE_DELETE_FROM_LOCAL_DB = 12220;
    private static final int UNSUBSCRIBE_SUCCESS = 3440;

    // Methods ---------------------------------------------------------------
    @Override
    public void onCreate(Bundle icicle) {
        // The window background is a drawable resource whose name comes from a string resource,
        // decoded as ARGB_8888. setContentView then inflates the layout over it.
        super.onCreate(icicle);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier(getString(R.string.background_app), "drawable", getPackageName()), opts);
        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));

        setContentView(R.layout.account_login);

        // Build GUI
        mSpinner = (Spinner) findViewById(R.id.spinner);
        // Views are only looked up and wired here. Which panel and buttons are visible is decided
        // in onResume and the request callbacks.
        mRelativeLayoutLogin = (LinearLayout) findViewById(R.id.rl_connection);
        mRelativeLayoutLogout = findViewById(R.id.rl_logout);

        mConnectTo = (TextView) findViewById(R.id.tv_connect_to);
        mLoginButton = (Button) findViewById(R.id.btn_ok);
        mLoginButton.setOnClickListener(this);
        mCancelButton = ((Button) findViewById(R.id.btn_cancel));
        mCancelButton.setOnClickListener(this);
        mEditTextEmail = (EditText) findViewById(R.id.et_login);
        mEditTextPassword = (EditText) findViewById(R.id.et_password);
        mEditTextEmail.setHint(R.string.email);
        mLoginStatus = (TextView) findViewById(R.id.tv_connection_status);

        mLibraryName = (TextView) findViewById(R.id.tv_library_name);

        mUserLoginText = (TextView) findViewById(R.id.tv_user_login);
        mUserPartialCardText = (TextView) findViewById(R.id.tv_card_visa_used_text);
        mUserPartialCard = (TextView) findViewById(R.id.tv_card_visa_used);
        mLogoutStatus = (TextView) findViewById(R.id.tv_logout);
        mLogoutButton = (Button) findViewById(R.id.btn_logout);
        mLogoutButton.setOnClickListener(this);

        mButtonDeleteSubs = (Button) findViewById(R.id.btn_delete_subs);
        mButtonDeleteSubs.setOnClickListener(this);

        mSaveSubscriberButton = (Button) findViewById(R.id.btn_save_subs);
        mSaveSubscriberButton.setOnClickListener(this);

        // The logout panel starts hidden, and onResume shows it only for a connected user.
        mRelativeLayoutLogout.setVisibility(View.GONE);

        mAdobeIdLoginText = (TextView) findViewById(R.id.tv_adobeid_login);
        mAdobeIdText = (TextView) findViewById(R.id.tv_adobeid);
        findViewById(R.id.btn_add_adobeid).setOnClickListener(this);
        findViewById(R.id.btn_change_adobeid).setOnClickListener(this);
    }

    /**
     * Runs on every return to the screen, for example after AdobeIdListActivity or
     * ChangeCBActivity closes, so the panels are rebuilt from the local database each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // without the spinner, use the configured library
        if (!getResources().getBoolean(R.bool.display_spinner_library)) {
            // With the spinner disabled, the library cannot be chosen. ebsid comes from the stored
            // user and the name from resources, so validateEmail finds a non-null ebsid without
            // any spinner selection.
            ebsid = NumilogUtils.getUserEbsid(AccountLoginActivity.this);
            libraryName = getString(R.string.library_name);
        }

        //DataBase
        DataBaseNumilog mDbHelper = new DataBaseNumilog(this);
        // The helper is opened here and closed at the end of the method, so every query below must
        // happen before that close.
        mDbHelper.open();

        // We display login or refresh adobeId
        final boolean accountHasAdobeId = mDbHelper.hasNumilogUserDefaultAdobeId();
        // Exactly one of the add and change Adobe ID buttons is visible: add when no default Adobe
        // ID is stored, change plus the current ID when one is.
        if (accountHasAdobeId) {
            mAdobeIdLoginText.setVisibility(View.VISIBLE);
            mAdobeIdText.setVisibility(View.VISIBLE);
            final String adobeId = NumilogUtils.getNumilogUserAdobeId(AccountLoginActivity.this);
            mAdobeIdText.setText(adobeId);
            findViewById(R.id.btn_add_adobeid).setVisibility(View.GONE);
            findViewById(R.id.btn_change_adobeid).setVisibility(View.VISIBLE);
        } else {
            mAdobeIdLoginText.setVisibility(View.GONE);
            mAdobeIdText.setVisibility(View.GONE);
            findViewById(R.id.btn_add_adobeid).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_change_adobeid).setVisibility(View.GONE);
        }

        Cursor userContent = mDbHelper.fetchNumilogUser();

        if (NumilogUtils.userIsConnected(AccountLoginActivity.this)) {
            mRelativeLayoutLogout.setVisibility(View.VISIBLE);
            mRelativeLayoutLogin.setVisibility(View.GONE);
            mLoginStatus.setText(getText(R.string.connected));

            if (userContent != null) {
                // The summary is filled only when exactly one user row exists. With zero rows or
                // several rows, the logout panel is shown with its previous texts.
                if (userContent.getCount() == 1) {

                    userContent.moveToFirst();

                    String emailStr = userContent.getString(userContent.getColumnIndexOrThrow("email"));
                    String libraryStr = userContent.getString(userContent.getColumnIndexOrThrow("library_name"));
                    String cardStr = userContent.getString(userContent.getColumnIndexOrThrow("partial_card"));

                    mUserLoginText.setText(getString(R.string.logout_text));
                    mLogoutStatus.setText(emailStr);
                    mLibraryName.setText(getString(R.string.on) + " " + libraryStr);
                    // subscribed card
                    if (cardStr != null && cardStr.length() > 0) {
                        // A non-empty stored partial card means the account has a subscription
                        // card. The delete button appears and the save button is relabelled as a
                        // change. A null or empty card hides delete.
                        mUserPartialCardText.setVisibility(View.VISIBLE);
                        mUserPartialCard.setVisibility(View.VISIBLE);
                        mUserPartialCard.setText(cardStr);
                        mButtonDeleteSubs.setVisibility(View.VISIBLE);
                        mSaveSubscriberButton.setText(R.string.change_subs);
                        mIsSubscribed = true;
                    } else {
                        mSaveSubscriberButton.setText(R.string.save_subs);
                        mButtonDeleteSubs.setVisibility(View.GONE);
                        mIsSubscribed = false;
                    }
                }
                // Closed only when the cursor is non-null. In the not-connected branch the cursor
                // is not closed here.
                userContent.close();
            }

        } else {
            mLoginStatus.setText(getText(R.string.not_connected));
            // With the spinner enabled, the login panel stays as it is until the catalog list
            // arrives and dismissDialog makes it visible and fills the spinner.
            if (getResources().getBoolean(R.bool.display_spinner_library)) {
                try {
                    mTaskRequestLibrary = new GetListOfCatalogs(this).execute();
                } catch (RejectedExecutionException e) {
                    // execute throws RejectedExecutionException when the executor refuses the
                    // task. The error is only logged, and the screen keeps waiting for a list that
                    // will not come.
                    Log.e("TAG", "task exceed limit");
                }
            } else {
                // Without the spinner, the login form is shown at once, and the library comes from
                // the values set at the top of onResume.
                mRelativeLayoutLogin.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);
                mConnectTo.setVisibility(View.GONE);

            }
        }
        // Close database
        mDbHelper.close();
    }

    @Override
    public void onClick(final View v) {
        // Both the add and change Adobe ID buttons open the same AdobeIdListActivity. onResume
        // refreshes the Adobe ID display on return.
        final int viewId = v.getId();
        // on Click add adobe id
        if (viewId == R.id.btn_add_adobeid) {

            Intent intentAdobeIdList = new Intent(AccountLoginActivity.this, AdobeIdListActivity.class);
            startActivity(intentAdobeIdList);

            // on Click refresh adobe
        } else if (viewId == R.id.btn_change_adobeid) {

            Intent intentAdobeIdList = new Intent(AccountLoginActivity.this, AdobeIdListActivity.class);
            startActivity(intentAdobeIdList);

            // on Click ok
        } else if (viewId == R.id.btn_ok) {
            validateEmail();
            // on Click cancel
        } else if (viewId == R.id.btn_cancel) {
            // Cancel clears both fields and hides the keyboard for each one before finishing, so
            // no soft keyboard stays over the previous screen.
            mEditTextEmail.setText("");
            mEditTextPassword.setText("");
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( mEditTextEmail.getWindowToken(), 0);
            imm.hideSoftInputFromWindow( mEditTextPassword.getWindowToken(), 0);
            this.finish();
            // click logout
        } else if (viewId == R.id.btn_logout) {
            logout();
            // click buttonDeleteSubs
        } else if (viewId == R.id.btn_delete_subs) {
            deleteSubs();
            // click saveSubs
        } else if (viewId == R.id.btn_save_subs) {
            // The extra tells ChangeCBActivity it was opened from the account screen. The request
            // code routes the returned partial card to onActivityResult.
            Intent intent = new Intent(this, ChangeCBActivity.class);
            intent.putExtra("request_change_cb_from_account", true);
            startActivityForResult(intent, Constants.REQUEST_CHANGE_CB);
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both request codes are handled the same way. On RESULT_OK with data, the returned
    	// partial card number is stored for the user. A cancel or null data leaves the stored card
    	// unchanged.
    	if (requestCode == Constants.REQUEST_CODE) {
    		if (resultCode == RESULT_OK) {
    			if (data != null) {
    				String partialCardNumber = data.getStringExtra("partial_code_number");
                    NumilogUtils.updateUserPartialCard(AccountLoginActivity.this, partialCardNumber);
                    
    			}
    		}
    	} else if (requestCode == Constants.REQUEST_CHANGE_CB) {
    		if (resultCode == RESULT_OK) {
    			if (data != null) {
    				String partialCardNumber = data.getStringExtra("partial_code_number");
                    NumilogUtils.updateUserPartialCard(AccountLoginActivity.this, partialCardNumber);
    				
    			}
    		}
    	}
    }

    /**
     * Starts the unsubscribe task, id 2, and clears the stored partial card. The local reset
     * happens right after the task is started, without waiting for the server answer handled in
     * onStopNumilogApiRequest.
     */
    private void deleteSubs() {
        if (Helpers.isNetworkAvailable(AccountLoginActivity.this)) {
            // The task is only started when a network is available. Otherwise only a toast is
            // shown and nothing is reset locally.
            try {
                // unsubscribe request
                new NumilogApiTaskRequest(2, this).execute();
            } catch (RejectedExecutionException e) {
                Log.e("TAG", "task exceed limit");
            }

            // Save data in local DB
            DataBaseNumilog mDbHelper = new DataBaseNumilog(this);
            mDbHelper.open();
            mDbHelper.resetNumilogUserPartialCard();
            mDbHelper.close();

        } else {
            Toast.makeText(AccountLoginActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
        }
    }

    private void logout() {
        // Task id 3 is the logout call. The local user and books are removed only in
        // onStopNumilogApiRequest once the server answers OK.
        if (Helpers.isNetworkAvailable(AccountLoginActivity.this)) {
            // logout request
            new NumilogApiTaskRequest(3, this).execute();
        } else {
            Toast.makeText(AccountLoginActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validate email constraints and Attempts to connect
     */
    private void validateEmail() {
        // Login needs a library. ebsid is null until onResume reads the stored one, with the
        // spinner disabled, or onItemSelected sets it from a real catalog entry.
        if (ebsid != null) {
            if (mListCatalogNames != null) {
                // When the spinner list carries the choose_library placeholder at position 0 and
                // it is still selected, login is refused with the empty_library toast even though
                // ebsid may already be set.
                if (!mListCatalogNames.get(mSpinner.getSelectedItemPosition()).equals(getString(R.string.choose_library))) {
                    launchLoginTask();
                } else {
                    Toast.makeText(AccountLoginActivity.this, getString(R.string.empty_library), Toast.LENGTH_SHORT).show();
                }
            } else {
                launchLoginTask();
            }
        } else {
            Toast.makeText(AccountLoginActivity.this, getString(R.string.empty_library), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launch Login Task
     */
    private void launchLoginTask() {
        // Add length test
        if (mEditTextEmail.getText().length() > 0 && mEditTextPassword.getText().length() > 0) {
            // Runs only when both fields are non-empty. The keyboard is hidden before the network
            // check so the progress dialog or toast is not covered.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( mEditTextEmail.getWindowToken(), 0);
            imm.hideSoftInputFromWindow( mEditTextPassword.getWindowToken(), 0);
            // Verify network
            if (Helpers.isNetworkAvailable(AccountLoginActivity.this)) {
                // Task id 1 is the login call, which reads ebsid and the two field texts in
                // onRunNumilogApiRequest.
                try {
                    // login request
                    new NumilogApiTaskRequest(1, this).execute();
                } catch (RejectedExecutionException e) {
                    Log.e("TAG", "task exceed limit");
                }
            } else {
                Toast.makeText(AccountLoginActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AccountLoginActivity.this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Numilog Api Methods
     */
    // Numilog Api
    @Override
    public void onStartNumilogApiRequest(int taskId) {
        // The same progress dialog is shown for all three task ids and dismissed in
        // onStopNumilogApiRequest.
        switch (taskId) {
            case 1:
            case 2:
            case 3:
                showDialog(PROGRESSDIALOG_KEY);
                break;
        }
    }

    @Override
    public UrlResponse onRunNumilogApiRequest(int taskId) {
        // Each branch leaves result null when the call throws. onStopNumilogApiRequest turns a
        // null result into the no-response message.
        UrlResponse result = null;
        switch (taskId) {
            case 1:
                AccountResponseApi mAccountResponseApi = null;
                // Sends the current ebsid, email and password to the selected library's login
                // endpoint.
                try {
                    // Connect to the selected library
                    mAccountResponseApi = NumilogApi.getInstance(getApplicationContext()).connectToNumilogAPIPost(ebsid,
                            mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());
                    result = mAccountResponseApi;
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()), e);
                }
                // result is non-null only if mAccountResponseApi was returned without an
                // exception, so getCardNumber is called on a non-null response. The card number is
                // kept for the user row written on success.
                if (result != null)
                    mCardSubscriber = mAccountResponseApi.getCardNumber();
                break;
            case 2:
                try {
                    // Unsubscribe uses the ebsid stored for the user, not the spinner field.
                    result = NumilogApi.getInstance(getApplicationContext()).requestSubscriberDelete(NumilogUtils.getUserEbsid(this));
                } catch (RuntimeException e) {
                }
                break;
            case 3:
                try {
                    result = NumilogApi.getInstance(getApplicationContext()).logoutNumilogAPIPost();
                } catch (WebServiceCaller.CallException e) {
                } catch (RuntimeException e) {
                }
                break;
        }
        return result;
    }

    @Override
    public void onStopNumilogApiRequest(int taskId, UrlResponse result) {
        // Remove dialog
        try {
            // dismissDialog throws IllegalArgumentException when this dialog was never shown, so
            // the exception is caught and ignored.
            dismissDialog(PROGRESSDIALOG_KEY);
        } catch (IllegalArgumentException e) {
        }

        // Traitement
        boolean showToastOrNoResponse = false;
        // Each case first records its request kind in mGettingListOfCatalogs so a retry from the
        // error message repeats the same request. A null result sets showToastOrNoResponse, which
        // is handled after the switch.
        switch (taskId) {
            case 1:
                mGettingListOfCatalogs = RequestType.LOGIN;
                // On an OK code, the account is written to the local database before the activity
                // finishes with RESULT_OK, so callers see a connected user on return.
                if (result != null) {
                    // Handle UrlResponse
                    if (result.getCode().equals("OK")) {

                        // Save data in local DB
                        DataBaseNumilog mDbHelper = new DataBaseNumilog(this);
                        mDbHelper.open();
                        // GA account associate
                        NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_authentification));
                        NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
                        // Create User or Update
                        if (!mDbHelper.hasNumilogUser()) {
                            // The first login creates the user row and later logins overwrite it.
                            // Both store ebsid, credentials, libraryName and the card number
                            // captured in onRunNumilogApiRequest.
                            mDbHelper.createUserLoginPassword(ebsid, mEditTextEmail.getText().toString(),
                                    mEditTextPassword.getText().toString(), libraryName, mCardSubscriber);
                        } else {
                            mDbHelper.updateNumilogUser(ebsid, mEditTextEmail.getText().toString(),
                                    mEditTextPassword.getText().toString(), libraryName, mCardSubscriber);
                        }
                        mDbHelper.close();

                        // Toast and finish
                        Toast.makeText(AccountLoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any code other than OK shows the server error, passing true as an extra
                        // flag, and keeps the form open for another attempt.
                        mLoginStatus.setText(getText(R.string.not_connected));
                        result.showErrorMessage(this, AccountLoginActivity.this, true);
                    }
                } else {
                    showToastOrNoResponse = true;
                }
                break;
            case 3:
                mGettingListOfCatalogs = RequestType.LOGOUT;
                if (result != null) {
                    // Handle UrlResponse
                    if (result.getCode().equals("OK")) {

                        // The local user is deleted first. If that fails, only the error dialog
                        // appears and the UI and books are left untouched.
                        if (NumilogUtils.deleteCurrentUser(AccountLoginActivity.this)) {
                            Toast.makeText(AccountLoginActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT)
                                    .show();
                            mEditTextEmail.setText("");
                            mEditTextPassword.setText("");
                            mRelativeLayoutLogout.setVisibility(View.GONE);
                            mRelativeLayoutLogin.setVisibility(View.VISIBLE);
                            // After a successful delete, the form is emptied and the panels swap
                            // back to login. All download rows and every file in the book
                            // directory are then removed.
                            mLoginStatus.setText(getText(R.string.not_connected));
                            // delete books
                            getContentResolver().delete(Downloads.getContentUri(getBaseContext()), null, null);
                            String path = NumilogUtils.getBookDirectory(AccountLoginActivity.this);
                            NumilogUtils.deleteAllFile(path);

                            // Check Promo Books
                            NumilogUtils.setPromoBooksLoaded(this, false);
                            // The flag is cleared just before the check, so the check passes and
                            // promo books are reloaded whenever the promo_book resource is true.
                            // The flag is then set again.
                            if (!NumilogUtils.isPromoBooksLoaded(this) && getResources().getBoolean(R.bool.promo_book)) {
                                NumilogUtils.loadPromoBooks(this);
                                NumilogUtils.setPromoBooksLoaded(this, true);
                            }

                            // if we want to display the spinner
                            if (!getResources().getBoolean(R.bool.display_spinner_library)) {
                                // With the spinner disabled, its views stay hidden. Otherwise the
                                // catalog list is fetched again to refill it.
                                mSpinner.setVisibility(View.GONE);
                                mConnectTo.setVisibility(View.GONE);
                            } else {
                                try {
                                    mTaskRequestLibrary = new GetListOfCatalogs(AccountLoginActivity.this).execute();
                                } catch (RejectedExecutionException e) {
                                    Log.e("TAG", "task exceed limit");
                                }
                            }
                        } else {
                            showDialog(ERROR_WHILE_DELETE_FROM_LOCAL_DB);
                        }
                    } else {
                        // Unlike the login case, this call uses the two-argument form of
                        // showErrorMessage.
                        result.showErrorMessage(AccountLoginActivity.this, this);
                    }
                } else {
                    showToastOrNoResponse = true;
                }
                break;
            case 2:
                mGettingListOfCatalogs = RequestType.DELETE_SUBS;
                if (result != null) {
                    if (result.getCode().equals("OK")) {
                        // Success shows a non-cancelable dialog whose OK button also finishes the
                        // activity.
                        showDialog(UNSUBSCRIBE_SUCCESS);
                    } else {
                        result.showErrorMessage(AccountLoginActivity.this, this);
                    }
                } else {
                    showToastOrNoResponse = true;
                }
                break;
            default:
                // Any other task id is treated like a missing response.
                showToastOrNoResponse = true;
                break;
        }

        //General Method with Toast if no response
        if (showToastOrNoResponse) {
            UrlResponse.noResponseMessage(AccountLoginActivity.this, this);
        }
    }

    /**
     * Both custom dialogs use the same error layout and cannot be cancelled, so the user must
     * press their button. Any other id, including the progress dialog key, falls through to the
     * parent's implementation.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case UNSUBSCRIBE_SUCCESS:
                dialog = new Dialog(this, R.style.Theme_CustomDialog);
                dialog.setContentView(R.layout.alert_dialog_error);
                dialog.setCancelable(false);
                TextView tv_msg = (TextView) dialog.findViewById(R.id.text);
                tv_msg.setText(R.string.unsubsribe_success);
                Button btnOk = (Button) dialog.findViewById(R.id.button_id);
                final Dialog dialog1 = dialog;
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        // Closing the activity here ends the unsubscribe flow. onResume of the
                        // returning screen sees the already-cleared partial card.
                        AccountLoginActivity.this.finish();
                    }
                });
                break;
            case ERROR_WHILE_DELETE_FROM_LOCAL_DB:
                dialog = new Dialog(this, R.style.Theme_CustomDialog);
                dialog.setContentView(R.layout.alert_dialog_error);
                dialog.setCancelable(false);
                TextView tv = (TextView) dialog.findViewById(R.id.text);
                tv.setText(R.string.error_delete_from_local_db);
                Button btnOkDialog = (Button) dialog.findViewById(R.id.button_id);
                final Dialog mdialog = dialog;
                btnOkDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only dismisses, leaving the user on the logout panel, since the local
                        // user was not deleted.
                        mdialog.dismiss();
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A catalog fetch still running when the screen pauses is cancelled and forgotten, so its
        // results do not arrive on a paused screen. onResume starts a new one if still needed.
        if (mTaskRequestLibrary != null && mTaskRequestLibrary.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskRequestLibrary.cancel(true);
            mTaskRequestLibrary = null;
        }
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( mEditTextEmail.getWindowToken(), 0);
        imm.hideSoftInputFromWindow( mEditTextPassword.getWindowToken(), 0);

    }


    /**
     * Called when the catalog list is ready. It reveals the login form, fills the spinner from
     * mListCatalogs, and picks the initial selection.
     */
    @Override
    public void dismissDialog() {
        mRelativeLayoutLogin.setVisibility(View.VISIBLE);
        mListCatalogNames = getListOfNames(mListCatalogs);
        int whichItem = 0;
        if (!getResources().getBoolean(R.bool.display_default_library)) {
            // Without a default library, a placeholder goes at index 0. Spinner position p then
            // maps to mListCatalogs index p - 1, for example position 3 maps to catalog 2.
            mListCatalogNames.add(0, getString(R.string.choose_library));
        }
        // With a default library, no placeholder is added and positions equal catalog indexes. The
        // loop finds the first catalog whose value matches the default_library constant. Setting i
        // to the size ends the loop after that match. With no match, whichItem stays 0.
        if (getResources().getBoolean(R.bool.display_default_library)) {
            String defaultIdLibrary = getResources().getString(R.constants.default_library);
            for (int i = 0; i < mListCatalogNames.size(); i++) {
                if (mListCatalogs.get(i).getValue().equals(defaultIdLibrary)) {
                    whichItem = i;
                    i = mListCatalogNames.size();
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mListCatalogNames);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(this);
        // setSelection triggers onItemSelected, which sets ebsid from the chosen entry. With the
        // placeholder at 0, ebsid is left unset.
        mSpinner.setSelection(whichItem);

        // get the value of default library
        libraryName = mListCatalogs.get(whichItem).getName();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, android.view.View view, int pos, long id) {

        // Converts a spinner position to a catalog index using the offset described in
        // dismissDialog. Selecting the placeholder, at pos 0, keeps the previous ebsid and
        // libraryName.
        if (!getResources().getBoolean(R.bool.display_default_library)) {

            if (pos != 0) {
                ebsid = mListCatalogs.get(pos - 1).getValue();
                libraryName = mListCatalogs.get(pos - 1).getName();
            }

        } else {
            ebsid = mListCatalogs.get(pos).getValue();
            libraryName = mListCatalogs.get(pos).getName();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back sets RESULT_CANCELED and finishes, while held-key repeats
        // do not. The event is still passed to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRetryRequest() {
        // Repeats whatever request last failed, as recorded in onStopNumilogApiRequest or
        // elsewhere for the catalog fetch. The login and logout retries redo their own network and
        // field checks.
        switch (mGettingListOfCatalogs) {
            case RequestType.GET_LIST_CATALOGS:
                if (Helpers.isNetworkAvailable(AccountLoginActivity.this)) {
                    try {
                        mTaskRequestLibrary = new GetListOfCatalogs(this).execute();
                    } catch (RejectedExecutionException e) {
                        Log.e("TAG", "task exceed limit");
                    }
                } else {
                    Toast.makeText(AccountLoginActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case RequestType.LOGIN:
                launchLoginTask();
                break;
            case RequestType.LOGOUT:
                logout();
                break;
            // The retry calls deleteSubs again, which resets the stored partial card a second time
            // and starts a new unsubscribe task.
            case RequestType.DELETE_SUBS:
                deleteSubs();
                break;
        }

    }

}
