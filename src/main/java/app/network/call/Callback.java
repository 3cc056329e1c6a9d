/*
 * Receives a call's outcome: the parsed body on success, or else a message.
 */
package app.network.call;

public interface Callback<T> {
    void onSuccess(T data);

    void onFailure(String message);
}
