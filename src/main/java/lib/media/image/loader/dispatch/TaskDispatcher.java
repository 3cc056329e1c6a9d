/*
 * A one-method hook that receives each download task together with whether it should start at
 * once.
 */
package lib.media.image.loader.dispatch;

import lib.media.image.loader.download.DownloadTask;

/**
 * Starts the image loader's downloads when set on a BitmapLoader (for example to queue them); the
 * loader starts each task itself when none is set.
 */
public interface TaskDispatcher {
    void dispatch(DownloadTask task, boolean startNow);
}
