/*
 * Result callbacks for a load: a decoded bitmap, or an ErrorInfo.
 */
package image.cache;

import android.graphics.Bitmap;

import app.util.ErrorInfo;

public interface LoadListener {

    void onResult(ErrorInfo errorInfo);

    void onBitmapLoaded(Bitmap bitmap);

}
