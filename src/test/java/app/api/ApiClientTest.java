package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.network.call.Callback;

import com.oblario.coin.cn.common.http.api.bean.InviteRewardBean;
import com.oblario.coin.cn.common.http.api.bean.WalletBean;
import com.oblario.coin.cn.common.http.api.bean.WalletHistoryBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.HashSet;
import java.util.Set;

import server.GameApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** Collects one call's result, delivered on the main looper. */
    public static class Result<T> implements Callback<T> {
        public T data;
        public String failure;
        boolean done;

        @Override public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override public void onFailure(String message) {
            failure = message;
            done = true;
        }

        public Result<T> await() {
            for (int i = 0; i < 100 && !done; i++) {
                ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @Before
    public void freshServer() throws Exception {
        StubServer.start();
        GameApi.reset();
    }

    @Test
    public void anInvitationIsAcceptedOnceAndBadCodesAreRefused() {
        Result<InviteRewardBean> bad = new Result<>();
        ApiClient.getInstance().acceptInvite("2323232", bad);
        assertEquals("Bad Request", bad.await().failure);

        Result<InviteRewardBean> accepted = new Result<>();
        ApiClient.getInstance().acceptInvite("12345678", accepted);
        assertEquals(0, accepted.await().data.getCode());

        Result<InviteRewardBean> again = new Result<>();
        ApiClient.getInstance().acceptInvite("12345678", again);
        assertEquals("Conflict", again.await().failure);
        assertNull(again.data);

        Result<WalletBean> wallet = new Result<>();
        ApiClient.getInstance().getWallet(wallet);
        assertEquals(1500, wallet.await().data.getData().getCurrent_pig_coin());
    }

    @Test
    public void aServerThatIsNotThereIsAFailure() throws Exception {
        StubServer.stop();
        try {
            Result<WalletBean> wallet = new Result<>();
            ApiClient.getInstance().getWallet(wallet);
            assertNotNull(wallet.await().failure);
            assertNull(wallet.data);
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void walletHistoryPagesFollowTheIndexToAnEmptyPage() {
        Set<Long> dates = new HashSet<>();
        int[] sizes = new int[4];
        for (int page = 0; page < 4; page++) {
            Result<WalletHistoryBean> result = new Result<>();
            ApiClient.getInstance().getWalletHistory(page, result);
            for (WalletHistoryBean.DataBean.RewardListBean row : result.await().data.getData().getReward_list()) {
                assertTrue(row.getValue() > 0);
                dates.add(row.getDate());
                sizes[page]++;
            }
        }
        assertEquals("[10, 10, 3, 0]", java.util.Arrays.toString(sizes));
        assertEquals(23, dates.size());
    }
}
