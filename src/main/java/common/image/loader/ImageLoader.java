/*
 * Wraps an activity for Glide calls; each with() makes a new instance, and clear frees the
 * in-memory images of Glide's single shared instance.
 */
package common.image.loader;

import android.app.Activity;

import com.bumptech.glide.Glide;

/**
 * The app's image loader, over Glide.
 */
public class ImageLoader {

    private final Activity activity;

    private ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(activity);
    }

    /** Drops the images held in memory. */
    public void clear() {
        // Glide requires this call on the main thread.
        Glide.get(activity).clearMemory();
    }
}
