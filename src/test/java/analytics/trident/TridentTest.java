package analytics.trident;

import static org.junit.Assert.assertEquals;

import com.oblario.coin.cn.farm.PigFarmActivity;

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

        Robolectric.buildActivity(PigFarmActivity.class).setup().pause().stop();

        assertEquals(Arrays.asList("CALL_ON_ACTIVITY_START", "CALL_ON_ACTIVITY_STOP"), TridentProvider.CALLS);
    }
}
