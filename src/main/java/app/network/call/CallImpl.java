package app.network.call;

import h.b_2;
import h.d_2;
import h.r;

import java.util.concurrent.Executor;

/**
 * Every result reaches the callback only through executor.execute.
 */
public final class CallImpl<T> implements Call<T> {
    private final Executor executor;
    private final b_2<T> delegate;

    public CallImpl(Executor executor, b_2<T> delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        delegate.a(new d_2<T>() {
            @Override
            public void a(b_2<T> call, r<T> response) {
                // When c() is false, the text from d() becomes the failure message.
                if (response.c()) {
                    onSuccess(response.a());
                } else {
                    onFailure(response.d());
                }
            }

            @Override
            public void a(b_2<T> call, Throwable t) {
                // getMessage can return null, so onFailure may receive null.
                onFailure(t.getMessage());
            }

            private void onSuccess(final T body) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the request still runs and its result is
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
