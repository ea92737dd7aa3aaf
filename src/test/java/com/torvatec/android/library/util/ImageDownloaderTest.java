/*
 * Checks that ImageDownloader fetches an image over HTTP into an ImageView and serves a second
 * request for the same key from its cache. A local HttpServer on a free port counts requests, and
 * the AsyncTask executor is replaced so the download runs on the calling thread. tearDown undoes
 * both, so later tests get neither the server nor the inline executor.
 */
package com.torvatec.android.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

	/**
	 * Held in a field so tearDown can stop it even when an assertion fails midway.
	 */
	private HttpServer mServer;

	@After
	public void tearDown() {
		if (mServer != null) {
			mServer.stop(0);
		}
		// Clears the executor override set in the test so other tests run AsyncTask work as usual.
		ShadowPausedAsyncTask.reset();
	}

	@Test
	public void fetchedImageIsShownThenServedFromCache() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 12x7 PNG, so a decoded width of 12 proves the server's bytes reached the view.
		ImageIO.write(new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] image = png.toByteArray();
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back into the URL below.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/cover.png", exchange -> {
			hits.incrementAndGet();
			// The content length is the exact byte count, so the client reads the whole body and
			// the stream is then closed.
			exchange.sendResponseHeaders(200, image.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(image);
			}
		});
		mServer.start();
		String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/cover.png";
		// Runnable::run executes each AsyncTask's background work inline, so only the main-looper
		// idle is needed to deliver the result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		ImageDownloader downloader = new ImageDownloader(RuntimeEnvironment.getApplication(), false);
		downloader.setMode(ImageDownloader.Mode.CORRECT);
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		downloader.download("cover", url, first);
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
		assertNotNull(shown);
		assertEquals(12, shown.getWidth());
		// One hit: the first download reached the server exactly once.
		assertEquals(1, hits.get());

		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		downloader.download("cover", url, second);
		shadowOf(Looper.getMainLooper()).idle();

		// assertSame, not just equal: the second view must get the very bitmap object from the
		// first download, and the hit count staying at 1 shows no second request was made.
		assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertEquals(1, hits.get());
	}
}
