/*
 * Per-frame contract: update advances one step within the given size; stop ends it.
 */
package app.falling;

public interface Falling {

    void update(int width, int height);

    void stop();
}
