package com.torvatec.android.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images by URL, keeps them in an ImageCache under their id and sets them on an ImageView.
 * With a null ImageView the image is only cached.
 */
public class ImageDownloader {

	private static final String LOG_TAG = ImageDownloader.class.getSimpleName();

	/** Length of the fade of display mode 1, in milliseconds. */
	private static final int FADE_DURATION = 250;

	/**
	 * NO_ASYNC_TASK fetches on the calling thread; NO_DOWNLOADED_DRAWABLE fetches in a task and
	 * sets the image whatever the view shows meanwhile; CORRECT ties the task to the view, so
	 * cancelTask and a new download on the same view cancel it.
	 */
	public enum Mode {
		NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT
	}

	private Mode mMode = Mode.NO_ASYNC_TASK;

	/** 0 sets the image at once, 1 fades it in. */
	private int mImageDisplayMode = 0;

	private final ImageCache mImageCache;
	private final boolean mEnableSqliteCache;

	public ImageDownloader(Context context, boolean enableSqliteCache) {
		mImageCache = new ImageCache(context);
		mEnableSqliteCache = enableSqliteCache;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Values other than 1 behave like 0.
	 */
	public void setmImageDisplayMode(int imageDisplayMode) {
		mImageDisplayMode = imageDisplayMode;
	}

	/**
	 * Fetches the image into the cache only.
	 */
	public void prepare(String imageId, String url) {
		download(imageId, url, null);
	}

	public void download(String imageId, String url, ImageView imageView) {
		download(imageId, url, imageView, false);
	}

	public void download(String imageId, String url, ImageView imageView, boolean clearBackground) {
		download(imageId, url, imageView, clearBackground, false);
	}

	/**
	 * @param clearBackground remove the view's background (a placeholder) once the image is set
	 * @param imageIsPersistant keep the image in the SQLite cache beyond its daily purge
	 */
	public void download(String imageId, String url, ImageView imageView, boolean clearBackground, boolean imageIsPersistant) {
		// The cache is asked first. The SQLite flag and the persistence flag reach it unchanged.
		Bitmap bitmap = mImageCache.getBitmapFromCache(imageId, mEnableSqliteCache, imageIsPersistant);

		if (bitmap != null) {
			// Even on a cache hit, an older download of another image on this view is cancelled,
			// so it cannot overwrite this image later.
			cancelPotentialDownload(imageId, imageView);
			display(imageView, bitmap, clearBackground);
		} else if (url != null && cancelPotentialDownload(imageId, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageId, imageView, clearBackground, imageIsPersistant);
			switch (mMode) {
			case NO_ASYNC_TASK:
				// The fetch runs on the calling thread, so the image is set before download
				// returns.
				display(imageView, task.fetch(url), clearBackground);
				break;
			case NO_DOWNLOADED_DRAWABLE:
				task.execute(url);
				break;
			case CORRECT:
				if (imageView != null) {
					// The placeholder ties the task to the view; cancelPotentialDownload and
					// onPostExecute find the task through it.
					imageView.setImageDrawable(new DownloadedDrawable(task));
				}
				task.execute(url);
				break;
			}
		}
	}

	/**
	 * Cancels the download tied to this view (Mode.CORRECT), if any.
	 */
	public static void cancelTask(ImageView imageView) {
		BitmapDownloaderTask task = getBitmapDownloaderTask(imageView);
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Cancels the view's download of another image; false when it is already fetching this one.
	 */
	private static boolean cancelPotentialDownload(String imageId, ImageView imageView) {
		BitmapDownloaderTask task = getBitmapDownloaderTask(imageView);
		if (task != null) {
			// The same id means the running task already serves this request.
			if (task.mImageId.equals(imageId)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null && imageView.getDrawable() instanceof DownloadedDrawable) {
			// The reference is weak, so the task may already be gone and this returns null.
			return ((DownloadedDrawable) imageView.getDrawable()).mTaskReference.get();
		}
		return null;
	}

	private void display(ImageView imageView, Bitmap bitmap, boolean clearBackground) {
		if (imageView == null || bitmap == null) {
			return;
		}
		if (mImageDisplayMode == 1) {
			// Fades from transparent to the bitmap over FADE_DURATION (250 ms).
			TransitionDrawable fade = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(imageView.getResources(), bitmap) });
			imageView.setImageDrawable(fade);
			fade.startTransition(FADE_DURATION);
		} else {
			imageView.setImageBitmap(bitmap);
		}
		if (clearBackground) {
			// Removes the placeholder background once the image is on the view.
			imageView.setBackgroundDrawable(null);
		}
	}

	private Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status but 200 gives null, redirects included.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(LOG_TAG, "Error " + connection.getResponseCode() + " while retrieving bitmap from " + url);
				return null;
			}
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// The whole body is read into memory before decoding. Undecodable data decodes to
			// null.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				data.write(buffer, 0, read);
			}
			inputStream.close();
			return BitmapFactory.decodeByteArray(data.toByteArray(), 0, data.size());
		} catch (IOException e) {
			Log.w(LOG_TAG, "Error while retrieving bitmap from " + url);
		} catch (OutOfMemoryError e) {
			Log.e(LOG_TAG, "Out of memory while decoding bitmap from " + url);
		} finally {
			if (connection != null) {
				// The connection is released on every path, including errors.
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Fetches one image, caches it and sets it on its view, if the view still waits for it.
	 */
	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		private final String mImageId;
		/**
		 * Weak, so a pending download does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> mImageViewReference;
		private final boolean mClearBackground;
		private final boolean mImageIsPersistant;

		BitmapDownloaderTask(String imageId, ImageView imageView, boolean clearBackground, boolean imageIsPersistant) {
			mImageId = imageId;
			mImageViewReference = new WeakReference<ImageView>(imageView);
			mClearBackground = clearBackground;
			mImageIsPersistant = imageIsPersistant;
		}

		Bitmap fetch(String url) {
			Bitmap bitmap = downloadBitmap(url);
			// The image is cached in the worker before any view check, so it is kept even when its
			// view has gone.
			mImageCache.addBitmapToCache(mImageId, url, bitmap, mEnableSqliteCache, mImageIsPersistant);
			return bitmap;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return fetch(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = mImageViewReference.get();
			// In CORRECT mode the image is set only if the view's placeholder still points to this
			// task. A newer download or a cached image shown meanwhile replaces that placeholder.
			if (!isCancelled() && imageView != null && (mMode != Mode.CORRECT || getBitmapDownloaderTask(imageView) == this)) {
				display(imageView, bitmap, mClearBackground);
			}
		}
	}

	/**
	 * The transparent placeholder a view shows while its task runs (Mode.CORRECT); it holds the
	 * task, so the view's background placeholder stays visible.
	 */
	private static class DownloadedDrawable extends ColorDrawable {

		/**
		 * Weak, so the placeholder does not keep a finished task alive.
		 */
		private final WeakReference<BitmapDownloaderTask> mTaskReference;

		DownloadedDrawable(BitmapDownloaderTask task) {
			// Transparent, so the view's background placeholder shows until the image arrives.
			super(Color.TRANSPARENT);
			mTaskReference = new WeakReference<BitmapDownloaderTask>(task);
		}
	}
}
