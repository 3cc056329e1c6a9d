package app.api;

import com.oblario.coin.cn.common.http.api.bean.AccelerateBean;
import com.oblario.coin.cn.common.http.api.bean.BuyPigByCoinBean;
import com.oblario.coin.cn.common.http.api.bean.CheckInRewardBean;
import com.oblario.coin.cn.common.http.api.bean.CheckInStatusBean;
import com.oblario.coin.cn.common.http.api.bean.ConfigBean;
import com.oblario.coin.cn.common.http.api.bean.InviteBean;
import com.oblario.coin.cn.common.http.api.bean.InviteRewardBean;
import com.oblario.coin.cn.common.http.api.bean.LoginUserBean;
import com.oblario.coin.cn.common.http.api.bean.LotteryInfoBean;
import com.oblario.coin.cn.common.http.api.bean.LotteryResultBean;
import com.oblario.coin.cn.common.http.api.bean.PigStatusBean;
import com.oblario.coin.cn.common.http.api.bean.PropRewardBean;
import com.oblario.coin.cn.common.http.api.bean.ReportPigStatusBean;
import com.oblario.coin.cn.common.http.api.bean.RewardDoubleBean;
import com.oblario.coin.cn.common.http.api.bean.TaskListBean;
import com.oblario.coin.cn.common.http.api.bean.TaskProcessBean;
import com.oblario.coin.cn.common.http.api.bean.TaskRewardBean;
import com.oblario.coin.cn.common.http.api.bean.UpgradeHighestPigBean;
import com.oblario.coin.cn.common.http.api.bean.UserBindBean;
import com.oblario.coin.cn.common.http.api.bean.UserCancelBean;
import com.oblario.coin.cn.common.http.api.bean.UserProfileBean;
import com.oblario.coin.cn.common.http.api.bean.WalletBean;
import com.oblario.coin.cn.common.http.api.bean.WalletHistoryBean;
import com.oblario.coin.cn.common.http.api.bean.WithdrawBean;
import com.oblario.coin.cn.common.http.api.bean.WithdrawHistoryBean;
import com.oblario.coin.cn.common.http.api.bean.WorkBean;
import com.oblario.coin.cn.common.http.api.bean.WorkInfoListBean;
import com.oblario.coin.cn.common.http.api.bean.WorkRewardBean;

import app.network.call.Call;

import e.b0;

import h.y.a_2;
import h.y.e_2;
import h.y.g_2;
import h.y.h_2;
import h.y.i;
import h.y.l;
import h.y.p;

/**
 * Paths are relative, with no leading slash. Most methods take the user token as an X-Dog-Token
 * argument, and bodies are b0 values built by the caller.
 */
public interface ApiService {
    @e_2("config")
    Call<ConfigBean> getConfig();

    /**
     * Unlike most methods here, login takes no X-Dog-Token argument; the body is its only input.
     */
    @g_2(hasBody = true, method = "POST", path = "user/login")
    @i({"Content-Type: application/json", "Accept: application/json"})
    Call<LoginUserBean> loginUser(@a_2 b0 request);

    @e_2("user/profile")
    Call<UserProfileBean> getUserProfile(@h_2("X-Dog-Token") String token);

    /**
     * Binding also takes no token argument; whatever identifies the user must be in the body.
     */
    @g_2(hasBody = true, method = "POST", path = "user/bind")
    @i({"Content-Type: application/json", "Accept: application/json"})
    Call<UserBindBean> bindUser(@a_2 b0 request);

    @l("user/cancel")
    Call<UserCancelBean> cancelUser(@h_2("X-Dog-Token") String token);

    @e_2("user_status")
    Call<PigStatusBean> getPigStatus(@h_2("X-Dog-Token") String token);

    /**
     * Same path as getPigStatus, but declared with l and with a body argument.
     */
    @l("user_status")
    Call<ReportPigStatusBean> reportPigStatus(@h_2("X-Dog-Token") String token, @a_2 b0 request);

    /**
     * Unlike the other user_status methods, this one takes no X-Dog-Token argument.
     */
    @l("user_status/level")
    Call<UpgradeHighestPigBean> getUpgradeHighestPig();

    /**
     * Every POST with hasBody = true carries the same JSON Content-Type and Accept pair.
     */
    @g_2(hasBody = true, method = "POST", path = "user_status/accelerate")
    @i({"Content-Type: application/json", "Accept: application/json"})
    Call<AccelerateBean> acceleratePig(@h_2("X-Dog-Token") String token, @a_2 b0 request);

    @g_2(hasBody = true, method = "POST", path = "box/reward")
    @i({"Content-Type: application/json", "Accept: application/json"})
    Call<PropRewardBean> claimPropReward(@h_2("X-Dog-Token") String token, @a_2 b0 request);

    @e_2("tasks")
    Call<TaskListBean> getTaskList(@h_2("X-Dog-Token") String token);

    @e_2("works")
    Call<WorkInfoListBean> listWorks(@h_2("X-Dog-Token") String token);

    /**
     * The work_id string in the path braces and in the argument annotation must stay identical;
     * rename both together.
     */
    @l("works/{work_id}")
    Call<WorkBean> getWork(@h_2("X-Dog-Token") String token, @p("work_id") int workId);

    /**
     * task_id appears in both the path and the argument annotation; change them together.
     */
    @l("tasks/{task_id}/process")
    Call<TaskProcessBean> reportTaskProcess(@h_2("X-Dog-Token") String token, @p("task_id") int taskId, @a_2 b0 request);

    @l("tasks/{task_id}/reward")
    Call<TaskRewardBean> claimTaskReward(@h_2("X-Dog-Token") String token, @p("task_id") int taskId);

    @g_2(hasBody = true, method = "POST", path = "reward/double")
    @i({"Content-Type: application/json", "Accept: application/json"})
    Call<RewardDoubleBean> doubleReward(@h_2("X-Dog-Token") String token, @a_2 b0 request);

    @l("works/{work_id}/reward")
    Call<WorkRewardBean> claimWorkReward(@h_2("X-Dog-Token") String token, @p("work_id") int workId);

    @e_2("check_in/status")
    Call<CheckInStatusBean> getCheckInStatus(@h_2("X-Dog-Token") String token);

    /**
     * Takes a body like the POST methods, but lists no JSON header lines.
     */
    @l("check_in/reward")
    Call<CheckInRewardBean> claimCheckInReward(@h_2("X-Dog-Token") String token, @a_2 b0 request);

    @e_2("prizewheel")
    Call<LotteryInfoBean> getLotteryInfo(@h_2("X-Dog-Token") String token);

    @l("prizewheel/reward")
    Call<LotteryResultBean> drawLottery(@h_2("X-Dog-Token") String token);

    @e_2("wallet")
    Call<WalletBean> getWallet(@h_2("X-Dog-Token") String token);

    @e_2("wallet/history")
    Call<WalletHistoryBean> getWalletHistory(@h_2("X-Dog-Token") String token);

    @e_2("wallet/cash/history")
    Call<WithdrawHistoryBean> getWithdrawHistory(@h_2("X-Dog-Token") String token);

    @g_2(hasBody = true, method = "POST", path = "wallet/cash")
    @i({"Content-Type: application/json", "Accept: application/json"})
    Call<WithdrawBean> withdraw(@h_2("X-Dog-Token") String token, @a_2 b0 request);

    @g_2(hasBody = true, method = "POST", path = "shop/item")
    @i({"Content-Type: application/json", "Accept: application/json"})
    Call<BuyPigByCoinBean> buyPigByCoin(@h_2("X-Dog-Token") String token, @a_2 b0 request);

    @e_2("invite")
    Call<InviteBean> getInvite(@h_2("X-Dog-Token") String token);

    /**
     * Takes a body but, like claimCheckInReward, lists no JSON header lines.
     */
    @l("invite/reward")
    Call<InviteRewardBean> claimInviteReward(@h_2("X-Dog-Token") String token, @a_2 b0 request);
}
