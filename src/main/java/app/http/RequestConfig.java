/*
 * Collects the settings for one HTTP request: URL, method, timeouts, redirect and cache flags,
 * headers, query parameters, a multipart or raw body, and file targets for transfers. Most setters
 * return this for chaining and check their input, each by its own rule. setParams returns nothing.
 * Several fields, such as retryCount, the separate timeout and the buffer sizes, are plain stored
 * values with no checks.
 */
package app.http;

import android.os.Build;
import android.text.TextUtils;

import net.jalvovia.FormPart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestConfig {
    // desc url
    public String url;

    // config for net
    public int retryCount = 0;
    /**
     * Timeouts are in milliseconds; both default to 60 seconds.
     */
    public int connectTimeout = 60 * 1000;
    public int readTimeout = 60 * 1000;
    public Boolean followRedirects = true;
    public Boolean doInput = true;
    /**
     * A third timeout kept apart from connectTimeout and readTimeout; setTimeout changes only this
     * one.
     */
    public int timeout = 60 * 1000;
    public boolean useCaches = false;
    public boolean keepAlive = true;

    /**
     * GET unless setMethod or setFormParts changes it.
     */
    public HttpConstants.HttpMethod method = HttpConstants.HttpMethod.GET;
    public Headers headers = new Headers();

    // desc desired user agent to be sent
    public String userAgent = defaultUserAgent();

    public Map<String, String> params = new HashMap<String, String>();
    // desc post file data
    public List<FormPart> formParts = new ArrayList<FormPart>();

    // cache body data
    public InputStream uploadStream;
    public OutputStream fileOutput;
    public File downloadFile;
    public File uploadFile;

    /**
     * Chunk sizes in bytes, 8 KiB each by default.
     */
    public int downloadBufferSize = 8 * 1024;
    public int uploadBufferSize = 8 * 1024;
    public File tempFile;

    public RequestConfig(String url) {
        this.url = url;
    }

    public RequestConfig setConnectTimeout(int ms) {
        // Zero or negative values are ignored and the previous timeout is kept.
        if (ms <= 0) {
            return this;
        }

        this.connectTimeout = ms;
        return this;
    }
    
    public RequestConfig setMethod(HttpConstants.HttpMethod method) {
        this.method = method;
        return this;
    }

    public RequestConfig setFormParts(List<FormPart> parts) {
        reset();
        // Setting parts always switches the method to POST; a later setMethod call overrides it.
        this.method = HttpConstants.HttpMethod.POST;
        this.formParts = parts;

        return this;
    }

    public RequestConfig setBody(byte[] bytes) {
        // A null body is ignored and leaves any earlier body in place.
        if (bytes == null) {
            return this;
        }

        reset();
        // The array is wrapped, not copied, so changing it before the body is sent changes what is
        // sent.
        uploadStream = new ByteArrayInputStream(bytes);
        return this;
    }

    public final void reset() {

    }

    public void setParams(Map<String, String> params) {
        reset();
        // Replaces the whole map rather than merging, and keeps the caller's map itself, so later
        // changes to it show here.
        this.params = params;
    }

    public RequestConfig setReadTimeout(int timeout) {
        // Unlike the connect timeout, zero is accepted here; only negative values are ignored.
        if (timeout < 0) {
            return this;
        }
        this.readTimeout = timeout;
        return this;
    }

    public RequestConfig setTimeout(int ms) {
        // No range check here, unlike setConnectTimeout and setReadTimeout.
        this.timeout = ms;
        return this;
    }

    public RequestConfig setRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    /**
     * An inner, non-static class, so each Headers belongs to a RequestConfig instance. Values are
     * lists so one key can carry several.
     */
    public class Headers {
        public Map<String, ArrayList<String>> headers = new HashMap<String, ArrayList<String>>(0);

        public Map<String, ArrayList<String>> getHeaders() {
            return headers;
        }

        public void addHeader(String key, String value) {
            if (TextUtils.isEmpty(key)) {
                // Empty keys and null values are dropped without any error.
                return;
            }

            if (value == null) {
                return;
            }

            // Content-Length is never stored, so callers cannot set it through this map.
            if (key.equalsIgnoreCase("Content-Length")) {
                return;
            }

            // Keys are case-sensitive here, so "Accept" and "accept" get separate lists; repeating
            // a key appends another value.
            ArrayList<String> vs = headers.get(key);
            if (vs == null) {
                vs = new ArrayList<>(1);
            }

            vs.add(value);
            headers.put(key, vs);
        }

        public void setHeader(String key, String value) {
            // Removes only the key in exactly this case before adding. With a null value nothing
            // is added, so setHeader(key, null) deletes the key.
            headers.remove(key);
            addHeader(key, value);
        }

        public void setHeaders(Map<String, String> values) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Applied one by one through setHeader, so each key's earlier values are replaced
                // and null values delete keys.
                setHeader(entry.getKey(), entry.getValue());
            }
        }


    }

    /**
     * Called from a field initializer, so every request starts with this agent; it has the form
     * "HSHttpURLConnection (<manufacturer> <model>; Android <release>/<sdk>)".
     */
    public final String defaultUserAgent() {
        // Being final, this method cannot be overridden, so the field initializer never reaches
        // subclass code that is not set up yet.
        StringBuilder buffer = new StringBuilder("HSHttpURLConnection (");

        buffer.append(android.os.Build.MANUFACTURER)
                .append(" ")
                .append(android.os.Build.MODEL)
                .append("; ")
                .append("Android ").append(android.os.Build.VERSION.RELEASE)
                .append("/").append(android.os.Build.VERSION.SDK_INT)
                .append(")");

        return buffer.toString();
    }
}
