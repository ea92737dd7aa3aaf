/*
 * Walks the store's card-payment screens: the card form, the confirm screen that the download
 * worker opens for a paid book, the password dialog and the payment's outcome. The framework does
 * not chain the screens here. Each step reads the intent an activity started with
 * getNextStartedActivity and builds the next activity from it, through next or confirmScreen. The
 * refusal test relies on the web-service replacement's default answer, while the acceptance test
 * turns payments on with setPaymentsAccepted. tearDown resets that switch and Robolectric's
 * AsyncTask state.
 */
package com.torvatec.android.numilog.activity.store.payment;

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
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.account.AccountLoginActivity;
import com.torvatec.android.numilog.activity.store.StoreTestSupport;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;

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

import java.util.concurrent.atomic.AtomicReference;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Book 1005 is inserted in paid no-DRM mode, so the download worker stops to ask for payment
	 * instead of downloading.
	 */
	private static final long BOOK = 1005;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
	}

	@After
	public void tearDown() {
		// The web service is reset after each test as well as before it, so a payment switch set
		// by one test cannot carry over.
		WebService.reset();
		// Clears Robolectric's paused AsyncTask state, so tasks started in one test do not run in
		// the next.
		ShadowPausedAsyncTask.reset();
	}

	/** Fills the card screen and presses OK. */
	private static void enterCard(ChangeCBActivity activity) {
		// The number ends in 7890, which is the part the confirm screen later shows unmasked.
		type(activity, R.id.et_card_number, "4970101234567890");
		type(activity, R.id.et_cvv, "123");
		type(activity, R.id.card_name, "Jean Lecteur");
		activity.findViewById(R.id.btn_ok).performClick();
	}

	/** Asks for the paid book 1005 as the store does; the download worker opens the confirm screen. */
	private static ConfirmCBActivity confirmScreen() {
		final Application app = RuntimeEnvironment.getApplication();
		ContentValues row = new ContentValues();
		row.put("ebsid", "1");
		row.put("bookid", BOOK);
		row.put("title", "Le Fantôme de l'Opéra");
		row.put("contributor", "Gaston Leroux");
		row.put("imageurl", "http://127.0.0.1/HttpImageHandler.numilog?UrlImage=PETITE_1005");
		row.put("price", "4,99 €");
		row.put("bookmode", Downloads.MODE_NO_DRM_EPUB_NOT_FREE);
		// Inserting the row through the content resolver starts the provider's worker; for this
		// mode the worker starts ConfirmCBActivity on the application context instead of
		// downloading.
		app.getContentResolver().insert(Downloads.getContentUri(app), row);
		final AtomicReference<Intent> started = new AtomicReference<Intent>();
		// getNextStartedActivity takes the intent off the queue, so the first non-null result is
		// kept in the AtomicReference rather than asked for again on the next pass.
		waitFor(() -> {
			if (started.get() == null) {
				started.set(shadowOf(app).getNextStartedActivity());
			}
			return started.get() != null;
		});
		assertEquals(ConfirmCBActivity.class.getName(), started.get().getComponent().getClassName());
		// The confirm screen is built from that very intent, so it gets the extras the worker put
		// in it.
		return Robolectric.buildActivity(ConfirmCBActivity.class, started.get()).setup().get();
	}

	/** Builds the activity that the given one started last. */
	private static <T extends Activity> T next(Activity activity, Class<T> type) {
		// Reads the queue of this activity only, so the assertion fails if the screen started an
		// activity of another class.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Buys with a card entered once (no saved card) and the account password. */
	private static ConfirmDownloadActivity buyWithCard() {
		ConfirmCBActivity confirm = confirmScreen();
		// No card is saved on this path, so OK on the confirm screen must lead to the card form,
		// which next checks.
		confirm.findViewById(R.id.btn_ok).performClick();
		ChangeCBActivity card = next(confirm, ChangeCBActivity.class);
		enterCard(card);
		ConfirmDownloadActivity pay = next(card, ConfirmDownloadActivity.class);
		// The password dialog appears through posted work; idling the looper makes it the latest
		// dialog before it is filled.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("lecture");
		// Pressing the dialog's button1 sends the payment, and its result arrives later, so
		// callers wait on the returned screen.
		ShadowDialog.getLatestDialog().findViewById(com.torvatec.android.library.R.id.button1).performClick();
		return pay;
	}

	@Test
	public void emptyCardNumberIsRefusedWithAToast() {
		// Opens the card form directly with the account flag, with no purchase in progress.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeCBActivity.class);
		intent.putExtra("request_change_cb_from_account", true);
		ChangeCBActivity activity = Robolectric.buildActivity(ChangeCBActivity.class, intent).setup().get();
		type(activity, R.id.et_cvv, "123");
		type(activity, R.id.card_name, "Jean Lecteur");
		// The dialogs are counted before the click, so the test can show that the empty number was
		// refused without opening a dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		activity.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.card_number_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// The form stays open so the user can correct the card.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void savedCardComesBackMaskedOnTheConfirmScreen() {
		logIn();
		AccountLoginActivity account = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		// The account screen's save button opens the card form to store a card.
		account.findViewById(R.id.btn_save_subs).performClick();
		final ChangeCBActivity card = next(account, ChangeCBActivity.class);
		enterCard(card);
		// The form finishes with RESULT_OK once the card is saved, which lets the later confirm
		// screen find a saved card.
		waitFor(card::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());

		ConfirmCBActivity confirm = confirmScreen();
		// With a saved card, the confirm screen masks all but the last four digits:
		// 4970101234567890 shows as XXXX XXXX XXXX 7890.
		assertEquals("XXXX XXXX XXXX 7890", text(confirm, R.id.tv_cb_used_number));
		// price_book is a format string filled with the row's price, "4,99 €".
		assertEquals(confirm.getString(R.string.price_book, "4,99 €"), text(confirm, R.id.tv_msg_price));
	}

	@Test
	public void purchaseIsRefusedAndTheErrorDialogShows() {
		logIn();
		ConfirmDownloadActivity pay = buyWithCard();
		// The error dialog can be showing before its message is set, so the wait also requires a
		// non-empty message.
		waitFor(() -> dialogShowing() && dialogMessage().length() > 0);

		// Only the start of the message is compared, which leaves room for text after the refusal
		// message.
		assertTrue(dialogMessage().startsWith(pay.getString(R.string.PAYMENT_REFUSED_PaymentAuthorization_numilog)));
		assertEquals(pay.getString(R.string.retry),
				((TextView) ShadowDialog.getLatestDialog().findViewById(com.torvatec.android.library.R.id.button1)).getText().toString());
		Cursor c = DownloadProvider.fetchBook(pay, BOOK);
		c.moveToFirst();
		// The refused purchase leaves the book's row in the not-subscribed state rather than
		// downloading.
		assertEquals(Downloads.STATUS_NUMILOG_NOT_SUBSCRIBED, c.getInt(c.getColumnIndex(Downloads.COLUMN_STATUS)));
		c.close();
	}

	@Test
	public void withTheTestsAcceptanceThePurchaseInsertsTheDownloadRow() {
		logIn();
		// Payments are accepted before the purchase starts, since the payment answer comes back
		// during buyWithCard.
		WebService.setPaymentsAccepted(true);
		final ConfirmDownloadActivity pay = buyWithCard();
		// After an accepted payment the payment screen closes itself and confirms with a toast.
		waitFor(pay::isFinishing);
		assertEquals(pay.getString(R.string.payment_confirmed_msg), ShadowToast.getTextOfLatestToast());

		// the new row replaces the refused one and the bought book downloads
		final int[] status = new int[1];
		waitFor(() -> {
			Cursor c = DownloadProvider.fetchBook(pay, BOOK);
			c.moveToFirst();
			status[0] = c.getInt(c.getColumnIndex(Downloads.COLUMN_STATUS));
			// The price put in the row by confirmScreen must survive into the row that replaces
			// it.
			assertEquals("4,99 €", c.getString(c.getColumnIndex(Downloads.COLUMN_BOOK_PRICE)));
			c.close();
			return Downloads.isStatusCompleted(status[0]);
		});
		// An ended download can still have failed, so the final status must also be a success.
		assertTrue(Downloads.isStatusSuccess(status[0]));
	}
}
