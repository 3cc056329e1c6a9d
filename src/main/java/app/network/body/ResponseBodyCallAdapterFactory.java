/*
 * Supplies a Retrofit call adapter only for service methods declared to return ResponseBodyCall.
 * Their responses are read as a raw ResponseBody, and each Retrofit call is handed, together with
 * Retrofit's callback executor, to a new ResponseBodyCall.
 */
package app.network.body;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class ResponseBodyCallAdapterFactory extends CallAdapter.Factory {
    private ResponseBodyCallAdapterFactory() {
    }

    public static ResponseBodyCallAdapterFactory getInstance() {
        return ResponseBodyCallAdapterFactory.InstanceHolder.getInstance();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // The check compares class identity, so only that exact type matches, and null lets
        // Retrofit try its next factory.
        if (returnType != ResponseBodyCall.class) {
            return null;
        }

        return new CallAdapter<ResponseBody, ResponseBodyCall>() {
            @Override
            public Type responseType() {
                // The response type is always ResponseBody, whatever the method declares.
                return ResponseBody.class;
            }

            @Override
            public ResponseBodyCall adapt(Call<ResponseBody> call) {
                return new ResponseBodyCall(retrofit.callbackExecutor(), call);
            }
        };
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance once, even across threads.
     */
    private static class InstanceHolder {
        private static final ResponseBodyCallAdapterFactory instance = new ResponseBodyCallAdapterFactory();

        private static ResponseBodyCallAdapterFactory getInstance() {
            return ResponseBodyCallAdapterFactory.InstanceHolder.instance;
        }
    }
}
