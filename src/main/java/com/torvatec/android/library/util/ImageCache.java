/*
 * Keeps decoded bitmaps in three tiers keyed by image id. The first is a bounded, access-ordered
 * map of strong references; the second is a shared map of soft references that receives entries
 * pushed out of the first; the third is an optional SQLite table of PNG-compressed blobs. Lookups
 * try the tiers in that order and stop at the first hit, while adds go to the strong map and, when
 * asked, to SQLite. Each SQLite call opens a fresh helper and closes it afterwards. A write first
 * purges non-persistent rows when the newest row is over a day old, and rows flagged persistent
 * survive that purge.
 */
package com.torvatec.android.library.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

    private static final boolean DEBUG_ENABLED = false;
    private static final String LOG_TAG = ImageCache.class.getSimpleName();

    /**
     * Maximum number of entries kept with strong references; removeEldestEntry compares the map's
     * size against this value.
     */
    private final int mCapacity;
    private final int mPurgeDelay;

    private final HashMap<String, Bitmap> mHardBitmapCache;
    /**
     * This map is static and so shared by every ImageCache, yet each constructor assigns it a new
     * empty map. Creating an instance therefore discards the soft entries collected by earlier
     * ones.
     */
    private static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache;

    private final Context mContext;

    // Default Cache params
    private static final int DEFAULT_HARD_CACHE_CAPACITY = 100;
    private static final int DEFAULT_DELAY_BEFORE_PURGE = 10 * 1000;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). addImage purges non-persistent rows once the
     * newest row is older than this.
     */
    private static final long DEFAULT_DELAY_OF_DELETION = 86400000;

    public static final String TABLE_IMAGES = "images";
    public static final String KEY_IMAGE_ID = "image_id";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_IMAGE_PERSISTANCE = "image_persistance";
    public static final String KEY_IMAGE_BLOB = "image_blob";
    public static final String KEY_DATE = "date";

    private static final String DATABASE_NAME = "diotaimagecache.db";
    private static final int DATABASE_VERSION = 6;

    /**
     * image_url is the primary key and image_id is unique, so inserting a row that repeats either
     * value raises a constraint error. addImage relies on that error to detect an image that is
     * already stored.
     */
    private static final String TABLE_IMAGES_CREATE = "create table " + TABLE_IMAGES + " ("
    // Id de l'image
        + KEY_IMAGE_ID + " text not null unique default 0, "
        // Url de l'image
        + KEY_IMAGE_URL + " text primary key, " //
        // Flag de persistance
        + KEY_IMAGE_PERSISTANCE + " integer not null default 0, " //
        // Date d'insertion
        + KEY_DATE + " long not null," //
        // The image itself
        + KEY_IMAGE_BLOB + " blob not null" //
        + " )";

    public ImageCache(Context context) {
        mCapacity = DEFAULT_HARD_CACHE_CAPACITY;
        mPurgeDelay = DEFAULT_DELAY_BEFORE_PURGE;
        // Access order is on, so reads as well as writes refresh an entry. The initial table size
        // is half the capacity and grows as needed.
        mHardBitmapCache = new MyLinkedHashMap<String, Bitmap>(mCapacity / 2, 0.75f, true);
        sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(mCapacity / 2);

        mContext = context;
    }

    public ImageCache(Context context, int capacity, int purgeDelay) {
        mCapacity = capacity;
        mPurgeDelay = purgeDelay;
        mHardBitmapCache = new MyLinkedHashMap<String, Bitmap>(mCapacity / 2, 0.75f, true);
        sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(mCapacity / 2);

        mContext = context;
    }

    /**
     * Add Bitmap to Cache.
     * 
     * @param imageId
     * @param imageUrl
     * @param bitmap
     * @param enableSqliteCache
     */
    public void addBitmapToCache(String imageId, String imageUrl, Bitmap bitmap, boolean enableSqliteCache) {
        addBitmapToCache(imageId, imageUrl, bitmap, enableSqliteCache, false);
    }

    /**
     * The whole add, including the SQLite write, runs under the hard-cache lock, so concurrent
     * adds and hard-cache lookups wait for the disk write. A null bitmap is ignored without
     * touching any tier.
     */
    public void addBitmapToCache(String imageId, String imageUrl, Bitmap bitmap, boolean enableSqliteCache,
        boolean imageIsPersistant) {
        if (bitmap != null) {
            // Add to the hard cache
            synchronized (mHardBitmapCache) {
                mHardBitmapCache.put(imageId, bitmap);

                // Add to the Sqlite cache
                if (enableSqliteCache) {
                    // Open the Sqlite cache
                    DataBaseImageCache dbBitmapCache = new DataBaseImageCache(mContext).open();
                    // open() returns null when the database can't be opened; in that case the
                    // bitmap stays only in memory.
                    if (dbBitmapCache != null) {
                        dbBitmapCache.addImage(imageId, imageUrl, bitmap, imageIsPersistant);
                        dbBitmapCache.close();
                    }
                }
            }
        }
    }

    public Bitmap getBitmapFromCache(String imageId, boolean enableSqliteCache) {
        return getBitmapFromCache(imageId, enableSqliteCache, false);
    }

    /**
     * imageIsPersistant only matters on the SQLite path, where a found row gets its persistent
     * flag set. A bitmap found in SQLite is returned without being put back into either memory
     * tier, so the next lookup reads the disk again.
     */
    public Bitmap getBitmapFromCache(String imageId, boolean enableSqliteCache, boolean imageIsPersistant) {
        Bitmap bitmap = null;

        // First try the hard reference cache
        synchronized (mHardBitmapCache) {
            try {
                bitmap = mHardBitmapCache.get(imageId);
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "Error to get image in hard cache");
            }
            // Removing and then re-putting places the entry at the youngest end. Because the size
            // does not grow, no eviction runs.
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to the most recent position, so that it is removed last
                mHardBitmapCache.remove(imageId);
                mHardBitmapCache.put(imageId, bitmap);

                return bitmap;
            }
        }

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = null;
        // The null check on imageId is needed because ConcurrentHashMap rejects null keys.
        if (sSoftBitmapCache != null) {
            if (imageId != null) {
                bitmapReference = sSoftBitmapCache.get(imageId);
            }
        }

        if (bitmapReference != null) {
            // The referent may have been cleared by the collector under memory pressure. A cleared
            // entry is dropped so it isn't looked up again.
            bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache.remove(imageId);
            }
        }

        // En dernier recourt
        bitmap = null;
        if (enableSqliteCache) {
            DataBaseImageCache db = new DataBaseImageCache(mContext).open();
            if (db != null) {
                bitmap = db.getImage(imageId, imageIsPersistant);
                db.close();
            }
        }

        return bitmap;
    }

    /**
     * Clear the cache
     */
    public void clearCache() {
        // Clears only the memory tiers; the SQLite rows are kept. Since the soft map is static,
        // this also empties it for every other instance.
        mHardBitmapCache.clear();
        sSoftBitmapCache.clear();
    }

    /**
     * Access-ordered map that moves entries beyond the capacity to the soft cache.
     */
    private class MyLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

        public MyLinkedHashMap(int capacity, float loadFactor, boolean accessOrder) {
            super(capacity, loadFactor, accessOrder);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // LinkedHashMap calls this after every put. Once a put makes the size exceed
            // mCapacity, the least recently accessed entry moves to the soft map. Example with
            // capacity 100: the 101st distinct id evicts the entry untouched the longest, leaving
            // 100 entries.
            if (size() > mCapacity) {
                // Entries push-out of hard reference cache are transferred to soft reference cache
                sSoftBitmapCache.put((String) eldest.getKey(), new SoftReference<Bitmap>((Bitmap) eldest.getValue()));
                return true;
            } else
                return false;
        }
    }

    private static class DataBaseImageCache {

        private final Context mContext;
        private SQLiteDatabase mDb;
        private imageCacheDatabaseHelper mDbHelper;

        public DataBaseImageCache(Context ctx) {
            this.mContext = ctx;
        }

        /**
         * Returns null instead of throwing when the database can't be opened for writing, and
         * callers test for null before use. A new helper is created on every call, and close()
         * closes that helper.
         */
        public DataBaseImageCache open() throws SQLException {
            mDbHelper = new imageCacheDatabaseHelper(mContext);
            try {
                mDb = mDbHelper.getWritableDatabase();
            } catch (SQLiteDiskIOException e) {
                Log.e(LOG_TAG, "not enought memory");
                return null;
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "SQLiteException");
                return null;
            }

            return this;
        }

        public void close() {
            mDbHelper.close();
        }

        /**
         * Looks up by image id, not URL, and reads only the first matching row. Returns null when
         * no row matches, when the blob can't be read, or when decoding runs out of memory.
         */
        public Bitmap getImage(String imageId, boolean imageIsPersistant) {
            Bitmap bitmap = null;
            byte[] imageBlob = null;

            Cursor cursor = mDb.query(TABLE_IMAGES, new String[] { KEY_IMAGE_URL, KEY_IMAGE_BLOB, KEY_IMAGE_PERSISTANCE },
                KEY_IMAGE_ID + "=?", new String[] { String.valueOf(imageId) }, null, null, null);

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                try {
                    imageBlob = cursor.getBlob(cursor.getColumnIndex(KEY_IMAGE_BLOB));
                } catch (SQLiteException e) {
                    Log.e(LOG_TAG, e.toString());
                }

                // If we want to set the image presistant, we update the sqlite
                // cache.
                if (imageIsPersistant) {
                    final int indexPersistanceColumn = cursor.getColumnIndexOrThrow(KEY_IMAGE_PERSISTANCE);
                    if (indexPersistanceColumn != -1) {
                        // If it not persitant
                        if (cursor.getInt(indexPersistanceColumn) == 0) {
                            final ContentValues values = new ContentValues();
                            values.put(KEY_IMAGE_PERSISTANCE, 1);
                            mDb.update(TABLE_IMAGES, values, KEY_IMAGE_ID + "=?", new String[] { String.valueOf(imageId) });
                        }
                    }
                }
            }

            if (imageBlob != null) {
                try {
                    bitmap = BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length);
                } catch (OutOfMemoryError e) {

                }
            }

            cursor.close();
            return bitmap;
        }

        /**
         * Return the insertion date of the newest bitmap
         */
        private long getLastTimeOfInsert() {
            // Sorting by date, descending, makes the first row the newest insert. The result is -1
            // for an empty table and 0 if no cursor came back.
            Cursor cursor = mDb.query(TABLE_IMAGES, null, null, null, null, null, KEY_DATE + " DESC");

            long time = -1;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    time = cursor.getLong(cursor.getColumnIndex(KEY_DATE));
                }
            } else {
                time = 0;
            }

            if (cursor != null) {
                cursor.close();
            }

            return time;
        }

        /**
         * Add an image blob in db. Add at the same time the url and the persistance
         * 
         * @param imageId
         * @param imageUrl
         * @param bitmap
         * @param imageIsPersistant
         */
        public boolean addImage(String imageId, String imageUrl, Bitmap bitmap, boolean imageIsPersistant) {

            // This stays -1 unless insertOrThrow succeeds, so the method returns true only when a
            // new row is inserted.
            long idInserted = -1;

            // Vidange de la table des image si point ancien de 1 jours.
            long now = new Date().getTime();
            long newestInsertTime = -1;
            try {
                newestInsertTime = getLastTimeOfInsert();
            } catch (SQLiteDiskIOException e) {
                Log.e(LOG_TAG, "not enought memory");
                // If reading the newest date fails with a disk I/O error, non-persistent rows are
                // deleted at once. newestInsertTime stays -1, so the age check below is skipped.
                deleteAllNoPersistantImages();
            }

            // Purge rule: if the newest row was inserted 25 hours ago, 90,000,000 ms exceeds
            // 86,400,000, so every non-persistent row is deleted before the new one is written. If
            // any row was inserted within the last day, nothing is purged, and an empty table (-1)
            // skips the check.
            if (newestInsertTime != -1) {
                if ((now - newestInsertTime) > DEFAULT_DELAY_OF_DELETION) {
                    deleteAllNoPersistantImages();
                }
            }

            // Convert the bitmap to a blob
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 80 does not change the stored bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);

            // Create the ContentVslues
            ContentValues values = new ContentValues();
            try {
                values.put(KEY_IMAGE_URL, imageUrl);
                values.put(KEY_DATE, now);
                values.put(KEY_IMAGE_BLOB, output.toByteArray());

                // Without this put, the column takes its default of 0, meaning not persistent.
                if (imageIsPersistant) {
                    values.put(KEY_IMAGE_PERSISTANCE, 1);
                }

                values.put(KEY_IMAGE_ID, imageId);

                idInserted = mDb.insertOrThrow(TABLE_IMAGES, null, values);

            } catch (SQLiteConstraintException e) {
                // The image allready exist
                if (imageIsPersistant) {
                    mDb.update(TABLE_IMAGES, values, KEY_IMAGE_ID + " = ?", new String[] { String.valueOf(imageId) });
                }
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "Database is locked, image don't put in cache");
            } catch (OutOfMemoryError e) {
                Log.e(LOG_TAG, "Out of memory don't put in cache");
            }
            return idInserted > 0;
        }

        private boolean deleteAllNoPersistantImages() {
            // Returns true when at least one row was removed.
            int deletedData = mDb.delete(TABLE_IMAGES, KEY_IMAGE_PERSISTANCE + " = 0", null);
            if (deletedData > 0) {
                return true;
            }

            return false;
        }

        private static class imageCacheDatabaseHelper extends SQLiteOpenHelper {

            public imageCacheDatabaseHelper(Context context) {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                try {
                    db.execSQL(TABLE_IMAGES_CREATE);
                } catch (SQLException ex) {
                    Log.e(LOG_TAG, "Image cache table already exists");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops the table, losing every cached image including
                // persistent ones, before the table is recreated.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
                onCreate(db);
            }

        }
    }
}
