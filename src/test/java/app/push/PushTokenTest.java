/*
 * Checks that the push token is uploaded only after the user agrees on the privacy screen, exactly
 * once, and that later upload calls send nothing. Uploads land in the stub server's PushTokenApi,
 * whose recorded UPLOADS list the test clears before acting.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.debug.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.PrefsStore;
import server.PushTokenApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void theTokenReachesTheServerOnceAndOnlyAfterConsent() throws Exception {
        StubServer.start();
        // Uploads that an earlier test's consent started may still be under way: they end first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(PushTokenManager.class.getName() + "$")) {
                thread.join(10000);
            }
        }
        PushTokenApi.UPLOADS.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved token already exists at this point with its umeng: prefix, before any consent.
        String token = PushTokenManager.getInstance().getSavedDeviceToken();
        assertTrue(token.startsWith("umeng:"));
        // Without consent this call must send nothing.
        PushTokenManager.getInstance().uploadTokenToServer();
        assertEquals(0, PushTokenApi.UPLOADS.size());

        // Clicking agree starts the upload on a background thread; the loop below waits up to 10
        // seconds for the stored server token to become non-empty.
        Robolectric.setupActivity(PrivacyActivity.class).findViewById(R.id.button_agree).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (PrefsStore.getDefault().getString("hs.app.umeng.push.device_token_server", "").isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        assertEquals(1, PushTokenApi.UPLOADS.size());
        assertEquals(token, PushTokenApi.UPLOADS.get(0).get("Token"));

        // A second call after the successful upload must not send again.
        PushTokenManager.getInstance().uploadTokenToServer();
        assertEquals(1, PushTokenApi.UPLOADS.size());
    }
}
