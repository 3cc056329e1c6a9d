/*
 * Signs at send time: execute() builds the signed fields and only then hands over to
 * HttpDownloader, so setParam must come before fetch() or execute(). When the signer has no usable
 * key, the failure goes through onFailure and is returned, and nothing is sent.
 */
package app.autopilot.download;

import org.json.JSONObject;

import java.util.HashMap;

import app.http.HttpConstants;
import app.http.SignedRequest;
import app.util.ErrorInfo;

/**
 * The autopilot's signed JSON request: the JSON goes out as SignedRequest signs it (content,
 * signature, sig_kv, cten=p), as a form body for POST and as query params for GET.
 */
public class HttpTask extends HttpDownloader {

    private final JSONObject params;
    private final SignedRequest signer;

    public HttpTask(String url, HttpConstants.HttpMethod method, JSONObject params) {
        super(url, method);
        this.params = params;
        signer = new SignedRequest(url, method, params);
    }

    /**
     * The 32-character sign key and its version.
     */
    public void setParam(String signKey, String keyVersion) {
        signer.setSignKeys(signKey, keyVersion);
    }

    public void fetch() {
        start();
    }

    @Override
    public ErrorInfo execute() {
        try {
            // Built afresh on each call from the params given at construction.
            HashMap<String, String> signed = signer.buildParams(params, false);
            // POST carries the signed fields as a URL-encoded form body; other methods carry them
            // as query parameters.
            if (config.method == HttpConstants.HttpMethod.POST) {
                setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                setBody(SignedRequest.toQueryString(signed));
            } else {
                setParams(signed);
            }
        } catch (SignedRequest.HashKeyException e) {
            error = new ErrorInfo(-106, "Invalid or No Available Hash Key");
            onFailure(error);
            return error;
        }
        return super.execute();
    }
}
