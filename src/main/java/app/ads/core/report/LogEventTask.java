/*
 * Holds one analytics event (name, params, meta) and the TridentLogManager that will log it. It is
 * posted to the worker handler, and when it runs it sends the dispatch through
 * SafeRunner.runGuarded by way of LogEventRunnable.
 */
package app.ads.core.report;

import com.google.gson.JsonObject;

import app.util.SafeRunner;

import java.util.Map;

public class LogEventTask implements Runnable {
    final String eventName;
    final Map params;
    final JsonObject meta;
    final TridentLogManager manager;

    public LogEventTask(TridentLogManager manager, String eventName, Map params, JsonObject meta) {
        this.manager = manager;
        this.eventName = eventName;
        this.params = params;
        this.meta = meta;
    }

    @Override
    public void run() {
        SafeRunner.runGuarded(new LogEventRunnable(this), "AcbTridentLogEventManager");
    }
}
