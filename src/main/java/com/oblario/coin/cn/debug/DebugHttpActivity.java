/*
 * Debug screen for sending single requests by hand through ApiClient. onCreate inflates
 * activity_http_debug and gives each button a click listener that calls one method on the shared
 * ApiClient instance, using fixed arguments and an anonymous Callback. Every callback reports the
 * result the same way: on success the reply bean's code goes to showSuccess, and on failure the
 * message goes to showFailure, both shown as a toast. Nothing from a reply is stored, and no
 * listener waits for an earlier request, so each tap sends a separate request.
 */
package com.oblario.coin.cn.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.api.ApiClient;
import app.network.call.Callback;
import common.utils.android.ToastUtil;

import com.crazystone.red.coin.cn.R;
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

public class DebugHttpActivity extends Activity {

    /**
     * The toast is the prefix 成功 (success) followed by the code, so a reply with code 0 shows
     * 成功：0.
     */
    public final void showSuccess(int code) {
        ToastUtil.show("成功：" + code);
    }

    /**
     * Shows 失败 (failure) followed by the message from onFailure, unchanged; by Java string
     * concatenation a null message appears as the text null.
     */
    public final void showFailure(String message) {
        ToastUtil.show("失败：" + message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below; without it they return null,
        // and the first setOnClickListener throws.
        setContentView(R.layout.activity_http_debug);

        // loginByWechat is called with a fixed literal string and a callback typed to
        // LoginUserBean; the listener keeps no state, so two quick taps send two logins.
        findViewById(R.id.we_chat_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().loginByWechat("ddddfadsfadsffa", new Callback<LoginUserBean>() {
                    @Override
                    public void onSuccess(LoginUserBean bean) {
                        // getCode returns the int that showSuccess appends to its prefix; no other
                        // field of the bean is read.
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        // The message goes through showFailure as received, so the toast shows
                        // whatever text ApiClient reports.
                        showFailure(message);
                    }
                });
            }
        });

        // bindWechat is sent the same literal string as the login button, so both requests carry
        // identical input; its reply type is UserBindBean.
        findViewById(R.id.we_chat_bind_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().bindWechat("ddddfadsfadsffa", new Callback<UserBindBean>() {
                    @Override
                    public void onSuccess(UserBindBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getUserProfile takes no input besides the callback, and only the reply code is shown,
        // not the profile fields.
        findViewById(R.id.get_user_info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getUserProfile(new Callback<UserProfileBean>() {
                    @Override
                    public void onSuccess(UserProfileBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // cancelUser is sent on a single tap, and the listener asks nothing first; the
        // UserCancelBean code is the only result reported.
        findViewById(R.id.user_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().cancelUser(new Callback<UserCancelBean>() {
                    @Override
                    public void onSuccess(UserCancelBean userCancelBean) {
                        showSuccess(userCancelBean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getConfig returns a ConfigBean; as with every button here, its contents are dropped once
        // the code is toasted.
        findViewById(R.id.get_config_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getConfig(new Callback<ConfigBean>() {
                    @Override
                    public void onSuccess(ConfigBean configBean) {
                        showSuccess(configBean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getPigStatus sends no arguments; the PigStatusBean reply is read only through getCode,
        // so its other fields go unused.
        findViewById(R.id.pig_status_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getPigStatus(new Callback<PigStatusBean>() {
                    @Override
                    public void onSuccess(PigStatusBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // reportPigStatus is given the seven-character literal jsonStr as its first argument,
        // exactly as written.
        findViewById(R.id.report_pig_status_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().reportPigStatus("jsonStr", new Callback<ReportPigStatusBean>() {
                    @Override
                    public void onSuccess(ReportPigStatusBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getUpgradeHighestPig sends only the callback; the UpgradeHighestPigBean reply is handled
        // like the others, with the code on success and the message on failure.
        findViewById(R.id.upgrade_pig_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getUpgradeHighestPig(new Callback<UpgradeHighestPigBean>() {
                    @Override
                    public void onSuccess(UpgradeHighestPigBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // accelerate is called with the fixed int 2; editing that literal is the only way to vary
        // this request from this screen.
        findViewById(R.id.accelerate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().accelerate(2, new Callback<AccelerateBean>() {
                    @Override
                    public void onSuccess(AccelerateBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // openPropBox takes the values 1 and 30, with the second written as a long literal through
        // the L suffix.
        findViewById(R.id.prop_reward_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().openPropBox(1, 30L, new Callback<PropRewardBean>() {
                    @Override
                    public void onSuccess(PropRewardBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // buyPigByCoin receives the fixed value 4, the same literal also passed by the task
        // process, work reward, go to work, withdraw and check-in reward buttons.
        findViewById(R.id.buy_pig_coin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().buyPigByCoin(4, new Callback<BuyPigByCoinBean>() {
                    @Override
                    public void onSuccess(BuyPigByCoinBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // doubleReward is passed three ints, 1, 30 and 34, in that order; 34 is also the value
        // sent by claimTaskReward below.
        findViewById(R.id.reward_double_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().doubleReward(1, 30, 34, new Callback<RewardDoubleBean>() {
                    @Override
                    public void onSuccess(RewardDoubleBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getTaskList has no request arguments; the TaskListBean reply is used only for its code.
        findViewById(R.id.task_list_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getTaskList(new Callback<TaskListBean>() {
                    @Override
                    public void onSuccess(TaskListBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // claimTaskReward is sent 34; nothing here disables the button, so a second tap sends the
        // same claim again.
        findViewById(R.id.task_reward_btn).setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View v) {
            ApiClient.getInstance().claimTaskReward(34, new Callback<TaskRewardBean>() {
                @Override
                public void onSuccess(TaskRewardBean bean) {
                    showSuccess(bean.getCode());
                }

                @Override
                public void onFailure(String message) {
                    showFailure(message);
                }
            });
            }
        });

        // addTaskTimes is sent 4 with a TaskProcessBean callback; onFailure only shows a toast, so
        // a failed request is not retried.
        findViewById(R.id.report_task_process_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().addTaskTimes(4, new Callback<TaskProcessBean>() {
                    @Override
                    public void onSuccess(TaskProcessBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getWorkInfoList sends only the callback and reports the code of its WorkInfoListBean.
        findViewById(R.id.work_list_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getWorkInfoList(new Callback<WorkInfoListBean>() {
                    @Override
                    public void onSuccess(WorkInfoListBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // claimWorkReward and getWork on the next button both pass 4, so the two requests use the
        // same value.
        findViewById(R.id.work_reward_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().claimWorkReward(4, new Callback<WorkRewardBean>() {
                    @Override
                    public void onSuccess(WorkRewardBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getWork replies with a WorkBean; as with the other buttons, only getCode is read from
        // it.
        findViewById(R.id.go_to_work_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getWork(4, new Callback<WorkBean>() {
                    @Override
                    public void onSuccess(WorkBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getLotteryInfo takes no input; this screen does not require a tap here before
        // getLotteryResult, because each listener calls ApiClient on its own.
        findViewById(R.id.lottery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getLotteryInfo(new Callback<LotteryInfoBean>() {
                    @Override
                    public void onSuccess(LotteryInfoBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getLotteryResult replies with a LotteryResultBean, and only its code is shown in the
        // toast.
        findViewById(R.id.go_to_lottery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getLotteryResult(new Callback<LotteryResultBean>() {
                    @Override
                    public void onSuccess(LotteryResultBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getWallet returns a WalletBean; only its code reaches the toast.
        findViewById(R.id.wallet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getWallet(new Callback<WalletBean>() {
                    @Override
                    public void onSuccess(WalletBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getWalletHistory is given 0 as its int argument; it is the only history request here
        // that takes one, since getWithdrawHistory below takes none.
        findViewById(R.id.wallet_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getWalletHistory(0, new Callback<WalletHistoryBean>() {
                    @Override
                    public void onSuccess(WalletHistoryBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // withdraw is sent 4 on a single tap; a failure shows only the returned message.
        findViewById(R.id.withdraw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().withdraw(4, new Callback<WithdrawBean>() {
                    @Override
                    public void onSuccess(WithdrawBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getWithdrawHistory sends only the callback and reports the WithdrawHistoryBean code.
        findViewById(R.id.withdraw_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getWithdrawHistory(new Callback<WithdrawHistoryBean>() {
                    @Override
                    public void onSuccess(WithdrawHistoryBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getInvite takes no input; its InviteBean reply is read for the code only.
        findViewById(R.id.invite_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getInvite(new Callback<InviteBean>() {
                    @Override
                    public void onSuccess(InviteBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // acceptInvite gets the fixed digits 2323232 as a String literal, not as a number.
        findViewById(R.id.invite_reward_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().acceptInvite("2323232", new Callback<InviteRewardBean>() {
                    @Override
                    public void onSuccess(InviteRewardBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // getCheckInStatus has no request arguments and reports the code of its CheckInStatusBean.
        findViewById(R.id.check_in_status_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getCheckInStatus(new Callback<CheckInStatusBean>() {
                    @Override
                    public void onSuccess(CheckInStatusBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });

        // claimCheckInReward is sent 4; this is the last listener registered, and onCreate ends
        // once all of them are set, without sending any request itself.
        findViewById(R.id.check_in_reward_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().claimCheckInReward(4, new Callback<CheckInRewardBean>() {
                    @Override
                    public void onSuccess(CheckInRewardBean bean) {
                        showSuccess(bean.getCode());
                    }

                    @Override
                    public void onFailure(String message) {
                        showFailure(message);
                    }
                });
            }
        });
    }
}
