/*
 * Tests of the autopilot engine's config fetch, sessions, topics and event upload. Each test
 * renews the engine with Engine.start, opens PigFarmActivity to begin a session and calls
 * Engine.fetch to let the delayed fetch run to its end. AutopilotApi's static fields set what the
 * server answers and record what it received. Variation values are read through AutopilotHelper,
 * and the saved config is read from last_config.json in the files directory.
 */
package net.vallara.autopilot.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.crazystone.red.coin.cn.R;
import com.google.gson.JsonObject;
import com.oblario.coin.cn.debug.PrivacyActivity;
import com.oblario.coin.cn.farm.PigFarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.autopilot.AutopilotHelper;
import app.autopilot.config.ConfigDownloader;
import app.autopilot.config.EventConfigHandler;
import app.autopilot.config.EventManager;
import app.autopilot.config.SessionManager;
import app.autopilot.config.TopicManager;
import app.event.storage.EventDatabaseHelper;
import app.util.ErrorInfo;
import server.AutopilotApi;

@RunWith(RobolectricTestRunner.class)
public class AutopilotEngineTest {

    @Test
    public void theFirstSessionFetchesTheConfigAndTheServersVariationsAreServed() throws Exception {
        Application app = Engine.start();
        Robolectric.buildActivity(PigFarmActivity.class).setup();
        // Before the fetch, the value comes from the config the app ships with. After the fetch it
        // changes to the server's variation.
        assertEquals("欢迎来到猪猪农场", AutopilotHelper.getVariationOrDefault("topic-1001", "welcome_text", "?"));

        Engine.fetch();

        // The first CONFIG_FETCH_FINISHED broadcast is the fetch's own, and EXTRA_RESULT true
        // marks it as a success.
        assertTrue(Engine.finished.get(0).getBooleanExtra("EXTRA_RESULT", false));
        assertTrue(lastConfig(app).contains("case-1001-b"));
        assertEquals("欢迎回来，农场主！", AutopilotHelper.getVariationOrDefault("topic-1001", "welcome_text", "?"));
        assertEquals("限时活动：今天合成的猪，收益再多一成！", AutopilotHelper.getVariationOrDefault("topic-rp-2001", "body", "?"));
        // A topic the config does not have gives back the default passed in.
        assertEquals("无", AutopilotHelper.getVariationOrDefault("topic-9999", "welcome_text", "无"));
    }

    @Test
    public void aFetchWithNothingToAskEndsAndAStrayStopEndsNoSession() throws Exception {
        Application app = Engine.start();
        List<String> ends = new ArrayList<>();
        SessionManager.getInstance().addSessionEndListener(() -> ends.add("end"));
        // The full lifecycle through destroy ends the one session before the fetch.
        Robolectric.buildActivity(PigFarmActivity.class).setup().pause().stop().destroy();
        Engine.fetch();
        // A stop call through the provider with no session running must not add a second end, so
        // the count stays at 1.
        app.getContentResolver().call(AutopilotProvider.getUri(app), "CALL_ON_ACTIVITY_STOP", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ends.size());

        // Every topic has its case from today's fetch: there is nothing to ask for.
        ConfigDownloader downloader = new ConfigDownloader(app);
        downloader.start(new ConfigDownloader.DownloadCallback() {
            public void onResult(JsonObject config) {
            }

            public void onError(ErrorInfo error) {
            }
        });
        // If a start with nothing to ask never cleared downloading, this wait would fail after 20
        // s.
        Engine.await(() -> !downloader.downloading);
    }

    @Test
    public void clearingTheOneDayCasesPassesTopicsWithoutAType() throws Exception {
        Engine.start();
        // The private topics map is reached by reflection to plant topic "a" without a topic_type
        // next to a one_day topic "b".
        Field field = TopicManager.class.getDeclaredField("topics");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, JsonObject> topics = (Map<String, JsonObject>) field.get(TopicManager.getInstance());
        topics.put("a", new JsonObject());
        JsonObject oneDay = new JsonObject();
        oneDay.addProperty("topic_type", "one_day");
        oneDay.addProperty("case_id", "c");
        topics.put("b", oneDay);
        TopicManager.getInstance().clearOneDayCases();
        // The clearing happens on EventConfigHandler's looper, so that looper is idled before the
        // case_id is checked.
        shadowOf(EventConfigHandler.getHandler().getLooper()).idle();
        assertFalse(oneDay.has("case_id"));
    }

    @Test
    public void aFailedFetchKeepsTheAssetConfig() throws Exception {
        Application app = Engine.start();
        // The 409 answer is set before the activity starts the session whose fetch it answers.
        AutopilotApi.answer409 = true;
        Robolectric.buildActivity(PigFarmActivity.class).setup();

        Engine.fetch();

        // The default passed is true, so this fails both when the extra is missing and when it
        // reports success.
        assertFalse(Engine.finished.get(0).getBooleanExtra("EXTRA_RESULT", true));
        assertFalse(lastConfig(app).contains("case-1001-b"));
        assertEquals("欢迎来到猪猪农场", AutopilotHelper.getVariationOrDefault("topic-1001", "welcome_text", "?"));
    }

    @Test
    public void afterConsentTheLoggedEventsReachTheServerInOneBatch() throws Exception {
        Engine.start();
        PrivacyActivity consent = Robolectric.setupActivity(PrivacyActivity.class);
        consent.findViewById(R.id.button_agree).performClick();

        Engine.fetch();
        // The upload runs on its own threads, so the main looper is driven until the server has
        // counted a submit.
        Engine.await(() -> AutopilotApi.submits > 0);

        List<String> names = new ArrayList<>();
        for (JsonObject event : AutopilotApi.events) {
            names.add(event.get("name").getAsString());
        }
        assertTrue(names.toString(), names.contains("main_app_open") && names.contains("active"));
        // Exactly one submit holds both events, so the events logged before the fetch went out
        // together.
        assertEquals(1, AutopilotApi.submits);
    }

    @Test
    public void withoutConsentNoEventLeavesTheDevice() throws Exception {
        Application app = Engine.start();
        Robolectric.setupActivity(PrivacyActivity.class);

        Engine.fetch();
        // The uploader's looper is idled to give any upload the chance to run before asserting
        // that none reached the server.
        shadowOf(EventManager.getInstance().uploader.handler.getLooper()).idle();

        assertEquals(0, AutopilotApi.submits);
        // The events are still stored locally, so they were logged, just not sent.
        assertTrue(new EventDatabaseHelper(app).getEventCount() > 0);
    }

    @Test
    public void aDebugBuildOverADatabaseMadeWithoutOneStillDeletesTheSentEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the debuggable flag, deleting AutoPilot.db and creating it again leaves a
        // database made as a non-debug build would make it. The flag is then set back for the rest
        // of the test.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        app.deleteDatabase("AutoPilot.db");
        new EventDatabaseHelper(app).getWritableDatabase().close();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        EventDatabaseHelper events = new EventDatabaseHelper(app);
        JsonObject event = new JsonObject();
        event.addProperty("name", "active");
        events.insertEvent(event);
        // Whatever getUnfixedEvents returns after the insert is deleted, and a count of zero shows
        // the delete also works on this older database.
        events.deleteEvents(events.getUnfixedEvents(new ArrayList<>()));
        assertEquals(0, events.getEventCount());
    }

    private static String lastConfig(Application app) throws Exception {
        // The saved config is read back as UTF-8 text, so the asserts can search it for case ids.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "autopilot/last_config.json").toPath()), "UTF-8");
    }
}
