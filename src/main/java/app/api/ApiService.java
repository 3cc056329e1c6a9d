/*
 * Declares the app's HTTP endpoints as a Retrofit interface, so each method becomes a request at
 * run time rather than being written by hand. Every method returns the app's own Call type, which
 * is the type CallAdapterFactory matches, so results reach callers through a Callback and not
 * through a Retrofit call. The endpoints cover the account, pig status, tasks and works, check-in,
 * the prize wheel, the wallet, the shop and invites, each answering with its own bean type.
 */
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

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths are relative, with no leading slash. Most methods take the user token as an X-Dog-Token
 * argument, and bodies are RequestBody values built by the caller.
 */
public interface ApiService {
    /**
     * Takes no token, so it can be called before any login.
     */
    @GET("config")
    Call<ConfigBean> getConfig();

    @HTTP(hasBody = true, method = "POST", path = "user/login")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<LoginUserBean> loginUser(@Body RequestBody request);

    @GET("user/profile")
    Call<UserProfileBean> getUserProfile(@Header("X-Dog-Token") String token);

    /**
     * Like loginUser, it sends no X-Dog-Token, so the user is known only from what the caller put
     * in the body.
     */
    @HTTP(hasBody = true, method = "POST", path = "user/bind")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<UserBindBean> bindUser(@Body RequestBody request);

    @POST("user/cancel")
    Call<UserCancelBean> cancelUser(@Header("X-Dog-Token") String token);

    @GET("user_status")
    Call<PigStatusBean> getPigStatus(@Header("X-Dog-Token") String token);

    /**
     * Same path as getPigStatus, but declared with POST and with a body argument.
     */
    @POST("user_status")
    Call<ReportPigStatusBean> reportPigStatus(@Header("X-Dog-Token") String token, @Body RequestBody request);

    /**
     * Sends neither a token nor a body, unlike the other user_status endpoints.
     */
    @POST("user_status/level")
    Call<UpgradeHighestPigBean> getUpgradeHighestPig();

    @HTTP(hasBody = true, method = "POST", path = "user_status/accelerate")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<AccelerateBean> acceleratePig(@Header("X-Dog-Token") String token, @Body RequestBody request);

    @HTTP(hasBody = true, method = "POST", path = "box/reward")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<PropRewardBean> claimPropReward(@Header("X-Dog-Token") String token, @Body RequestBody request);

    @GET("tasks")
    Call<TaskListBean> getTaskList(@Header("X-Dog-Token") String token);

    @GET("works")
    Call<WorkInfoListBean> listWorks(@Header("X-Dog-Token") String token);

    /**
     * The int is written into the path, so workId 7 requests works/7, sent as a POST with an empty
     * body.
     */
    @POST("works/{work_id}")
    Call<WorkBean> getWork(@Header("X-Dog-Token") String token, @Path("work_id") int workId);

    @POST("tasks/{task_id}/process")
    Call<TaskProcessBean> reportTaskProcess(@Header("X-Dog-Token") String token, @Path("task_id") int taskId, @Body RequestBody request);

    /**
     * taskId fills the path, so 12 gives tasks/12/reward, and the body is empty.
     */
    @POST("tasks/{task_id}/reward")
    Call<TaskRewardBean> claimTaskReward(@Header("X-Dog-Token") String token, @Path("task_id") int taskId);

    @HTTP(hasBody = true, method = "POST", path = "reward/double")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<RewardDoubleBean> doubleReward(@Header("X-Dog-Token") String token, @Body RequestBody request);

    /**
     * Same shape as claimTaskReward but under works, so workId 7 gives works/7/reward.
     */
    @POST("works/{work_id}/reward")
    Call<WorkRewardBean> claimWorkReward(@Header("X-Dog-Token") String token, @Path("work_id") int workId);

    @GET("check_in/status")
    Call<CheckInStatusBean> getCheckInStatus(@Header("X-Dog-Token") String token);

    /**
     * The content type here comes from the caller's RequestBody, since no fixed header is
     * declared.
     */
    @POST("check_in/reward")
    Call<CheckInRewardBean> claimCheckInReward(@Header("X-Dog-Token") String token, @Body RequestBody request);

    @GET("prizewheel")
    Call<LotteryInfoBean> getLotteryInfo(@Header("X-Dog-Token") String token);

    /**
     * Each draw is a POST to prizewheel/reward that carries only the token.
     */
    @POST("prizewheel/reward")
    Call<LotteryResultBean> drawLottery(@Header("X-Dog-Token") String token);

    @GET("wallet")
    Call<WalletBean> getWallet(@Header("X-Dog-Token") String token);

    /**
     * backIndex goes into the query string, so 3 gives wallet/history?back_index=3; as an int it
     * is never left out.
     */
    @GET("wallet/history")
    Call<WalletHistoryBean> getWalletHistory(@Header("X-Dog-Token") String token, @Query("back_index") int backIndex);

    @GET("wallet/cash/history")
    Call<WithdrawHistoryBean> getWithdrawHistory(@Header("X-Dog-Token") String token);

    /**
     * The withdrawal details travel in the caller's body, marked as JSON.
     */
    @HTTP(hasBody = true, method = "POST", path = "wallet/cash")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<WithdrawBean> withdraw(@Header("X-Dog-Token") String token, @Body RequestBody request);

    @HTTP(hasBody = true, method = "POST", path = "shop/item")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<BuyPigByCoinBean> buyPigByCoin(@Header("X-Dog-Token") String token, @Body RequestBody request);

    @GET("invite")
    Call<InviteBean> getInvite(@Header("X-Dog-Token") String token);

    @POST("invite/reward")
    Call<InviteRewardBean> claimInviteReward(@Header("X-Dog-Token") String token, @Body RequestBody request);
}
