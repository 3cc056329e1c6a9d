/*
 * Singleton that, once init has run, owns a background handler which sends the local broadcast
 * autopilot.PUBLISHER_DATA_FETCH_FINISHED when it handles message 1 or 2. checkTimeout is what
 * triggers message 2.
 */
package app.autopilot.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.autopilot.targeting.DebugLog;

public class PublisherInitTimer {

  private Handler handler;
  private long startTime = 0L;
  private Context context;

  private static class InstanceHolder {

    private static final PublisherInitTimer INSTANCE = new PublisherInitTimer();
  }

  public static PublisherInitTimer getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private PublisherInitTimer() {
  }

  public void init(Context context) {

    // Only the first call stores a context and starts the thread; later calls are ignored.
    if (this.context != null) {
      return;
    }
    this.context = context;

    HandlerThread handlerThread = new HandlerThread("InitialThread");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

      @Override
      public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // Message 1 logs and falls through into 2; both clear pending messages before
        // broadcasting, and every case returns false.
        case 1:
          DebugLog.info("get publisherData ----> MSG_GET_APPSFLYER_DATA_TIME_OUT");
        case 2:
          handler.removeCallbacksAndMessages(null);
          android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("autopilot.PUBLISHER_DATA_FETCH_FINISHED"));
        default:
          return false;
        }
      }
    });

    startTime = System.currentTimeMillis();
  }

  /**
   * Requires init to have run, since handler is null before it. Elapsed time is negative only if
   * the clock moves back, so this normally sends message 2 at once.
   */
  public void checkTimeout() {
    long elapsed = System.currentTimeMillis() - startTime;
    if (elapsed >= 0) {
      handler.sendMessage(handler.obtainMessage(2));
    }
  }

}
