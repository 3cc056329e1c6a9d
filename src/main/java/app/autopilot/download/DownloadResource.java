/*
 * Describes one downloadable item by id and url, with public fields for its content type, suffix
 * and fetched content, the content held as either a stream or a file.
 */
package app.autopilot.download;

import java.io.File;
import java.io.InputStream;

public class DownloadResource {

    public String       id;
    public String       contentType;
    public String       url;
    public String       suffix;
    public InputStream  stream;
    public File         file;

    /**
     * suffix and contentType stay empty until set from outside. id and url are overwritten by the
     * arguments, so they can end up null.
     */
    public DownloadResource(String id, String url) {
        this.id = "";
        this.url = "";
        this.suffix = "";
        this.contentType = "";
        this.stream = null;
        this.id = id;
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public String getSuffix() {
        return suffix;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getId() {
        return id;
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True when stream, file or both are set.
     */
    public boolean hasContent() {
        return (stream != null) || (file != null);
    }
}
