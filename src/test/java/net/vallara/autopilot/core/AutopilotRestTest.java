/*
 * Tests of the autopilot engine's REST paths: preloading a topic's resources, country detection,
 * the 409 warning and the RTOT alert. Each test renews the engine with Engine.start, in some tests
 * with a chosen country, and drives sessions through PigFarmActivity. Results are read from the
 * recorded broadcasts, from provider calls and from the activities Robolectric records as started.
 */
package net.vallara.autopilot.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.oblario.coin.cn.farm.PigFarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import app.autopilot.AutopilotHelper;
import app.autopilot.config.CountryDetector;
import app.autopilot.targeting.Md5Util;
import app.resource.download.ResourceManager;
import app.session.SessionTest;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.rtot.TestAlertActivity;
import net.vallara.autopilot.utils.WarningAlertActivity;
import server.AutopilotApi;
import server.RtotApi;

@RunWith(RobolectricTestRunner.class)
public class AutopilotRestTest {

    @Test
    public void aFetchedTopicsResourcesArePreloadedToTheCacheAndThenItIsServed() throws Exception {
        Application app = Engine.start();
        Robolectric.buildActivity(PigFarmActivity.class).setup();
        Engine.fetch();
        // anyMatch is used because every preloaded topic ends in a CONFIG_FETCH_FINISHED of its
        // own, so the list can hold more than one broadcast.
        assertTrue(Engine.finished.stream().anyMatch(
                intent -> Arrays.asList(intent.getStringArrayExtra("EXTRA_UPDATE_TOPICS")).contains("topic-1002")));

        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_TOPIC_ID", "topic-1002");
        extras.putString("EXTRA_KEY_VARIATION_NAME", "banner");
        // The provider's call returns a Bundle that holds the Resource under the same key as the
        // method name.
        Resource banner = app.getContentResolver().call(AutopilotProvider.getUri(app),
                "CALL_GET_VARIATION_RESOURCE_TO_TEST_NOW", null, extras).getParcelable("CALL_GET_VARIATION_RESOURCE_TO_TEST_NOW");
        assertTrue(banner.getFilePath().startsWith(app.getCacheDir().getPath()));
        // The checksum equals the MD5 of the cached file, which shows the file was downloaded
        // whole.
        assertEquals(banner.getChecksum(), Md5Util.fileMd5(banner.getFilePath()));
        assertEquals("春季丰收节", AutopilotHelper.getVariationOrDefault("topic-1002", "banner_title", "?"));

        // A preload that finds every resource at hand ends too.
        boolean[] done = {false};
        ResourceManager.getInstance().downloadMissing(Collections.singletonList(banner), "topic-1002", () -> done[0] = true);
        // done is checked without any wait, so a preload that finds every resource present must
        // call back before downloadMissing returns.
        assertTrue(done[0]);
    }

    @Test
    public void withNoSimCountryTheStandInsCountryIsTakenAndTheRtotFetchSendsIt() throws Exception {
        Engine.start("DE");
        // The country lookup runs on a plain thread, so the main looper is driven until the
        // detector holds the answered country.
        Engine.await(() -> "DE".equals(CountryDetector.getInstance().country));
        assertEquals("DE", CountryDetector.getInstance().getCountry());

        RtotApi.lastFetch = null;
        SessionTest.freshTracker();
        Robolectric.buildActivity(Activity.class).setup();
        SessionTest.settle();
        // A fetch an earlier test's session started may answer first: wait for this one's.
        Engine.await(() -> RtotApi.lastFetch != null && "DE".equals(RtotApi.lastFetch.get("country")));
    }

    @Test
    public void withNoCountryFoundTheLocaleIsTheFallback() throws Exception {
        Engine.start("");
        // Waiting for the lookup to happen makes sure the empty answer was actually seen before
        // the fallback is checked.
        Engine.await(() -> AutopilotApi.countryLookups > 0);
        // With no country answered, the default locale's country is used, which is US under
        // Robolectric.
        assertEquals("US", CountryDetector.getInstance().getCountry());
    }

    @Test
    public void a409AnswerInAnInternalBuildShowsTheWarning() throws Exception {
        Application app = Engine.start();
        AutopilotApi.answer409 = true;
        Robolectric.buildActivity(PigFarmActivity.class).setup();
        // The activities started while the farm was set up are cleared, so the next started
        // activity is the one the 409 answer caused.
        shadowOf(app).clearNextStartedActivities();
        Engine.fetch();
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(WarningAlertActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals("该配置已被新版本替换，请更新应用", warning.getStringExtra("warning_message"));
    }

    @Test
    public void theRtotAlertShowsItsBodyOnceAndNotOnTheNextStart() throws Exception {
        Application app = Engine.start();
        ActivityController<PigFarmActivity> farm = Robolectric.buildActivity(PigFarmActivity.class).setup();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(TestAlertActivity.class.getName(), shown.getComponent().getClassName());
        // The alert is built from the intent that was recorded, because Robolectric does not
        // launch it by itself.
        TestAlertActivity alert = Robolectric.buildActivity(TestAlertActivity.class, shown).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新玩法上线：合成高等级的猪，金币收益翻倍！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button finishes the alert activity once the main looper has run.
        assertTrue(alert.isFinishing());
        farm.pause().stop().destroy();

        Engine.start();
        Robolectric.buildActivity(PigFarmActivity.class).setup();
        // After the engine is renewed, starting the farm again starts no activity, so the alert
        // that was already shown is not shown a second time.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
