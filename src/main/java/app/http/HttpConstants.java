/*
 * Wraps a single HttpURLConnection for one exchange, which must run in order. Create it through a
 * method factory, set options and headers, write a body through getOutputStream or the multipart
 * helpers, then ask for the status. getStatusCode closes the body, adding the closing boundary if
 * parts were written, before the response is read. getInputStream calls it, so reading never
 * starts with the body still open. Header changes must come first, since the connection opens when
 * the output stream is first requested.
 */
package app.http;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * One connection that HttpRequest drives, over HttpURLConnection: request setup, a raw or
 * multipart body, then status, headers and the answer's stream (the error stream for 4xx/5xx).
 */
public class HttpConstants {

    public enum HttpMethod {
        GET, POST, PUT, HEAD, DELETE
    }

    public interface UploadProgressListener {
        void onProgress(long nextStart, long contentLen);
    }

    /**
     * Fixed separator written both in the Content-Type header and before every part; the final
     * marker adds two dashes after it.
     */
    private static final String BOUNDARY = "----HttpConstantsBoundary7MA4YWxkTrZu0gW";

    private final HttpURLConnection connection;
    private BufferedOutputStream output;
    private boolean multipart;
    private UploadProgressListener uploadListener;
    private int retryCount;

    public HttpConstants(String url, HttpMethod method) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        // Only POST and PUT are prepared to send a body; the other methods must not write to
        // getOutputStream.
        connection.setDoOutput(method == HttpMethod.POST || method == HttpMethod.PUT);
    }

    public static void validateUrl(String url) throws IOException {
        // Parsing only: a malformed URL throws MalformedURLException, an IOException, and no
        // connection is opened.
        new URL(url);
    }

    public static HttpConstants get(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConstants(withQuery(url, params, encode), HttpMethod.GET);
    }

    public static HttpConstants post(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConstants(withQuery(url, params, encode), HttpMethod.POST);
    }

    public static HttpConstants put(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConstants(withQuery(url, params, encode), HttpMethod.PUT);
    }

    public static HttpConstants head(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConstants(withQuery(url, params, encode), HttpMethod.HEAD);
    }

    public static HttpConstants delete(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConstants(withQuery(url, params, encode), HttpMethod.DELETE);
    }

    private static String withQuery(String url, Map<String, String> params, boolean encode) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty one, a=. Parameters follow the map's iteration
            // order, and an empty map leaves the URL unchanged.
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(separator).append(encode ? URLEncoder.encode(entry.getKey(), "UTF-8") : entry.getKey())
                    .append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            separator = '&';
        }
        return sb.toString();
    }

    public void setFollowRedirects(boolean follow) {
        connection.setInstanceFollowRedirects(follow);
    }

    public void setTimeout(int ms) {
        // One value sets both the connect and the read timeout, in milliseconds.
        connection.setConnectTimeout(ms);
        connection.setReadTimeout(ms);
    }

    /**
     * Kept for the request; HttpURLConnection itself retries a failed connection on the routes it
     * has, so no loop is made here.
     */
    public void setRetryCount(int count) {
        retryCount = count;
    }

    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    public void setKeepAlive(boolean keepAlive) {
        connection.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
    }

    public void setHeader(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public void connect() throws IOException {
        connection.connect();
    }

    public BufferedOutputStream getOutputStream() throws IOException {
        if (output == null) {
            // Created once and reused so all parts go to the same buffer; getStatusCode closes it
            // and clears the field.
            output = new BufferedOutputStream(connection.getOutputStream());
        }
        return output;
    }

    public void setUploadListener(UploadProgressListener listener) {
        uploadListener = listener;
    }

    private void startPart(String name, String fileName, String contentType) throws IOException {
        // The multipart header is set before getOutputStream is first called, because request
        // headers can no longer change once the connection is open.
        if (!multipart) {
            multipart = true;
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        }
        // Each part starts with --boundary, a Content-Disposition line, an optional Content-Type
        // line and a blank line, all CRLF-terminated.
        StringBuilder sb = new StringBuilder("--").append(BOUNDARY).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            sb.append("; filename=\"").append(fileName).append('"');
        }
        sb.append("\r\n");
        if (contentType != null && contentType.length() > 0) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        getOutputStream().write(sb.append("\r\n").toString().getBytes("UTF-8"));
    }

    public void addFormField(String name, String value) throws IOException {
        startPart(name, null, null);
        // The trailing CRLF separates the value from the next boundary line. A null value is
        // written as the text null.
        getOutputStream().write((value + "\r\n").getBytes("UTF-8"));
    }

    public void addFile(String name, String contentType, String fileName, InputStream in) throws IOException {
        startPart(name, fileName, contentType);
        // available() is only an estimate and may be 0, so the reported total is never less than
        // what has been written. With 0 available, the first 8192 bytes report 8192 of 8192.
        long contentLen = in.available();
        long written = 0;
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                // Writes to the field directly, relying on startPart having created the stream.
                output.write(buffer, 0, n);
                written += n;
                if (uploadListener != null) {
                    uploadListener.onProgress(written, Math.max(contentLen, written));
                }
            }
        } finally {
            // The caller's stream is closed here even when a write fails.
            in.close();
        }
        output.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * Ends a multipart body and closes the request body first, so the answer is read after all
     * of the request is sent.
     */
    public int getStatusCode() throws IOException {
        if (output != null) {
            if (multipart) {
                output.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                // Clearing the flag and the stream lets getStatusCode be called again, as
                // getInputStream does, without writing a second end marker or closing twice.
                multipart = false;
            }
            output.close();
            output = null;
        }
        return connection.getResponseCode();
    }

    public String getStatusMessage() throws IOException {
        return connection.getResponseMessage();
    }

    public Map<String, List<String>> getResponseHeaders() {
        return connection.getHeaderFields();
    }

    public InputStream getInputStream() throws IOException {
        // HttpURLConnection throws from getInputStream for status 400 and above, so those answers
        // are read from the error stream.
        if (getStatusCode() < 400) {
            return connection.getInputStream();
        }
        InputStream error = connection.getErrorStream();
        // getErrorStream returns null when there is no error body; an empty stream is returned
        // instead so callers always have one to read.
        return error != null ? error : new ByteArrayInputStream(new byte[0]);
    }

    public void disconnect() {
        connection.disconnect();
    }
}
