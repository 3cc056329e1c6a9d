/*
 * The asynchronous request handle ApiService returns, and enqueue hands its outcome to a Callback.
 */
package app.network.call;

public interface Call<T> extends CallMarker {
    void enqueue(Callback<T> callback);
}
