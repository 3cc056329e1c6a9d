/*
 * Namespace for the progress callback that DownloadTask forwards from each received body chunk.
 */
package lib.media.image.loader.download;

/**
 * Download side of the image loader.
 */
public interface Downloader {

    /**
     * Told how many bytes of the answer have arrived, of total (0 when the server gives no length).
     */
    interface ProgressListener {
        void onProgress(long downloaded, long total);
    }
}
