package attribution.tracking;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.debug.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PrivacyManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void attributionStartsWhenTheUserAgreesAndStoresItsId() {
        assertEquals("", AttributionTracker.loadAppsFlyerId());

        Robolectric.setupActivity(PrivacyActivity.class).findViewById(R.id.button_agree).performClick();

        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), AttributionTracker.loadAppsFlyerId());
        assertEquals("stub-flyer-dev-key", AppsFlyerLib.getInstance().devKey);
    }

    @Test
    public void onlyTheFirstConversionIsRecorded() {
        PrivacyManager.getInstance().acceptPrivacy();
        AttributionManager.startIfAccepted(app);
        Map<String, String> first = new HashMap<>();
        first.put("af_status", "Non-organic");
        first.put("media_source", "wechat_int");
        Map<String, String> second = new HashMap<>();
        second.put("af_status", "Organic");

        AppsFlyerLib.getInstance().conversionListener.onInstallConversionDataLoaded(first);
        AppsFlyerLib.getInstance().conversionListener.onInstallConversionDataLoaded(second);

        AttributionManager.AttributionData data = AttributionManager.getAttributionData(app);
        assertEquals(AttributionManager.AttributionData.AcquisitionType.NON_ORGANIC, data.getSource());
        assertEquals("wechat_int", data.getMediaSource());
    }
}
