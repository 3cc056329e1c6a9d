/*
 * Lazily creates one background HandlerThread and its Handler on first request; synchronized so
 * concurrent callers share the same instance.
 */
package app.autopilot.config;

import android.os.Handler;
import android.os.HandlerThread;

public class EventConfigHandler {

  private static Handler handler;

  public static synchronized Handler getHandler() {
    if (handler == null) {
      HandlerThread thread = new HandlerThread("AutopilotEventConfigThread");
      thread.start();
      handler = new Handler(thread.getLooper());
    }
    return handler;
  }
}
