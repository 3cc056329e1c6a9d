/*
 * Drives plain activities through their lifecycle under Robolectric and checks which session
 * events the session tracker posts on the event bus and which methods reach the session content
 * provider. settle drains the worker looper and then the main looper, so work the worker hands to
 * the main thread is delivered before any assertion. freshTracker clears the tracker's singleton
 * through reflection, so each test starts with no started activities. Tests register the shared
 * listener, which records event names into events, and the after-method unregisters it. Both
 * helpers are public static because other test classes call them.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.events.EventBus;
import app.events.EventListener;
import app.util.HandlerHub;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Event names in arrival order. JUnit builds a new instance for each test method, so this list
     * starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    /** The session provider, noting the methods it is called with. */
    public static class NotingProvider extends SessionProvider {
        /**
         * Method names in call order, so a test can check that exactly one start call and one stop
         * call arrive.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            calls.add(method);
            // Delegating to the real provider keeps its session behaviour running while each call
            // is recorded.
            return super.call(method, arg, extras);
        }
    }
    /**
     * The event payload is ignored; only names matter to the assertions.
     */
    private final EventListener listener = (name, event) -> events.add(name);

    public static void settle() {
        // The worker goes first because anything it posts to the main looper would be left pending
        // if the main looper were idled before it.
        shadowOf(HandlerHub.getInstance().getWorkerHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new session tracker: activities other tests left started would keep its session open. */
    public static void freshTracker() throws Exception {
        // Setting the private static field to null drops the tracker that other tests left behind.
        // A renamed field makes this throw NoSuchFieldException.
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        freshTracker();
    }

    @After
    public void unregister() {
        EventBus.unregister(listener);
    }

    @Test
    public void theFirstActivityStartsTheSessionAndLeavingByBackEndsIt() {
        // Registering the provider under this authority lets the test see the calls that the
        // tracker routes through it.
        NotingProvider provider = Robolectric.setupContentProvider(NotingProvider.class, "com.crazystone.red.coin.cn.framework_session");
        EventBus.register("hs.diverse.session.SESSION_START", listener);
        EventBus.register("hs.diverse.session.SESSION_END", listener);
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        settle();
        assertEquals(Arrays.asList("hs.diverse.session.SESSION_START"), events);

        // Finishing before stopping marks the activity as finishing, and the tracker treats that
        // as leaving by back, so the session ends at once instead of after the delay.
        app.get().finish();
        app.pause().stop().destroy();
        settle();
        assertEquals(Arrays.asList("hs.diverse.session.SESSION_START", "hs.diverse.session.SESSION_END"), events);
        assertEquals(Arrays.asList("METHOD_ON_ACTIVITY_START", "METHOD_ON_ACTIVITY_STOP"), provider.calls);
    }

    @Test
    public void leavingWithoutBackEndsTheSessionAfterTenSeconds() {
        EventBus.register("hs.diverse.session.SESSION_END", listener);
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        app.pause().stop().destroy();
        settle();
        // Without finish no end event arrives right away; it comes only once the delay on the
        // worker looper has run.
        assertEquals(0, events.size());
        // Advancing the worker's clock by exactly ten seconds runs the delayed end, and the main
        // looper is then idled to deliver the event.
        shadowOf(HandlerHub.getInstance().getWorkerHandler().getLooper()).idleFor(java.time.Duration.ofSeconds(10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("hs.diverse.session.SESSION_END"), events);
    }

    @Test
    public void aReturnWithinTenSecondsGoesOnWithTheSession() {
        EventBus.register("hs.diverse.session.SESSION_START", listener);
        EventBus.register("hs.diverse.session.SESSION_END", listener);
        // Stopping without finishing schedules the delayed end. A second activity starts within
        // the ten seconds, so only the one start event is seen and no end follows.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        settle();
        Robolectric.buildActivity(Activity.class).setup();
        settle();
        shadowOf(HandlerHub.getInstance().getWorkerHandler().getLooper()).idleFor(java.time.Duration.ofSeconds(10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("hs.diverse.session.SESSION_START"), events);
    }
}
