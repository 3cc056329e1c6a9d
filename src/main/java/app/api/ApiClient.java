/*
 * Sends the app's backend HTTP requests (login, check-in, pig status, tasks, invites, lottery,
 * wallet) through one shared client. Each public method builds an optional JSON body, picks one
 * ApiService endpoint and queues it with enqueue, so it returns at once and results reach the
 * caller only through the callback. The private constructor builds the Retrofit instance once
 * through RetrofitProvider. The user token is read fresh from preferences for each authenticated
 * request. accelerate also reads a price from PigConfigManager, whose configuration must already
 * be loaded.
 */
package app.api;

import app.common.PrefsStore;
import app.config.PigConfigManager;
import app.network.body.RequestBodies;
import app.network.body.RetrofitProvider;
import app.network.call.Callback;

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

import okhttp3.RequestBody;

import retrofit2.Retrofit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

    /**
     * Built once in the constructor and never replaced; each method calls create on it again for
     * an ApiService proxy instead of caching one.
     */
    private final Retrofit retrofit;

    /**
     * Preferences file holding the session token; because getToken reads it on every call, a token
     * saved after login applies to the next request without recreating this singleton.
     */
    private PrefsStore prefs=PrefsStore.getInstance("http.file");

    private ApiClient() {
        retrofit = RetrofitProvider.create();
    }

    /**
     * Returns the stored value under pref_user_token, or the fallback string when that key was
     * never written; the result is passed unchanged to ApiService.
     */
    private String getToken() {
        return prefs.getString("pref_user_token","YOUR_DEFAULT_USER_TOKEN");
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that happen once even with concurrent callers.
     */
    private static class ApiClientHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return ApiClientHolder.INSTANCE;
    }

    /* 登录用户 */
    public void loginByWechat(String wxCode, Callback<LoginUserBean> callback) {
        // Body shape is {"login_type":1,"login_info":{"wechat_code":wxCode}}, with login_type
        // fixed at 1.
        JSONObject param = new JSONObject();
        try {
            param.put("login_type", 1);
            JSONObject loginInfo = new JSONObject();
            loginInfo.put("wechat_code", wxCode);
            param.put("login_info", loginInfo);
        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with whatever keys were
            // put before the failure.
            e.printStackTrace();
        }
        final RequestBody body = RequestBodies.create(param.toString());
        // No token is sent, and nothing from the response is stored here.
        retrofit.create(ApiService.class).loginUser(body)
                .enqueue(callback);
    }

    /* 绑定用户 */
    public void bindWechat(String wxCode, Callback<UserBindBean> callback) {
        // Builds the same body as loginByWechat and, like it, sends no token; only the service
        // method differs.
        JSONObject param = new JSONObject();
        try {
            param.put("login_type", 1);
            JSONObject loginInfo = new JSONObject();
            loginInfo.put("wechat_code", wxCode);
            param.put("login_info", loginInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBodies.create(param.toString());
        retrofit.create(ApiService.class).bindUser(body)
                .enqueue(callback);
    }

    /**
     * 注销用户
     **/
    public void cancelUser(Callback<UserCancelBean> callback) {
        // Sends only the token, with no body.
        retrofit.create(ApiService.class).cancelUser(getToken())
                .enqueue(callback);
    }

    /**
     * 获取用户信息
     **/
    public void getUserProfile(Callback<UserProfileBean> callback) {
        retrofit.create(ApiService.class).getUserProfile(getToken())
                .enqueue(callback);
    }

    /**
     * 获取CheckIn的状态
     */
    public void getCheckInStatus(Callback<CheckInStatusBean> callback) {
        retrofit.create(ApiService.class).getCheckInStatus(getToken())
                .enqueue(callback);
    }
 
    /* 领取CheckIn奖励 */
    public void claimCheckInReward(int seq, Callback<CheckInRewardBean> callback) {
        JSONObject param = new JSONObject();
        try {
            // Body is {"check_in_seq":seq}; no range check is made on seq here.
            param.put("check_in_seq", seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBodies.create(param.toString());
        retrofit.create(ApiService.class).claimCheckInReward(getToken(), body)
                .enqueue(callback);
    }

    /* 获取猪的状态 */
    public void getPigStatus(Callback<PigStatusBean> callback) {
        retrofit.create(ApiService.class).getPigStatus(getToken())
                .enqueue(callback);
    }

    /**
     * Sent without a token, so it can run before any login.
     */
    public void getConfig(Callback<ConfigBean> callback) {
        retrofit.create(ApiService.class).getConfig()
                .enqueue(callback);
    }

    /* 领取宝箱 */
    public void openPropBox(int propType, long propValue, Callback<PropRewardBean> callback) {
        JSONObject param = new JSONObject();
        try {
            // propType and propValue go out under the keys box_type and box_value; propValue stays
            // a long in the JSON, so large values are not narrowed.
            param.put("box_type", propType);
            param.put("box_value",propValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBodies.create(param.toString());
        retrofit.create(ApiService.class).claimPropReward(getToken(), body)
                .enqueue(callback);
    }

    /* 获取邀请的信息 */
    public void getInvite(Callback<InviteBean> callback) {
        retrofit.create(ApiService.class).getInvite(getToken())
                .enqueue(callback);
    }

    /* 接受邀请，inviteCode：邀请码 */
    public void acceptInvite(String inviteCode, Callback<InviteRewardBean> callback) {
        JSONObject param = new JSONObject();
        try {
            // The code is forwarded as from_invite_code without trimming or validation.
            param.put("from_invite_code", inviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBodies.create(param.toString());
        retrofit.create(ApiService.class).claimInviteReward(getToken(), body)
                .enqueue(callback);
    }

    /* 领取翻倍奖励 */
    public void doubleReward(int rewardType, int rewardValue, int eventId, Callback<RewardDoubleBean> callback) {
         // The event name is a fixed string.
         JSONObject param = new JSONObject();
        try {
             param.put("reward_type", rewardType);
            param.put("reward_value", rewardValue);
            param.put("reward_event_name", "升级");
            // eventId is the only per-call value identifying the event, since reward_event_name
            // does not vary between calls.
            param.put("reward_event_id",eventId);
         } catch (JSONException e) {
            e.printStackTrace();
         }
        final RequestBody body = RequestBodies.create(param.toString());
         retrofit.create(ApiService.class).doubleReward(getToken(), body)
                 .enqueue(callback);
     }

    public void getUpgradeHighestPig( Callback<UpgradeHighestPigBean> callback) {
        // Like getConfig, this sends no token.
        retrofit.create(ApiService.class).getUpgradeHighestPig()
                .enqueue(callback);
    }

    /* 获取 Work 列表 */
     public void getWorkInfoList(Callback<WorkInfoListBean> callback) {
        // Maps to the service method listWorks; only the wrapper name differs.
        retrofit.create(ApiService.class).listWorks(getToken())
                 .enqueue(callback);
     }

    /* 获取单个 Work */
    public void getWork(int workId, Callback<WorkBean> callback) {
        // workId is a separate service argument, not part of a JSON body; ApiService decides where
        // it goes in the request.
        retrofit.create(ApiService.class).getWork(getToken(),workId)
                .enqueue(callback);
    }

    /* 领取任务奖励 */
    public void claimWorkReward(int workId, Callback<WorkRewardBean> callback) {
        retrofit.create(ApiService.class).claimWorkReward(getToken(),workId)
                .enqueue(callback);
    }

    /* 获取提现历史 */
    public void getWithdrawHistory(Callback<WithdrawHistoryBean> callback) {
        retrofit.create(ApiService.class).getWithdrawHistory(getToken())
                .enqueue(callback);
    }

    /* 提交提现 */
    public void  withdraw(int cashNum, Callback<WithdrawBean> callback) {
        JSONObject param = new JSONObject();
        try {
            // No sign or range check is made, so zero or negative amounts are posted unchanged as
            // cash_num.
            param.put("cash_num", cashNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBodies.create(param.toString());
        retrofit.create(ApiService.class).withdraw(getToken(),body)
                .enqueue(callback);
    }

    /* 钱包获取 */
    public void getWallet(Callback<WalletBean> callback) {
        retrofit.create(ApiService.class).getWallet(getToken())
                .enqueue(callback);
    }

    /* 汇报任务信息 */
    public void addTaskTimes(int taskId, Callback<TaskProcessBean> callback) {
        JSONObject param = new JSONObject();
        try {
            // add_times is fixed at 1, so each call reports one increment; reporting three steps
            // takes three calls.
            param.put("add_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBodies.create(param.toString());
        // taskId travels as its own argument while the increment travels in the body.
        retrofit.create(ApiService.class).reportTaskProcess(getToken(),taskId, body)
                .enqueue(callback);
    }

    /* 得到任务列表 */
    public void getTaskList(Callback<TaskListBean> callback) {
        retrofit.create(ApiService.class).getTaskList(getToken()).enqueue(callback);
    }

    /* 领取任务奖励 */
    public void claimTaskReward(int taskId, Callback<TaskRewardBean> callback) {
        retrofit.create(ApiService.class).claimTaskReward(getToken(),taskId)
                .enqueue(callback);
    }

    /* 花金币买猪 */
    public void buyPigByCoin(int pigLevel, Callback<BuyPigByCoinBean> callback) {
        JSONObject param = new JSONObject();
        try {
            // Only the level is sent; no price goes into the request.
            param.put("pig_level", pigLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBodies.create(param.toString());
        retrofit.create(ApiService.class).buyPigByCoin(getToken(), body)
                .enqueue(callback);
    }

    /* 得到轮盘状态 */
    public void getLotteryInfo(Callback<LotteryInfoBean> callback) {
        retrofit.create(ApiService.class).getLotteryInfo(getToken()).enqueue(callback);
    }

    /* 得到轮盘结果 */
    public void getLotteryResult(Callback<LotteryResultBean> callback) {
        // Maps to ApiService.drawLottery, a different endpoint from the one getLotteryInfo uses.
        retrofit.create(ApiService.class).drawLottery(getToken()).enqueue(callback);
    }

    /* 得到钱包历史 */
    public void getWalletHistory(int backIndex, Callback<WalletHistoryBean> callback) {
        // backIndex is forwarded unchanged with no validation.
        retrofit.create(ApiService.class).getWalletHistory(getToken(), backIndex).enqueue(callback);
    }

    /* 汇报猪猪的客户端数据 */
    public void reportPigStatus(String pigInfo, Callback<ReportPigStatusBean> callback) {
        // pigInfo becomes the body verbatim; no JSON is built or checked here, so the caller must
        // pass the complete serialized text.
        final RequestBody body = RequestBodies.create(pigInfo);
        retrofit.create(ApiService.class).reportPigStatus(getToken(), body)
                .enqueue(callback);
    }

    /* 加速猪猪的生产 */
    public void accelerate(int accelerateType, Callback<AccelerateBean> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("accelerate_type", accelerateType);
            // Yields 0 for type 2 and otherwise the coin_way price, so PigConfigManager must hold
            // a config with accelerate data; that lookup runs outside the JSONException catch.
            param.put("accelerate_value", PigConfigManager.getInstance().getAccelerateCost(accelerateType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBodies.create(param.toString());
        retrofit.create(ApiService.class).acceleratePig(getToken(), body)
                .enqueue(callback);
    }
}
