/*
 * Decodes images from files or app assets, shrinks them toward the screen size, and caches the
 * results in BitmapCache. Asynchronous loads are posted to the HandlerHub worker handler. Their
 * results are posted back to a Handler made on the calling thread, which therefore needs a Looper.
 * loadImage first downloads a missing file through a LoadTask and then reuses the same async path.
 * The cancelled flag is checked before work starts, after a failed decode and again before
 * delivery. The options object is shared by every decode and by every cache key this loader
 * builds.
 */
package image.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import lib.media.image.loader.dispatch.TaskDispatcher;
import lib.media.image.loader.download.DownloadTask;
import lib.media.image.loader.download.Downloader;
import app.util.ErrorInfo;
import app.util.HandlerHub;

import com.crashlytics.android.core.CrashlyticsCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BitmapLoader{

    public Context context;
    public int targetWidth;
    public int targetHeight;

    /**
     * Set by cancelAll and not cleared by any method here, so a cancelled loader refuses all later
     * async loads.
     */
    public boolean cancelled;
    public BitmapFactory.Options options;
    public boolean autoSample;
    public static BitmapFactory.Options defaultOptions;

    /**
     * Filled by LoadTask.run and emptied by cancelAll, both on the worker handler.
     */
    public final ArrayList<DownloadTask> pendingTasks = new ArrayList<DownloadTask>();
    public TaskDispatcher dispatcher;

    public BitmapLoader(Context context) {

        // Starts with the shared defaultOptions object. decodeScaled writes inSampleSize into it
        // for the length of one decode.
        this.options = defaultOptions;
        this.autoSample = true;

        this.context = context.getApplicationContext();
        // Targets default to the display's pixel size, and every decode scales toward them.
        int[] sizes = getScreenSize();
        targetWidth = sizes[0];
        targetHeight = sizes[1];
    }

    public boolean loadAsync(final String url, final LoadListener listener) {
        return loadInternal(null, url, false, listener);
    }

    public boolean reloadAsync(final String url, final LoadListener listener) {
        return loadInternal(null, url, true, listener);
    }

    public void cancelAll() {

        // Set at once on the calling thread so queued loads and deliveries see it. The tasks
        // themselves are cancelled later on the worker.
        cancelled = true;

        HandlerHub h = HandlerHub.getInstance();
        h.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadTask task : pendingTasks) {
                    task.cancel();
                }
                pendingTasks.clear();
            }
        });
    }

    public void setOptions(BitmapFactory.Options options) {
        this.options = options;
    }

    public Bitmap get(String path) {

        // Synchronous: on a cache miss the file is decoded on the calling thread, and asset paths
        // are not handled here.
        Bitmap bitmap = BitmapCache.getCached(path, options);
        if (bitmap != null)
            return bitmap;

        return loadFile(path);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setDispatcher(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }


    public final boolean loadInternal(final AssetManager assets, final String path, final boolean reload, final LoadListener listener) {
        // Returns false without queuing anything. True only means the work was posted, not that it
        // succeeded.
        if (path == null || listener == null || cancelled)
            return false;

        // Created on the caller's thread so results come back to it. This throws there if that
        // thread has no Looper.
        final Handler handler = new Handler();
        HandlerHub h = HandlerHub.getInstance();
        h.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {

                if (cancelled)
                    return;

                ErrorInfo error = new ErrorInfo(0, "null");
                // A reload skips the cache lookup but still replaces the cached entry after
                // decoding.
                if (!reload) {
                    Bitmap bitmap = BitmapCache.getCached(path, options);
                    if (bitmap != null) {
                        deliver(bitmap, error);
                        return;
                    }
                }

                // Only real files are touched. Their modification time is set to now on each load
                // that misses the memory cache.
                if (assets == null) {
                    File f = new File(path);
                    if (f.exists())
                        f.setLastModified(System.currentTimeMillis());
                }

                Bitmap bitmap = decodeScaled(assets, path);
                if (bitmap == null) {

                    // After cancellation a failed decode is dropped without any callback.
                    if (cancelled)
                        return;

                    error = new ErrorInfo(1, "bitmap decode error (" + path + ")");

                } else {
                    BitmapCache.put(path, bitmap, options);
                }

                deliver(bitmap, error);
            }

            @Override
            public void finalize() throws Throwable {
                super.finalize();
            }

            public final void deliver(final Bitmap bitmap, final ErrorInfo error) {
                Runnable r = new Runnable() {
                    public void run() {
                        // Checked again on the caller's thread, since cancelAll may run between
                        // decode and delivery.
                        if (cancelled)
                            return;
                        if (bitmap != null) {
                            listener.onBitmapLoaded(bitmap);
                        } else {
                            listener.onResult(error);
                        }
                    }
                };
                handler.post(r);
            }
        });

        return true;
    }

    public Bitmap loadFile(String filePath) {
        File f = new File(filePath);
        Bitmap bitmap = null;
        if (f.exists()) {
            f.setLastModified(System.currentTimeMillis());

            bitmap = decodeScaled(null, filePath);
        }

        if (bitmap != null) {
            BitmapCache.put(filePath, bitmap, options);
        }

        return bitmap;
    }

    public boolean loadImage(Context context, String uriUrl, String filePath, LoadListener listener, Downloader.ProgressListener progressWatcher) {

        // Either a URL or a file path is needed. Without a file path, the cache file name is
        // derived from the URL.
        if ((TextUtils.isEmpty(uriUrl) && TextUtils.isEmpty(filePath)) || listener == null)
            return false;

        if (TextUtils.isEmpty(filePath))
            filePath = CacheFiles.getCacheFilePath(context, uriUrl);
        File f = new File(filePath);
        // An already downloaded file skips the download and goes straight to loadAsync, which uses
        // the memory cache.
        if (f.exists()) {
            loadAsync(filePath, listener);
            return true;
        }

        final Handler handler = new Handler();
        HandlerHub h = HandlerHub.getInstance();
        // filePath is passed as both the download target and the later decode path.
        LoadTask loadTask = new LoadTask(this, context, uriUrl, filePath, handler, filePath, listener, progressWatcher);
        h.getWorkerHandler().post(loadTask);

        return true;
    }

    public Bitmap getCachedBitmap(String path) {
        // Unlike get, this goes through BitmapCache.get, which returns null on threads that cannot
        // create a Handler and never decodes.
        return BitmapCache.get(path, options);
    }


    public final Bitmap decodeScaled(AssetManager assets, String path) {

        if (options == null)
            options = new BitmapFactory.Options();

        // Bounds are measured only when the caller set no sample size above 1. The computed size
        // is put back to 1 after the decode, so the next image is measured for itself.
        boolean measured = autoSample && options.inSampleSize <= 1;
        // Example: a 4320x7680 image with 1080x1920 targets gets inSampleSize 2 and decodes at
        // 2160x3840.
        if (measured) {
            BitmapFactory.Options tempOptions = new BitmapFactory.Options();
            tempOptions.inJustDecodeBounds = true;
            decodeWithOptions(assets, path, tempOptions);
            int width = tempOptions.outWidth;
            int height = tempOptions.outHeight;
            options.inSampleSize = calculateSampleSize(tempOptions);
            // Clears a bounds-only flag a caller may have set, so this pass decodes pixels.
            options.inJustDecodeBounds = false;
        }

        Bitmap bitmap = decodeWithOptions(assets, path, options);
        if (measured) {
            options.inSampleSize = 1;
        }
        if (bitmap == null && assets == null) {    // fall back to a screen-sized RGB_565 decode
            bitmap = decodeScaledFile(path);
        }

        if (bitmap == null) {
            return bitmap;
        }

        // Continuing the example, both ratios are 0.5, so the bitmap is redrawn at 1080x1920.
        float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), targetWidth, targetHeight);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself, for example at scale 1. Only a separate copy
        // lets the source be recycled.
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
            bitmap = scaledBitmap;
        }

        return bitmap;
    }

    public final float computeScale(int width, int height, int w, int h) {
        float scale = 1.0f;

        float scaleW = (float) w / (float) width;
        float scaleH = (float) h / (float) height;

        // There is no scaling when either side already fits the target. Otherwise the larger ratio
        // is used, so the first side to reach its target stops the shrink and the other side stays
        // above it. For example, 2000x4000 into 1000x1000 gives max(0.5, 0.25) = 0.5, or
        // 1000x2000.
        if (scaleW >= 1.0 || scaleH >= 1.0) {
            scale = 1.0f;
        } else {
            if (scaleW >= scaleH) {
                scale = scaleW;
            } else {
                scale = scaleH;
            }
        }

        return scale;
    }

    public final Bitmap decodeWithOptions(AssetManager assets, String path, BitmapFactory.Options options) {
        Bitmap bitmap = null;

        // Asset paths are read as a stream that is closed in finally, whether or not decoding
        // succeeds.
        if (assets != null) {

            InputStream inputStream = null;
            try {
                inputStream = assets.open(path);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (IOException e) {

                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {}

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                        try {
                            CrashlyticsCore.getInstance().logException(e);
                        } catch (Throwable t) {}

                    }
                }
            }

        } else {

            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Error e) {

                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {}

            } catch (Exception e) {

                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {}

            }
        }

        return bitmap;
    }

    public final int[] getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
        } catch (Throwable e) {

            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {}

        }

        int[] values = new int[2];
        values[0] = dm.widthPixels;
        values[1] = dm.heightPixels;
        return values;
    }

    public final int calculateSampleSize(BitmapFactory.Options options) {

        int height = options.outHeight;
        int width = options.outWidth;

        int reqW = targetWidth;
        int reqH = targetHeight;

        int scale = 1;
        // Doubles a power-of-two scale while both halved dimensions divided by it still exceed the
        // targets. For 4320x7680 against 1080x1920 the halves are 2160 and 3840. Scale 1 passes,
        // but 3840/2 = 1920 is not above 1920, so 2 is returned.
        if ((height > reqH) || (width > reqW)) {
            int sizeW = width / 2;
            int sizeH = height / 2;
            for (; (sizeH / scale > reqH) && (sizeW / scale > reqW); scale *= 2);
        }

        return scale;
    }

    public final Bitmap decodeScaledFile(String filePath) {

        if (context != null) {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);

            //Device metrics
            int scrW = context.getResources().getDisplayMetrics().widthPixels;
            int scrH = context.getResources().getDisplayMetrics().heightPixels;

            //Scaling
            float rw = (float)opts.outWidth / (float)scrW;
            float rh = (float)opts.outHeight / (float)scrH;
            // Takes the larger image-to-screen ratio, truncated. A 3000x2000 image on a 1080x1920
            // screen gives 2.77 and 1.04, so 2. Ratios below 1 give 0, which BitmapFactory treats
            // as 1.
            opts.inSampleSize = (rw < rh) ? (int) rh : (int) rw;
            opts.inJustDecodeBounds = false;
            // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFile(filePath, opts);
        }

        return null;
    }
}
