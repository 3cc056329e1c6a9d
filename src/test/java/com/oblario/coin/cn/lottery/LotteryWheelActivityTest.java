/*
 * Checks the lottery wheel. A spin lands on the slot chosen by its random source, counts one spin
 * down and delivers its coins to the farm exactly once. Leaving mid-spin does not leave the next
 * wheel spinning, no spins left gives a toast, and offline the error view shows and a tap on it
 * retries. Before spinning, tests idle the main looper until the end animation's composition has
 * loaded. Remaining spins are read from the on-screen text.
 */
package com.oblario.coin.cn.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.farm.PigFarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import app.list.LocalDataManager;

@RunWith(RobolectricTestRunner.class)
public class LotteryWheelActivityTest {

    private static String remaining(LotteryWheelActivity wheel) {
        return ((TextView) wheel.findViewById(R.id.remaining_times)).getText().toString();
    }

    @Test
    public void aSpinLandsOnASlotAndItsCoinsReachTheFarmOnce() {
        ActivityController<PigFarmActivity> farmController = Robolectric.buildActivity(PigFarmActivity.class).setup();
        PigFarmActivity farm = farmController.get();
        // Coins are read before the spin so the gain can be checked once the farm resumes.
        double coins = farm.status.getData().getCoin_value();
        farm.findViewById(R.id.lottery_btn).performClick();
        Intent open = shadowOf(farm).getNextStartedActivity();
        // The farm is only paused, not destroyed, so resuming it later is what brings in the
        // winnings.
        farmController.pause();
        LotteryWheelActivity wheel = Robolectric.buildActivity(LotteryWheelActivity.class, open).setup().get();
        assertEquals("剩余10次", remaining(wheel));

        // A random source that always returns 4 fixes where the wheel stops: that slot gives 40
        // coins and comes to rest at 180 degrees.
        wheel.spinView.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 4;
            }
        };
        // The composition loads through the main looper, so the test idles it until the
        // composition is present.
        while (wheel.spinView.endAnim.getComposition() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        wheel.findViewById(R.id.spin_button).performClick();
        // Ten seconds of main-looper time outlasts the whole spin animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("剩余9次", remaining(wheel));
        assertEquals("恭喜获得 40 金币", ShadowToast.getTextOfLatestToast());
        // Taking the rotation modulo 360 drops the whole turns, leaving the landing angle.
        assertEquals(180f, wheel.spinView.wheelContainer.getRotation() % 360, 0.01);
        assertTrue(!wheel.spinView.isSpinning());

        wheel.onBackPressed();
        // Resuming adds the 40 coins. The pause and resume that follow must not add them again, so
        // the winnings are handed over once.
        farmController.resume();
        assertEquals(coins + 40, farm.status.getData().getCoin_value(), 0);
        farmController.pause().resume();
        assertEquals(coins + 40, farm.status.getData().getCoin_value(), 0);
    }

    @Test
    public void leavingWhileTheWheelSpinsLeavesTheNextWheelFree() {
        ActivityController<LotteryWheelActivity> controller = Robolectric.buildActivity(LotteryWheelActivity.class).setup();
        LotteryWheelActivity wheel = controller.get();
        while (wheel.spinView.endAnim.getComposition() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        wheel.findViewById(R.id.spin_button).performClick();
        assertTrue(wheel.spinView.isSpinning());
        // A new wheel is not spinning after this one was destroyed mid-spin, so the spinning state
        // does not carry past destroy.
        controller.pause().stop().destroy();
        assertTrue(!Robolectric.setupActivity(LotteryWheelActivity.class).spinView.isSpinning());
    }

    @Test
    public void withNoSpinsLeftTheWheelSaysSo() {
        // Remaining spins are stored in LocalDataManager. With zero left, a tap shows the used-up
        // toast and the wheel does not spin.
        LocalDataManager.getInstance().setLotteryLastTimes(0);
        LotteryWheelActivity wheel = Robolectric.setupActivity(LotteryWheelActivity.class);
        wheel.findViewById(R.id.spin_button).performClick();
        assertEquals("剩余0次", remaining(wheel));
        assertEquals("今天的抽奖次数已用完", ShadowToast.getTextOfLatestToast());
        assertTrue(!wheel.spinView.isSpinning());
    }

    @Test
    public void offlineTheErrorViewShowsAndATapOnItRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the wheel treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LotteryWheelActivity wheel = Robolectric.setupActivity(LotteryWheelActivity.class);
        assertTrue(wheel.statusViewHelper.errorShown);
        // Offline, the spin count is never loaded, so the text stays empty and the spin button
        // shows a connection-error toast instead.
        assertEquals("", remaining(wheel));
        wheel.findViewById(R.id.spin_button).performClick();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());

        // A connected Wi-Fi network is restored before the tap, so the retry can load the count.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        wheel.statusViewHelper.errorView.performClick();
        assertTrue(!wheel.statusViewHelper.errorShown);
        assertEquals("剩余10次", remaining(wheel));
    }
}
