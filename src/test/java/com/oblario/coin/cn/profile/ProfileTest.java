/*
 * Robolectric tests of the profile, invitation-code and wallet screens, each talking to
 * StubServer, which freshServer starts and resets before every test. Network answers come back on
 * other threads and are posted to the main looper, so each test waits with until() on something it
 * can see: a fragment being present, a new toast or the wallet's page index. No test relies on a
 * fixed delay.
 */
package com.oblario.coin.cn.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.farm.PigFarmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.api.ApiClient;
import app.profile.ShareRewardsDialogFragment;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import server.GameApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void freshServer() throws Exception {
        // Both steps run before any activity is built, so every request a test makes reaches a
        // started server whose GameApi state has just been reset.
        StubServer.start();
        GameApi.reset();
    }

    /** Runs the main looper until done, while the server's answers come in. */
    static void until(BooleanSupplier done) {
        // There are at most 100 rounds. In each, poll(100) waits up to 100 ms for work posted to
        // the main looper from another thread, and idle() then runs what is due. The whole wait is
        // therefore about 10 s.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails here with "not
        // done" instead of letting the test go on with a half-loaded screen.
        assertTrue("not done", done.getAsBoolean());
    }

    @Test
    public void theFarmsAvatarOpensTheProfileWithTheServersUserAndTheShareDialog() {
        PigFarmActivity farm = Robolectric.setupActivity(PigFarmActivity.class);
        farm.findViewById(R.id.avatar_btn).performClick();
        // Under Robolectric the click only records the intent. ProfileActivity is not launched by
        // it, which is why the next line builds one separately.
        assertEquals(ProfileActivity.class.getName(), shadowOf(farm).getNextStartedActivity().getComponent().getClassName());

        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        // The share dialog's fragment is registered only after the server has answered, so its
        // presence also means the user fields below have been filled.
        until(() -> profile.getSupportFragmentManager().findFragmentByTag("ShareRewards") != null);
        assertTrue(profile.getSupportFragmentManager().findFragmentByTag("ShareRewards") instanceof ShareRewardsDialogFragment);
        assertEquals("玩家1", ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("邀请码：10007919", ((TextView) profile.findViewById(R.id.tv_invite_code)).getText().toString());
        assertEquals("4.50", ((TextView) profile.findViewById(R.id.tv_money)).getText().toString());

        // The clipboard receives only the eight digits, without the "邀请码：" prefix that
        // tv_invite_code shows.
        profile.findViewById(R.id.iv_invite_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10007919", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheProfileBeforeItsAnswerCrashesNothingAndTheShareDialogWaitsForTheReturn() throws Exception {
        // ApiClient's private retrofit field is read by reflection to reach OkHttp's Dispatcher.
        // Its runningCallsCount shows when the request left in flight by a destroyed activity has
        // ended.
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) field.get(ApiClient.getInstance())).callFactory()).dispatcher();
        // The activity is destroyed straight away, so its answer arrives after destroy. The test
        // passes if handling that answer throws nothing.
        Robolectric.buildActivity(ProfileActivity.class).create().start().resume().pause().stop().destroy();
        until(() -> calls.runningCallsCount() == 0);
        // Runs whatever the ended call posted to the main thread, which is where a crash would
        // surface.
        shadowOf(Looper.getMainLooper()).idle();

        // The activity is stopped but not destroyed, so the answer and the fragment arrive while
        // it is stopped. The dialog is checked as showing only after restart and resume.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).create().start().resume().pause().stop();
        until(() -> profile.get().getSupportFragmentManager().findFragmentByTag("ShareRewards") != null);
        profile.restart().resume();
        assertTrue(((DialogFragment) profile.get().getSupportFragmentManager().findFragmentByTag("ShareRewards")).getDialog().isShowing());
    }

    private InvitationCodeActivity submit(String code) {
        InvitationCodeActivity activity = Robolectric.setupActivity(InvitationCodeActivity.class);
        ((EditText) activity.findViewById(R.id.edit)).setText(code);
        // Toasts are counted instead of reading their text, because two submits in a row can show
        // the same text and the text alone could not tell a new toast from an old one.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.submit).performClick();
        // Shorter codes are checked before any request is made: the seven-character case below
        // reads its toast without waiting.
        if (code.length() >= 8) {
            until(() -> ShadowToast.shownToastCount() > toasts);
        }
        return activity;
    }

    @Test
    public void anInvitationCodeIsAcceptedOnceAndIncompleteOrBadCodesAreNot() {
        submit("1234567");
        assertEquals("请输入完整的 8 位邀请码", ShadowToast.getTextOfLatestToast());

        submit("abcdefgh");
        assertEquals("邀请码无效或已填写过", ShadowToast.getTextOfLatestToast());

        InvitationCodeActivity accepted = submit("12345678");
        assertEquals("邀请码填写成功，获得 1500 金币", ShadowToast.getTextOfLatestToast());
        // A result code of 1 and a finishing activity are what an accepted code produces. A
        // refused code keeps the screen open, as the last submit checks.
        assertEquals(1, shadowOf(accepted).getResultCode());
        assertTrue(accepted.isFinishing());

        InvitationCodeActivity again = submit("87654321");
        assertEquals("邀请码无效或已填写过", ShadowToast.getTextOfLatestToast());
        assertTrue(!again.isFinishing());
    }

    static String footerText(RecyclerView list) {
        // The footer is the adapter's last item. findViewHolderForAdapterPosition gives null while
        // that row is not laid out, so this returns null until the list has been scrolled to its
        // end.
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? null : ((TextView) footer.itemView).getText().toString();
    }

    @Test
    public void theWalletShowsTheBalanceAndPagesTheHistoryToItsEndWithoutRepeatsRetryingAFailedPage() throws Exception {
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        TextView redPacket = wallet.findViewById(R.id.tv_red_packet);
        // The balance text starts empty and is filled from the server's answer, so a non-empty
        // length means that answer has arrived.
        until(() -> redPacket.length() > 0);
        assertEquals("红包余额：4.50 元", redPacket.getText().toString());
        assertEquals("0", ((TextView) wallet.findViewById(R.id.tv_coin_value)).getText().toString());

        RecyclerView list = wallet.findViewById(R.id.history_recycler_view);
        // Page 1 has to be loaded before the server is stopped, so that it is the next page's
        // request that fails.
        until(() -> wallet.getPageIndex() == 1);
        StubServer.stop();
        until(() -> {
            list.scrollBy(0, list.getHeight());
            return "加载失败，点击重试".equals(footerText(list));
        });
        StubServer.start();
        // Clicking the footer that shows the retry text requests the failed page again, now that
        // the server is back.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        until(() -> {
            list.scrollBy(0, list.getHeight());
            return wallet.getPageIndex() == 4;
        });
        // One more scroll after the last page must not request anything: the page index stays at
        // 4.
        list.scrollBy(0, list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, wallet.getPageIndex());
        RecyclerView.Adapter adapter = list.getAdapter();
        // The 24 items include the footer row.
        assertEquals(24, adapter.getItemCount());
        Set<String> dates = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are bound fresh through the adapter instead of being read from the
            // RecyclerView, because rows scrolled off screen are recycled and have no holder. The
            // footer has no tv_date, so its own text is used, and 24 distinct strings show that no
            // row, including those of the retried page, was added twice.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView date = row.itemView.findViewById(R.id.tv_date);
            dates.add(date == null ? ((TextView) row.itemView).getText().toString() : date.getText().toString());
        }
        assertEquals(24, dates.size());
        assertEquals("没有更多了", footerText(list));
    }
}
