package com.torvatec.android.numilog.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.PaymentAuthorization;
import com.torvatec.android.numilog.provider.DataBaseNumilog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import webservice.WebService;

/** What the tests share: the web service, the app's database, tab groups, waiting for background work, the user. */
public final class StoreTestSupport {

	private StoreTestSupport() {
	}

	public static void setUp() throws Exception {
		// Start, then reset, so each test begins from the service's default state, in which
		// payments are refused.
		WebService.start();
		WebService.reset();
		// As the start screens have: the app's database, which each screen's resume thread
		// (NumilogActivity.onResume) and the screen itself would otherwise both create.
		new DataBaseNumilog(RuntimeEnvironment.getApplication()).open().close();
		// The platform's SDK-sandbox check on a tab group's child launches needs services Robolectric lacks.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		// With the flag off, the check is skipped.
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The platform's Flags reads this static, so it now answers from the fake.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until the condition holds, while the AsyncTasks and downloads run. */
	public static void waitFor(Callable<Boolean> condition) {
		try {
			// 400 rounds of 50 ms give about 20 seconds before "timed out".
			for (int i = 0; i < 400; i++) {
				// Idles first so results posted by background work are seen. The sleep lets those
				// threads run.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			// An exception in the condition fails the test at once instead of being retried.
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	/** Logs in and stores the user as AccountLoginActivity does. */
	public static void logIn() {
		Application app = RuntimeEnvironment.getApplication();
		// These credentials must be accepted by the test web service.
		assertEquals("OK", NumilogApi.getInstance(app).connectToNumilogAPIPost("1", "lecteur@example.com", "lecture").getCode());
		DataBaseNumilog db = new DataBaseNumilog(app);
		db.open();
		db.createUserLoginPassword("1", "lecteur@example.com", "lecture", "Librairie Centrale", null);
		db.close();
	}

	/** Buys the books through the payment calls, payments allowed, for the user logged in. */
	public static void buy(int... books) {
		NumilogApi api = NumilogApi.getInstance(RuntimeEnvironment.getApplication());
		WebService.setPaymentsAccepted(true);
		for (int book : books) {
			// The capture needs the call number, transaction and reference from this
			// authorization.
			PaymentAuthorization auth = api.requestPaymentAuthorization("1", book, "4970100000001234", "1229", "123", "Jean Lecteur", null);
			assertEquals("OK", api.requestPaymentCapture("1", String.valueOf(book), "lecture", auth.getNumAppel(), auth.getNumTrans(),
					auth.getReference(), "4970100000001234", "1229", "123", null).getCode());
		}
	}

	/** Keeps the user's Adobe ID as AdobeIdLoginActivity does. */
	public static void storeAdobeId() {
		DataBaseNumilog db = new DataBaseNumilog(RuntimeEnvironment.getApplication());
		db.open();
		db.updateNumilogUserDefaultAdobeId("lecteur.adobe@example.com", "adobe123");
		db.close();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T child(DiotaTabGroupActivity group) {
		// The tab's current child. The cast is unchecked, so a wrong expected type fails only
		// where the result is used.
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	public static int count(ListAdapter adapter) {
		// A null adapter counts as empty, so waitFor can poll before the list has one.
		return adapter == null ? 0 : adapter.getCount();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only dialogs with the library's message view count, which leaves out the password prompt
		// and others.
		return dialog != null && dialog.isShowing() && dialog.findViewById(com.torvatec.android.library.R.id.message) != null;
	}

	public static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.torvatec.android.library.R.id.message)).getText().toString();
	}
}
