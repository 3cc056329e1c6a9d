package analytics.trident;

import static org.junit.Assert.assertEquals;


import android.app.Activity;

import net.vallara.trident.inner.TridentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TridentTest {

    @Test
    public void theLogProviderGetsEachActivityStartAndStop() {
        // The log manager, a singleton, started the analytics with the first application of the
        // test run; this one is started the same way.
        TridentAnalytics.init(RuntimeEnvironment.getApplication());
        TridentProvider.CALLS.clear();

        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();

        assertEquals(Arrays.asList("CALL_ON_ACTIVITY_START", "CALL_ON_ACTIVITY_STOP"), TridentProvider.CALLS);
    }
}
