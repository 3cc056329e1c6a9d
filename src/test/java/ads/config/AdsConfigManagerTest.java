/*
 * Robolectric tests of the ads config sync against a local stub server. The packaged config is
 * live from app start, and the first server answer replaces it in memory, in SdkConfigReader and
 * on disk. A forced refetch must leave the same map in place, a bad answer must keep the packaged
 * config, and stored config must be read whole and taken only once decrypted. settle and
 * HttpRequestTest.await drive the main looper while background requests finish, because the
 * answers are handled there.
 */
package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.crazystone.red.coin.cn.R;

import app.ads.core.report.TridentLogManager;
import app.http.HttpRequest;
import app.http.HttpRequestTest;
import app.util.ConfigReader;
import app.util.IoUtils;
import app.util.MapUtils;

import lib.host.app.base.HsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsConfigManagerTest {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Digs out app.trident.requestSamplingRate, the value the tests track to tell the packaged
     * config (0.2) from the server's (0.5).
     */
    static Object samplingRate(Map<String, ?> config) {
        return MapUtils.getNestedValue(config, "app", "trident", "requestSamplingRate");
    }

    /** Starts and runs the main looper until the requests sent are answered and the answers handled. */
    static void settle(Runnable start) {
        // The task count is taken before start, so the wait below ends only once a new request has
        // been submitted; a null executor means none has run yet and counts as 0.
        final long sent = HttpRequest.executor == null ? 0 : HttpRequest.executor.getTaskCount();
        start.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The wait is done when at least one new task exists and every submitted task has
        // completed: for example, sent was 3, and now 4 are submitted and 4 completed.
        HttpRequestTest.await(() -> HttpRequest.executor.getTaskCount() > sent
                && HttpRequest.executor.getCompletedTaskCount() == HttpRequest.executor.getTaskCount());
        // The second idle runs what the finished requests posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsThePackagedConfigFetchesTheServersOnceAndKeepsItOn304() throws Exception {
        StubServer.start();
        // No new manager is built here: the application's onCreate already built this one, so the
        // test checks the app-start path.
        AdsConfigManager manager = HsApplication.getAdsConfigManager();
        assertEquals(0.2, samplingRate(manager.getConfigMap()));
        assertEquals(0.2f, SdkConfigReader.getFloat(0, "app", "trident", "requestSamplingRate"), 0);
        // The process's sampling was decided at its start, from the packaged config.
        Field rate = TridentLogManager.class.getDeclaredField("samplingRate");
        // The sampling rate is read by reflection from the singleton's private field.
        rate.setAccessible(true);
        assertEquals(0.2f, rate.getFloat(TridentLogManager.getInstance()), 0);

        // The app's start has sent the first fetch already: wait for its answer to be taken.
        HttpRequestTest.await(() -> Double.valueOf(0.5).equals(samplingRate(manager.getConfigMap())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, SdkConfigReader.getFloat(0, "app", "trident", "requestSamplingRate"), 0);
        // The server's answer was also written to the local store under the manager's name.
        assertEquals(0.5, samplingRate(ConfigStore.readLocalConfig(context, "adsconfig")));

        Map<String, ?> config = manager.getConfigMap();
        // Clearing the last sync time makes the end of the next fetch detectable, because the
        // value becomes nonzero only once this forced fetch has been handled.
        ConfigStore.removePreference(context, "adsconfig", "goldeneye.config_last_sync_time");
        manager.fetchRemoteConfig(true);
        HttpRequestTest.await(() -> ConfigStore.readPreferenceLong(context, "adsconfig", "goldeneye.config_last_sync_time", 0) != 0);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame rather than assertEquals: the repeat fetch must leave the very same map
        // object in place.
        assertSame(config, manager.getConfigMap());
    }

    @Test
    public void aBadAnswerKeepsTheCachedConfig() throws Exception {
        StubServer.start();
        AdsConfigManager[] manager = new AdsConfigManager[1];
        // Points at the echo endpoint, whose answer is not a valid config, and uses the separate
        // name "bad" so nothing of the app's own manager is touched.
        settle(() -> manager[0] = new AdsConfigManager(context, R.raw.adconfig, "bad", HttpRequestTest.BASE_URL + "echo",
                ConfigReader.getString("libAdsConfig", "AppKey"), "1", 1, 1, "1.0.0", "{}"));
        assertEquals(0.2, samplingRate(manager[0].getConfigMap()));
        assertEquals(0.2, samplingRate(ConfigStore.readLocalConfig(context, "bad")));
        // A zero sync time shows the bad answer was not recorded as a sync.
        assertEquals(0L, ConfigStore.readPreferenceLong(context, "bad", "goldeneye.config_last_sync_time", 0));
    }

    @Test
    public void configBytesAreReadWholeAndTakenOnlyOnceDecrypted() throws Exception {
        // A stream that gives 100 bytes a read, then breaks.
        InputStream pieces = new InputStream() {
            // 2500 bytes handed out in 100-byte pieces: 25 reads succeed and the 26th throws.
            int left = 2500;

            public int read() {
                // Single-byte reads are refused, so the test only passes if readBytes uses the
                // array form.
                throw new UnsupportedOperationException();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                if (left == 0) {
                    throw new IOException("broken");
                }
                // Each read returns at most 100 bytes even when more is asked, so a reader that
                // stopped after one short read would come back with fewer than 2500.
                int n = Math.min(Math.min(len, 100), left);
                left -= n;
                return n;
            }
        };
        assertEquals(2500, IoUtils.readBytes(pieces).length);
        // A plain, unencrypted JSON file is written in the files dir as "plain", and reading it
        // must yield null rather than the JSON.
        IoUtils.writeFile(new File(context.getFilesDir(), "plain"), "{\"app\":{\"x\":1}}");
        assertNull(ConfigStore.readLocalConfig(context, "plain"));
    }
}
