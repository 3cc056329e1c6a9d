/*
 * The object ResponseBodyCallAdapterFactory returns for each call whose method is declared to
 * return this type.
 */
package app.network.body;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.util.concurrent.Executor;

public class ResponseBodyCall implements BodyCall {

    public ResponseBodyCall(Executor executor, Call<ResponseBody> delegate) {
    }

}
