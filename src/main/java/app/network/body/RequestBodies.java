/*
 * Wraps JSON text in an OkHttp body tagged application/json with UTF-8; the text is sent as given,
 * without validation.
 */
package app.network.body;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies of the game server's calls.
 */
public final class RequestBodies {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RequestBodies() {
    }

    public static RequestBody create(String json) {
        return RequestBody.create(JSON, json);
    }
}
