/*
 * Checks that attribution starts only after privacy consent, stores the SDK's user id, and keeps
 * only the first conversion result. The first test goes through the consent screen's agree button.
 * The second grants consent directly, calls startIfAccepted, and then feeds conversion results
 * through the listener that attribution set on the SDK instance.
 */
package attribution.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.debug.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.PrefsStore;
import app.util.PrivacyManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void attributionStartsWhenTheUserAgreesAndStoresItsId() {
        // Before consent no id has been stored, so the stored id reads as an empty string.
        assertEquals("", AttributionTracker.loadAppsFlyerId());

        Robolectric.setupActivity(PrivacyActivity.class).findViewById(R.id.button_agree).performClick();

        // These assertions follow the click directly, so agreeing starts attribution and stores
        // the id synchronously.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), AttributionTracker.loadAppsFlyerId());
        assertEquals("stub-flyer-dev-key", AppsFlyerLib.getInstance().devKey);

        // The SDK's answer for this first start is recorded once.
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded flag and the published payload are read from this named preferences store.
        // The payload is JSON, and the first-launch value is held as a string.
        PrefsStore prefs = PrefsStore.getInstance("Appsflyer_SharedPreference");
        assertTrue(prefs.getBoolean("libappframework_key_appsflyer_recorded", false));
        assertTrue(prefs.getString("libAppFramework_AppsFlyerPublisher", "").contains("\"is_first_launch\":\"true\""));
    }

    @Test
    public void onlyTheFirstConversionIsRecorded() {
        // Consent is set directly, without the screen, so that startIfAccepted goes on to set the
        // conversion listener.
        PrivacyManager.getInstance().acceptPrivacy();
        AttributionManager.startIfAccepted(app);
        Map<String, String> first = new HashMap<>();
        first.put("af_status", "Non-organic");
        first.put("media_source", "wechat_int");
        Map<String, String> second = new HashMap<>();
        second.put("af_status", "Organic");

        AppsFlyerLib.getInstance().conversionListener.onInstallConversionDataLoaded(first);
        // The second, organic result must be ignored: the data read back still reflects the first
        // call.
        AppsFlyerLib.getInstance().conversionListener.onInstallConversionDataLoaded(second);

        AttributionManager.AttributionData data = AttributionManager.getAttributionData(app);
        assertEquals(AttributionManager.AttributionData.AcquisitionType.NON_ORGANIC, data.getSource());
        assertEquals("wechat_int", data.getMediaSource());
    }
}
