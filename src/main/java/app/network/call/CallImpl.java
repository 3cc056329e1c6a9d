/*
 * Adapts a Retrofit call to the app's Callback. enqueue starts the request through Retrofit's
 * asynchronous enqueue, then maps each outcome to onSuccess with the parsed body or onFailure with
 * a message. Each delivery is posted to the executor given at construction, so callback code runs
 * where that executor runs its tasks and not on the thread that finished the request.
 */
package app.network.call;

import retrofit2.Response;

import java.util.concurrent.Executor;

public final class CallImpl<T> implements Call<T> {
    private final Executor executor;
    private final retrofit2.Call<T> delegate;

    public CallImpl(Executor executor, retrofit2.Call<T> delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        delegate.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(retrofit2.Call<T> call, Response<T> response) {
                // When isSuccessful() is false, the status message becomes the failure message.
                if (response.isSuccessful()) {
                    // The body is passed on as it is, so a successful response with no content
                    // reaches onSuccess as null.
                    onSuccess(response.body());
                } else {
                    onFailure(response.message());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<T> call, Throwable t) {
                // Network and conversion errors land here, and getMessage can be null, which the
                // callback then receives.
                onFailure(t.getMessage());
            }

            private void onSuccess(final T body) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed: the request still runs and its result is
                        // dropped.
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    }
                });
            }

            private void onFailure(final String message) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    }
                });
            }
        });
    }
}
