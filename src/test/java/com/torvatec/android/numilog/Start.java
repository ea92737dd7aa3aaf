package com.torvatec.android.numilog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import com.torvatec.android.numilog.activity.store.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start, as a launcher starts the app (README "Start"), not one of the tests: the web-service
 * replacement, then the manifest's launcher activity, its splash time, and each screen the app
 * opens after it, each saved as target/start/N-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Start.PlatformTabHost.class, Start.PlatformTabSpec.class, Start.PlatformTabActivity.class,
		Start.PlatformViewAnimator.class})
public class Start {

	// Robolectric's own TabHost, TabSpec and TabActivity shadows record tabs without showing
	// them; these empty shadows replace them, so the platform's code runs as on a device.
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	@Implements(TabActivity.class)
	public static class PlatformTabActivity extends ShadowActivityGroup {
	}

	// Robolectric's own ViewAnimator shadow (ViewFlipper's) hides every page a flipper is given
	// (the advert banner); this empty shadow replaces it.
	@Implements(ViewAnimator.class)
	public static class PlatformViewAnimator extends ShadowViewGroup {
	}

	// Bounds the chain if screens keep starting one another.
	private static final int MAX_SCREENS = 8;

	@Test
	public void start() throws Exception {
		StoreTestSupport.setUp();
		File dir = new File("target/start");
		dir.mkdirs();

		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Ends when a screen starts nothing, since the next started activity is then null.
		for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// The work the screen started (the web service answers on its own threads)
			for (int i = 0; i < 10; i++) {
				// Ten rounds of 200 ms, about 2 s in all, each idling the main looper so what the
				// service threads posted there runs.
				Thread.sleep(200);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// For example 1-SplashscreenActivity.png for the launcher screen.
			save(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
			// The splash time
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor's size comes from setup's layout; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// The first frame starts the images' fade-in (the advert banner's); the second, past it, shows them
		decor.draw(new Canvas(bitmap));
		ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start: " + file);
	}
}
