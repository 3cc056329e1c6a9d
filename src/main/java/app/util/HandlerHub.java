/*
 * Process-wide holder of two Handlers: one on a started background HandlerThread and one on the
 * main looper. The instance is built on the first getInstance call, when SingletonHolder is
 * initialized, which the JVM does once and thread-safely.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerHub {

    private Handler workerHandler;

    private Handler mainHandler;

    private HandlerHub() {

        HandlerThread workerThread = new HandlerThread("net.vallara.goldeneye");

        // The thread must be started before getLooper, which waits until its looper is ready.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread controller = new HandlerThread("com.acb.loadcontroller.AcbAdPlacementController");

        controller.start();

        new Handler(controller.getLooper());

    }

    public static class SingletonHolder {

        public static final HandlerHub instance = new HandlerHub();

        public static HandlerHub getInstance() {

            return instance;

        }

    }

    public static final HandlerHub getInstance() {

        return SingletonHolder.getInstance();

    }

    public Handler getWorkerHandler() {

        return workerHandler;

    }

    public Handler getMainHandler() {

        return mainHandler;

    }

}
