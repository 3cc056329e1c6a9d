/*
 * Callback FrameTask invokes when a falling run completes.
 */
package app.falling;

public interface FinishListener {

    void onComplete();
}
