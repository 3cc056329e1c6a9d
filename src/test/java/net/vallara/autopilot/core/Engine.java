/*
 * Start this helper before any activity of the test runs. start() first resets what AutopilotApi
 * answers and records, restarts StubServer and clears the recorded broadcasts. It then lets
 * leftover engine work finish, resets the engine's singletons in place and registers a new
 * AutopilotProvider. Finally it sends CALL_RTOT_INIT and registers one receiver that records
 * CONFIG_FETCH_FINISHED broadcasts and counts the topics sent to preload. fetch() depends on those
 * two records to know when a fetch and all its preloads are over, and await() drives the main
 * looper for work that plain threads post back to it.
 */
package net.vallara.autopilot.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.autopilot.AutopilotHelper;
import app.autopilot.config.CountryDetector;
import app.autopilot.config.EventConfigHandler;
import app.autopilot.config.EventManager;
import app.autopilot.config.RemoteConfig;
import app.autopilot.config.RtotAlertManager;
import app.autopilot.config.SessionManager;
import app.autopilot.config.TopicManager;
import app.resource.download.ResourceManager;
import app.util.HandlerHub;
import server.AutopilotApi;
import server.StubServer;

/**
 * Test help: the engine's singletons outlive the application Robolectric makes for each test, so
 * start() renews them and starts the engine for this test's application as a new process would;
 * the stand-in server; waits that run the loopers.
 */
final class Engine {

    /**
     * Prefix of the engine's broadcast actions. Both the receivers that are dropped and the one
     * that is registered use it.
     */
    private static final String ACTION = "net.vallara.autopilot.";

    /** The CONFIG_FETCH_FINISHED broadcasts since start(). */
    static final List<Intent> finished = new CopyOnWriteArrayList<>();
    /** The topics sent to preload since start(); each ends in a CONFIG_FETCH_FINISHED of its own. */
    private static int preloading;

    static Application start() throws Exception {
        return start("CN");
    }

    /** Starts with the stand-in answering this country ("" for none). */
    static Application start(String country) throws Exception {
        // The answers are set before the stand-in can serve any request of this test.
        AutopilotApi.country = country;
        // These answer settings are static and would otherwise carry over from the previous test.
        AutopilotApi.countryLookups = 0;
        AutopilotApi.answer409 = false;
        AutopilotApi.events.clear();
        AutopilotApi.submits = 0;
        StubServer.start();
        finished.clear();
        preloading = 0;
        Application app = RuntimeEnvironment.getApplication();
        // The first application of a JVM starts an engine itself (its CALL_RTOT_INIT call creates
        // the provider on HandlerHub's worker thread): let that and the engine's thread end, and
        // drop the receivers an old engine left on this application, before the renewal.
        Looper worker = HandlerHub.getInstance().getWorkerHandler().getLooper();
        shadowOf(worker).idle();
        shadowOf(EventConfigHandler.getHandler().getLooper()).idle();
        // Only receivers for these two actions are taken off the application; others registered on
        // it stay.
        for (String action : new String[] {"TOPICS_READY_TO_PRELOAD_RESOURCE", "USER_INIT_COMPLETE"}) {
            for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(ACTION + action))) {
                app.unregisterReceiver(receiver);
            }
        }
        // These singletons are reset in place by renew, so any reference already held to them sees
        // the new state.
        for (Object single : new Object[] {RemoteConfig.getInstance(), TopicManager.getInstance(),
                EventManager.getInstance(), ResourceManager.getInstance()}) {
            renew(single);
        }
        // SessionManager and CountryDetector are replaced through their assignable static fields
        // instead of being renewed.
        SessionManager.INSTANCE = new SessionManager();
        CountryDetector.instance = new CountryDetector();
        RtotAlertManager.appContext = null;
        // The provider is registered under the package name plus ".autopilot", the authority that
        // AutopilotProvider.getUri calls go to.
        AutopilotProvider provider = Robolectric.setupContentProvider(AutopilotProvider.class, app.getPackageName() + ".autopilot");
        // The helper is initialized again only when it holds another application's context. Within
        // the same application it keeps its state.
        if (AutopilotHelper.appContext != app.getApplicationContext()) {
            AutopilotHelper.appContext = null;
            AutopilotHelper.initialize(app);
            shadowOf(worker).idle(); // its CALL_RTOT_INIT call runs there
        }
        provider.call("CALL_RTOT_INIT", null, null);
        IntentFilter filter = new IntentFilter(ACTION + "CONFIG_FETCH_FINISHED");
        filter.addAction(ACTION + "TOPICS_READY_TO_PRELOAD_RESOURCE");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each preload broadcast raises preloading by its number of topics. For example, a
                // preload of topics ["topic-1002"] sets it to 1, so fetch() waits for 2 FINISHED
                // broadcasts: the fetch's own and the topic's.
                if (intent.getAction().endsWith("FINISHED")) {
                    finished.add(intent);
                } else {
                    preloading += intent.getStringArrayExtra("EXTRA_UPDATE_TOPICS").length;
                }
            }
        }, filter);
        return app;
    }

    /**
     * Lets the first session's delayed fetch run and waits for its end: its CONFIG_FETCH_FINISHED
     * and that of each topic it preloads, so none of it runs on into the next test (whose engine
     * is the same objects).
     */
    static void fetch() {
        // Moves the main looper's clock ahead 31 s without real waiting, so any delayed task due
        // within that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // One more FINISHED than topics preloading means the fetch's own broadcast and every
        // preload's broadcast have arrived.
        await(() -> finished.size() > preloading);
        // Runs what the broadcasts left on the engine's handler thread before the test goes on.
        shadowOf(EventConfigHandler.getHandler().getLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (at most 20 s): for what the engine does on
     * plain threads (its HTTP requests, task pools and country lookup), which no looper runs.
     */
    static void await(BooleanSupplier condition) {
        // Real time is measured here, not looper time, because the work waited for runs on real
        // threads.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Gives those threads a turn between looper runs.
            Thread.yield();
        }
    }

    /** Gives the object the fields of a newly made one. */
    private static void renew(Object single) throws Exception {
        // The class needs a no-argument constructor, which may be private; setAccessible allows
        // calling it.
        Constructor<?> constructor = single.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        // Only fields declared by the class itself are copied, not those of a superclass. Static
        // fields are skipped so that INSTANCE-style fields stay as they are. Final instance fields
        // are set too, which setAccessible permits.
        for (Field field : single.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(single, field.get(fresh));
            }
        }
    }
}
