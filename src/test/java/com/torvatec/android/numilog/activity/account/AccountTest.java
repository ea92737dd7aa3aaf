/*
 * Exercises the account screens under Robolectric. The cases cover login, a failed login followed
 * by a retry, refusal of empty or mismatched fields, registration, duplicate registration,
 * recovery when the library list fails to load, logout, and choosing or creating an Adobe ID. Each
 * test builds an activity, fills its fields with type and clicks a button. It then polls with
 * waitFor until the activity finishes or a dialog appears. Afterwards it reads back what was
 * stored in NumilogUtils, the downloads provider or DataBaseNumilog, along with the latest toast
 * or dialog text.
 */
package com.torvatec.android.numilog.activity.account;

import static com.torvatec.android.numilog.activity.store.StoreTestSupport.dialogMessage;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.dialogShowing;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.logIn;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.text;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.type;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.store.StoreTestSupport;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.utils.NumilogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
	}

	/**
	 * Clears the paused AsyncTask shadow so tasks queued or finished in one test do not carry into
	 * the next.
	 */
	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	/** The login screen, once the libraries are listed. */
	static AccountLoginActivity loginScreen() {
		// setup() drives create, start and resume. The library list still loads asynchronously,
		// and rl_connection only becomes visible once it has, so typing before this wait returns
		// would fill a hidden form.
		final AccountLoginActivity a = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.rl_connection).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void loginStoresTheUserAndReturnsOk() {
		AccountLoginActivity a = loginScreen();
		type(a, R.id.et_login, "lecteur@example.com");
		type(a, R.id.et_password, "lecture");
		a.findViewById(R.id.btn_ok).performClick();
		// The activity finishing itself is the success signal; the result code and stored login
		// are only read after it.
		waitFor(a::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("lecteur@example.com", NumilogUtils.getUserLogin(a));
		assertEquals("1", NumilogUtils.getUserEbsid(a));
		assertEquals(a.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndRetryLogsIn() {
		AccountLoginActivity a = loginScreen();
		type(a, R.id.et_login, "lecteur@example.com");
		type(a, R.id.et_password, "wrong");
		a.findViewById(R.id.btn_ok).performClick();
		waitFor(StoreTestSupport::dialogShowing);

		// Only the prefix is compared, so whatever text follows the login-failed string in the
		// dialog is not checked.
		assertTrue(dialogMessage().startsWith(a.getString(R.string.LOGIN_FAILED_Login_numilog)));
		assertFalse(NumilogUtils.userIsConnected(a));
		assertEquals(a.getString(R.string.not_connected), text(a, R.id.tv_connection_status));

		// The corrected password is typed before pressing the dialog's button1, so the retry
		// started by that button reads the new field value.
		type(a, R.id.et_password, "lecture");
		ShadowDialog.getLatestDialog().findViewById(com.torvatec.android.library.R.id.button1).performClick();
		waitFor(a::isFinishing);
		assertEquals("lecteur@example.com", NumilogUtils.getUserLogin(a));
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyCall() {
		AccountLoginActivity a = loginScreen();
		type(a, R.id.et_login, "lecteur@example.com");
		// Counting dialogs before the click lets the later assertion catch any dialog opened by
		// the click, without depending on dialogs left over from loading the screen.
		int dialogs = ShadowDialog.getShownDialogs().size();
		a.findViewById(R.id.btn_ok).performClick();
		// Idling the main looper runs posted work so the toast is recorded. No polling is needed
		// because nothing asynchronous should start.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(a.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
		// no progress dialog: no request started
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerThenLogin() throws Throwable {
		final AccountRegisterActivity a = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.rl_connection).getVisibility() == View.VISIBLE);
		type(a, R.id.et_login, "nouveau@mon-domaine.example");
		type(a, R.id.et_password, "Crème2024");
		type(a, R.id.et_password_confirm, "secret2");
		a.findViewById(R.id.btn_ok).performClick();
		// The mismatch is checked right after the click, without waiting, because the refusal
		// happens before any request is made.
		assertEquals(a.getString(R.string.verify_password), ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_password_confirm, "Crème2024");
		a.findViewById(R.id.btn_ok).performClick();
		waitFor(a::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("nouveau@mon-domaine.example", NumilogUtils.getUserLogin(a));
		// the session of the new account answers a call that needs it; accented letters arrive as typed
		NumilogApi api = NumilogApi.getInstance(a);
		assertEquals("OK", api.saveSubscriber("1", "4970 1000 0000 1234", "123", "1229", "Marin Lécuyer").getCode());
		assertEquals("Marin Lécuyer", api.getSubscriberInfos("1").getOwner());
		// A password that differs only in one accented letter must be refused. This shows the
		// registered password kept its accent rather than having it dropped or replaced.
		assertFalse("OK".equals(api.connectToNumilogAPIPost("1", "nouveau@mon-domaine.example", "Crâme2024").getCode()));
	}

	@Test
	public void registeringAnExistingEmailIsAnswered() {
		final AccountRegisterActivity a = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.rl_connection).getVisibility() == View.VISIBLE);
		type(a, R.id.et_login, "lecteur@example.com");
		type(a, R.id.et_password, "lecture2");
		type(a, R.id.et_password_confirm, "lecture2");
		a.findViewById(R.id.btn_ok).performClick();
		waitFor(StoreTestSupport::dialogShowing);

		// The duplicate-email message is compared in full, and the user must stay disconnected
		// after the refusal.
		assertEquals(a.getString(R.string.error_duplicate_user_name_msg), dialogMessage());
		assertFalse(NumilogUtils.userIsConnected(a));
	}

	@Test
	public void retryAfterTheLibrariesFailedToLoadShowsTheRegisterForm() throws Exception {
		// The API singleton is created before the static list URL is saved and replaced. That way
		// the saved value is the one in effect once the instance exists.
		NumilogApi.getInstance(RuntimeEnvironment.getApplication());
		String storeList = NumilogApi.NUMILOG_URL_API_StoreList_URL;
		// a port that nothing listens on: the library list fails
		int closedPort;
		// Binding port 0 lets the system pick a free port. Closing the socket in
		// try-with-resources leaves that port with no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The %s placeholders are kept so the timestamp and hash formatting still applies to the
		// replaced URL.
		NumilogApi.NUMILOG_URL_API_StoreList_URL = "http://localhost:" + closedPort + "/StoreList.numilog?timestamp=%s&hash=%s";
		final AccountRegisterActivity a;
		try {
			a = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
			waitFor(StoreTestSupport::dialogShowing);
		} finally {
			// The URL is restored even if building or waiting throws, so later tests use the real
			// list URL. It is also restored before the retry below.
			NumilogApi.NUMILOG_URL_API_StoreList_URL = storeList;
		}
		assertEquals(a.getString(R.string.warning_msg_bib), dialogMessage());
		assertEquals(View.GONE, a.findViewById(R.id.rl_connection).getVisibility());

		// The warning dialog's button1 retries the load. Since the URL was restored first, the
		// second attempt succeeds and the register form is shown.
		ShadowDialog.getLatestDialog().findViewById(com.torvatec.android.library.R.id.button1).performClick();
		waitFor(() -> a.findViewById(R.id.rl_connection).getVisibility() == View.VISIBLE);
	}

	@Test
	public void logoutEmptiesTheUserTheDownloadsAndTheBookFiles() throws Exception {
		// Logging in first makes the login screen open on its logout panel (rl_logout) instead of
		// the connection form.
		logIn();
		android.content.Context context = RuntimeEnvironment.getApplication();
		File book = new File(NumilogUtils.getBookDirectory(context), "1006.pdf");
		book.getParentFile().mkdirs();
		assertTrue(book.createNewFile());
		// A finished download row for book 1006 points at the file just created, so logout has
		// both a row and a file to remove.
		ContentValues row = new ContentValues();
		row.put("bookid", 1006);
		row.put("title", "Bought");
		row.put("_data", book.getPath());
		row.put("status", Downloads.STATUS_SUCCESS);
		context.getContentResolver().insert(Downloads.getContentUri(context), row);

		final AccountLoginActivity a = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_logout).getVisibility());
		assertEquals("lecteur@example.com", text(a, R.id.tv_logout));
		a.findViewById(R.id.btn_logout).performClick();
		// Logout completes asynchronously, so the test waits on the connection flag rather than on
		// the activity finishing.
		waitFor(() -> !NumilogUtils.userIsConnected(a));

		assertEquals(a.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
		assertFalse(book.exists());
		// only the promotional books the app puts back (negative ids) remain
		Cursor c = context.getContentResolver().query(Downloads.getContentUri(context), null, "bookid > 0", null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void activatingAnAdobeIdFromTheListStoresItAsTheDefault() {
		logIn();
		final AdobeIdListActivity a = Robolectric.buildActivity(AdobeIdListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listing);
		// The adapter is set once the Adobe IDs arrive asynchronously; exactly one entry is
		// expected for the logged-in user.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// lay the rows out so the click reads the row's text
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Clicking position 0 activates that single entry. The activity then finishes with
		// RESULT_OK once the ID is stored.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(a::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("lecteur.adobe@example.com", NumilogUtils.getNumilogUserAdobeId(a));
		// The default Adobe ID is also checked in the database, not only in the value read through
		// NumilogUtils.
		DataBaseNumilog db = new DataBaseNumilog(a);
		db.open();
		assertTrue(db.hasNumilogUserDefaultAdobeId());
		db.close();
	}

	@Test
	public void creatingAnAdobeIdFromTheListStoresItAndReturnsOk() {
		logIn();
		AdobeIdListActivity list = Robolectric.buildActivity(AdobeIdListActivity.class).setup().get();
		list.findViewById(R.id.btn_create_adobeid).performClick();
		// Robolectric records the intent without launching anything, so the test builds
		// AdobeIdRegisterActivity from that captured intent itself.
		Intent create = shadowOf(list).getNextStartedActivity();
		AdobeIdRegisterActivity a = Robolectric.buildActivity(AdobeIdRegisterActivity.class, create).setup().get();
		type(a, R.id.et_login, "nouveau.adobe@example.com");
		type(a, R.id.et_password, "secret1");
		type(a, R.id.et_password_confirm, "secret1");
		a.findViewById(R.id.btn_ok).performClick();
		waitFor(a::isFinishing);

		assertEquals("nouveau.adobe@example.com", NumilogUtils.getNumilogUserAdobeId(a));
		// Passing the register screen's result code back through receiveResult stands in for
		// onActivityResult. The list screen must then finish with RESULT_OK.
		shadowOf(list).receiveResult(create, shadowOf(a).getResultCode(), null);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}
}
