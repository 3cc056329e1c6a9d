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
import app.autopilot.config.AppContextHolder;
import app.autopilot.config.CountryDetector;
import app.autopilot.config.EventConfigHandler;
import app.autopilot.config.EventManager;
import app.autopilot.config.RemoteConfig;
import app.autopilot.config.RtotAlertManager;
import app.autopilot.config.SessionManager;
import app.autopilot.config.TopicManager;
import app.resource.download.ResourceManager;
import server.AutopilotApi;
import server.StubServer;

/**
 * Test help: the engine's singletons outlive the application Robolectric makes for each test, so
 * start() renews them and starts the engine for this test's application as a new process would;
 * the stand-in server; waits that run the loopers.
 */
final class Engine {

    /** The CONFIG_FETCH_FINISHED broadcasts since start(). */
    static final List<Intent> finished = new CopyOnWriteArrayList<>();

    static Application start() throws Exception {
        return start("CN");
    }

    /** Starts with the stand-in answering this country ("" for none). */
    static Application start(String country) throws Exception {
        StubServer.start();
        AutopilotApi.country = country;
        AutopilotApi.countryLookups = 0;
        AutopilotApi.answer409 = false;
        AutopilotApi.events.clear();
        AutopilotApi.submits = 0;
        finished.clear();
        Application app = RuntimeEnvironment.getApplication();
        for (Object single : new Object[] {RemoteConfig.getInstance(), TopicManager.getInstance(),
                EventManager.getInstance(), ResourceManager.getInstance()}) {
            renew(single);
        }
        SessionManager.INSTANCE = new SessionManager();
        CountryDetector.instance = new CountryDetector();
        RtotAlertManager.appContext = null;
        Field holder = AppContextHolder.class.getDeclaredField("APPLICATION");
        holder.setAccessible(true);
        holder.set(null, null);
        AutopilotProvider provider = Robolectric.setupContentProvider(AutopilotProvider.class, app.getPackageName() + ".autopilot");
        if (AutopilotHelper.appContext != app.getApplicationContext()) {
            AutopilotHelper.appContext = null;
            AutopilotHelper.initialize(app);
        }
        provider.call("CALL_RTOT_INIT", null, null);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter("net.vallara.autopilot.CONFIG_FETCH_FINISHED"));
        return app;
    }

    /** Lets the first session's delayed fetch run and waits for its end. */
    static void fetch() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        await(() -> !finished.isEmpty());
        shadowOf(EventConfigHandler.getHandler().getLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Gives the object the fields of a newly made one. */
    private static void renew(Object single) throws Exception {
        Constructor<?> constructor = single.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : single.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(single, field.get(fresh));
            }
        }
    }
}
