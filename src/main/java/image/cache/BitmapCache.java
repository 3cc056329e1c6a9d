/*
 * Keeps one process-wide in-memory LRU of decoded bitmaps, sized in kilobytes to 2% of the VM heap
 * limit when the class loads. Entries are keyed by a path plus a string built from the decode
 * options, so the same file decoded with different settings is stored separately. put and get lock
 * on the cache object. get also drops hits when the calling thread cannot create a Handler, while
 * getCached does a plain lookup.
 */
package image.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.crashlytics.android.core.CrashlyticsCore;

public class BitmapCache {

    public static LruCache<String, Bitmap> memoryCache;

    static {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        // The arithmetic is integer, so round has nothing to round: a 262144 KB (256 MB) heap
        // gives 262144 * 2 / 100 = 5242 KB.
        int cacheSize = Math.round(maxMemory * 2 / 100);
        initCache(cacheSize);
    }

    public static void initCache(int size) {
        // Only the first successful call creates the cache. Later calls, and sizes of zero or
        // less, are ignored, so the size cannot be changed once set.
        if (memoryCache != null || size <= 0)
            return;
        memoryCache = new BitmapLruCache(size);
    }

    /**
     * Extends the raw LruCache and adapts its Object-typed hooks to the typed getEntrySize and
     * onEntryRemoved.
     */
    public static class BitmapLruCache extends LruCache {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @TargetApi(12)
        public final int getBitmapBytes(Bitmap bitmap) {
            if (Build.VERSION.SDK_INT >= 12) {
                return bitmap.getByteCount();
            }
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        public int getEntrySize(String key, Bitmap bitmap) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            int bitmapSize = getBitmapBytes(bitmap) / 1024;
            // Sizes are floored to whole kilobytes with a minimum of 1, so tiny bitmaps still
            // count against the limit. For example, a 100x100 ARGB_8888 bitmap is 40000 bytes,
            // which counts as 39.
            return bitmapSize == 0 ? 1 : bitmapSize;
        }

        public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

        @Override
        public void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
            onEntryRemoved(evicted, (String) key, (Bitmap)oldValue, (Bitmap)newValue);
        }

        @Override
        public int sizeOf(Object key, Object value) {
            return getEntrySize((String)key, (Bitmap)value);
        }
    }

    public static Bitmap getCached(String key, BitmapFactory.Options options) {

        if (memoryCache != null && !TextUtils.isEmpty(key)) {
            key = buildKey(key, options);
            return memoryCache.get(key);
        }

        return null;
    }

    public static String buildKey(String key, BitmapFactory.Options options) {

        // Without options the raw key is used, so it matches only entries that were also stored
        // without options.
        if (options == null)
            return key;

        // Appends each decode setting in a fixed order, booleans as T or F and the preferred
        // config as its enum ordinal (0 when unset). Any option that differs yields a different
        // key.
        key = new StringBuilder(key)
                .append("_").append(options.inPurgeable ? "T":"F")
                .append(options.inDensity).append(options.inDither ? "T":"F")
                .append(options.inSampleSize).append(options.inInputShareable ? "T":"F")
                .append(options.inPreferredConfig != null ? options.inPreferredConfig.ordinal() : 0)
                .append(options.inScaled ? "T" : "F")
                .append(options.inScreenDensity)
                .append("_").append(options.inTargetDensity)
                .toString();

        return key;
    }

    public static void put(String key, Bitmap bitmap, BitmapFactory.Options options) {

        if (bitmap == null || TextUtils.isEmpty(key) || memoryCache == null)
            return;

        key = buildKey(key, options);

        synchronized (memoryCache) {
            memoryCache.put(key, bitmap);
        }
    }

    public static Bitmap get(String key, BitmapFactory.Options options) {

        if (memoryCache == null || TextUtils.isEmpty(key))
            return null;

        Bitmap ret = null;
        synchronized (memoryCache) {
            ret = memoryCache.get(buildKey(key, options));
        }

        if (ret != null) {
            // creating a Handler fails on threads without a Looper; such callers get nothing
            try {
                Handler h = new Handler();
            } catch (Exception e) {
                ret = null;

                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {}

            }
        }

        return ret;
    }
}
