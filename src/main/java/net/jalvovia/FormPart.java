/*
 * Holds one part of a form: a key and value, plus an optional content type, file name, file or
 * stream that marks it as carrying data.
 */
package net.jalvovia;

import java.io.File;
import java.io.InputStream;

public class FormPart {

    public String contentType;
    public File file;
    public String fileName;

    public String key;
    public String value;

    public InputStream stream;

    /**
     * contentType and fileName start as empty strings rather than null, while file stays null. The
     * key and value are replaced by the arguments, which may be null.
     */
    public FormPart(String key, String value) {
        this.key = "";
        this.value = "";

        this.contentType = "";
        this.fileName = "";
        this.stream = null;

        this.key = key;
        this.value = value;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public String getValue() {
        return value;
    }

    /**
     * True when either a stream or a file is set. isFile uses this same test, so a part that has
     * only a stream also counts as a file.
     */
    public boolean hasData() {
        return stream != null || file != null;
    }

    public String getName() {
        return getKey();
    }

    public boolean isFile() {
        return hasData();
    }
}
