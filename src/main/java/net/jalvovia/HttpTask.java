/*
 * Thin layer on app.http.HttpRequest: the getters rename the parent's isSuccessful, getJson and
 * getError, and HttpCallback is the listener shape that net.jalvovia.HttpRequest.setCallback
 * adapts.
 */
package net.jalvovia;

import app.http.HttpConstants;
import app.util.ErrorInfo;

import org.json.JSONObject;

/**
 * An app.http request that execute() runs inline on the calling thread; its result is read
 * back as success, JSON body and error text.
 */
public class HttpTask extends app.http.HttpRequest {

    public interface HttpCallback {
        void onSuccess(HttpTask task);

        void onFailure(HttpTask task, ErrorInfo errorInfo);
    }

    public HttpTask(String url, HttpConstants.HttpMethod method) {
        super(url, method);
    }

    @Override
    public ErrorInfo execute() {
        // Called by the user before the request has run: run it inline. The request's own run
        // (state Running) does the work.
        if (state == RequestState.Init) {
            // runSync must be set before startRequest; HttpRequestTest.runInline uses the same
            // pair to run a request on the test thread.
            runSync = true;
            return startRequest();
        }
        return super.execute();
    }

    public boolean isSuccess() {
        return isSuccessful();
    }

    public JSONObject getResponseJson() {
        return getJson();
    }

    public String getErrorMessage() {
        // A request with no error gives an empty string rather than null.
        return getError() == null ? "" : getError().getMessage();
    }
}
