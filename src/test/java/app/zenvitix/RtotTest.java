/*
 * Checks end to end that a new session fetches tasks from the stub server, that the fetched task
 * opens TestAlertActivity with its dialog texts, and that a button click is reported back to the
 * server. The order matters: the server and its recorded events are reset first, the tracker is
 * made fresh so the farm activity opens a new session, and the loopers are settled. Only then does
 * the test wait for the alert intent and build the alert from it.
 */
package app.zenvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.ihs.app.testAlert.TestAlertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.session.SessionTest;
import app.http.HttpRequestTest;
import server.RtotApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RtotTest {

    @Test
    public void theSessionStartFetchesTheTasksAndTheAlertReportsItsClick() throws Exception {
        StubServer.start();
        RtotApi.EVENTS.clear();
        Application app = RuntimeEnvironment.getApplication();

        SessionTest.freshTracker();
        ActivityController<Activity> farm = Robolectric.buildActivity(Activity.class).setup();
        SessionTest.settle();
        // The fetch completes off the loopers, so the test polls until an activity start is queued
        // instead of asserting right away.
        HttpRequestTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // get, unlike peek, removes the intent from the queue; the removed intent is then passed
        // to the alert unchanged.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TestAlertActivity.class.getName(), intent.getComponent().getClassName());

        // Building the alert from the captured intent hands it the fetched task's extras.
        ActivityController<TestAlertActivity> alert = Robolectric.buildActivity(TestAlertActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新品种上线", shadowOf(dialog).getTitle());
        assertEquals("金耳猪今天收益翻倍，快去农场看看吧！", shadowOf(dialog).getMessage());
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("知道了", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click report is sent asynchronously, so the test waits until the stub server has
        // recorded at least one event. It then reads the first event's action and task names.
        HttpRequestTest.await(() -> !RtotApi.EVENTS.isEmpty());
        assertEquals("button1_click", RtotApi.EVENTS.get(0).get("action"));
        assertEquals("RtotTestAlert", RtotApi.EVENTS.get(0).get("task"));
        // Clicking a dialog button also finishes the alert activity.
        assertTrue(alert.get().isFinishing());
        alert.pause().stop().destroy();
        farm.pause().stop().destroy();
    }
}
