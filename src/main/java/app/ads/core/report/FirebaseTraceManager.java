/*
 * Starts and stops Firebase Performance custom traces and hands callers a string id to stop them
 * later. startTrace creates a trace, optionally gives it one attribute, stores it in the static
 * traces map under its identity hash code, starts it, and returns that code as text. endTrace
 * removes the trace by that id, optionally adds an attribute, and stops it. Both do their Firebase
 * work inside SafeRunner.runGuarded.
 */
package app.ads.core.report;

import android.text.TextUtils;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.util.Logger;
import app.util.SafeRunner;

import java.util.HashMap;
import java.util.Map;

public class FirebaseTraceManager {

    private static Map<String, Trace> traces = new HashMap<>();

    /**
     * Starts a trace with no attribute; the returned id is what endTraceById expects.
     */
    public static String startTraceById(String name) {
        return startTrace(name, null, null);
    }


    public static void endTraceById(String id) {
        endTrace(id, null, null);
    }


    public static void endTrace(final String id, final String key, final String value) {

        Logger.debug("AcbFirebasePerformanceManager", "endTrace " + id);


        // A null or empty id is ignored before any work is queued.
        if(traces == null || TextUtils.isEmpty(id)) {
            return;
        }

        SafeRunner.runGuarded( new Runnable() {
            @Override
            public void run() {
                // Removing rather than reading means a second end call with the same id finds
                // nothing and does nothing.
                Trace trace = traces.remove(id);
                if(trace != null) {
                    // The attribute is added only when both key and value are non-empty.
                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        trace.putAttribute(key, value);
                    }
                    trace.stop();
                    Logger.debug("AcbFirebasePerformanceManager", "endTrace done " + id);
                }
            }

        }, "AcbFirebasePerformanceManager");
    }


    /**
     * Carries the id out of the runnable; startTrace returns whatever it holds once runGuarded
     * returns.
     */
    private static String lastTraceId;


    public static String startTrace(final String name, final String key, final String value) {
        // Reset first so the returned value is empty, not an earlier trace's id, if the runnable
        // does not reach its last line.
        lastTraceId = "";

        SafeRunner.runGuarded( new Runnable() {
            @Override
            public void run() {
                Logger.debug("AcbFirebasePerformanceManager", "startTrace " + name);
                Trace myTrace = FirebasePerformance.getInstance().newTrace(name);
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    myTrace.putAttribute(key, value);
                }

                // The id is the trace's identity hash code as decimal text; for example, 12345
                // becomes "12345".
                int idenInt = System.identityHashCode(myTrace);

                traces.put(idenInt + "" , myTrace);

                myTrace.start();

                Logger.debug("AcbFirebasePerformanceManager", "startTrace done " + name);

                lastTraceId = idenInt + "";
            }

        }, "AcbFirebasePerformanceManager");

        return lastTraceId;
    }
}
