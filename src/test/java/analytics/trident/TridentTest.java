/*
 * Robolectric tests that activity lifecycle calls and ad events reach TridentProvider, whose
 * recorded CALLS list each test clears before acting.
 */
package analytics.trident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;

import net.vallara.trident.inner.TridentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.ads.core.report.TridentLogManager;
import app.util.HandlerHub;

@RunWith(RobolectricTestRunner.class)
public class TridentTest {

    @Test
    public void theLogProviderGetsEachActivityStartAndStop() {
        // The log manager, a singleton, started the analytics with the first application of the
        // test run; this one is started the same way.
        TridentAnalytics.init(RuntimeEnvironment.getApplication());
        TridentProvider.CALLS.clear();

        // One full activity lifecycle must yield exactly one start call and one stop call, in that
        // order; pause and destroy add none.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();

        assertEquals(Arrays.asList("CALL_ON_ACTIVITY_START", "CALL_ON_ACTIVITY_STOP"), TridentProvider.CALLS);
    }

    @Test
    public void anAdShowNamesItsVendor() {
        Map<String, String> params = new HashMap<>();
        params.put("vendor", "ABCEXPRESS");
        TridentProvider.CALLS.clear();
        TridentLogManager.getInstance().logEvent("ad_show_success", params, null);
        // The event is handled on the worker handler's looper, so that looper is idled before
        // CALLS is checked.
        shadowOf(HandlerHub.getInstance().getWorkerHandler().getLooper()).idle();
        // The vendor must be sent as ad_vendor and rewritten from ABCEXPRESS to ABC_EXPRESS; on
        // failure the message shows the recorded CALLS.
        assertTrue(TridentProvider.CALLS.toString(), TridentProvider.CALLS.toString().contains("\"ad_vendor\":\"ABC_EXPRESS\""));
    }
}
