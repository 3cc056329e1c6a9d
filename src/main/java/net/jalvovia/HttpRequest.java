/*
 * Maps a JSONObject of params onto the string params of the underlying app.http request, and maps
 * an HttpTask.HttpCallback onto its result listener.
 */
package net.jalvovia;

import app.http.HttpConstants;
import app.util.ErrorInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An HttpTask whose JSON params are sent as request params (nested values as their JSON text),
 * answering an HttpTask.HttpCallback.
 */
public class HttpRequest extends HttpTask {

    public HttpRequest(String url, HttpConstants.HttpMethod method, JSONObject params) {
        super(url, method);
        Map<String, String> map = new HashMap<>();
        // params.keys() is called directly, so params must be non-null; an empty object gives an
        // empty map.
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value becomes String.valueOf of its JSON value: 3 becomes "3", a nested object
            // becomes its JSON text, and a JSON null becomes "null".
            map.put(key, String.valueOf(params.opt(key)));
        }
        setParams(map);
    }

    public void setCallback(final HttpTask.HttpCallback callback) {
        setFinishListener(new ResultListener() {
            @Override
            public void onSuccess(app.http.HttpRequest request) {
                // Reports this wrapper rather than the request the listener received, so callbacks
                // get the HttpTask view.
                callback.onSuccess(HttpRequest.this);
            }

            @Override
            public void onFailure(app.http.HttpRequest request, ErrorInfo e) {
                callback.onFailure(HttpRequest.this, e);
            }
        });
    }
}
