/*
 * One page of wallet history as sent: an envelope of code and message around a list of entries.
 * Each entry holds a name, a millisecond timestamp and a value.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

/**
 * @doc: 钱包历史的一页；空的 reward_list 表示没有更多
 */
public class WalletHistoryBean {

    public int code;
    public DataBean data;
    public String message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {

        /**
         * Has no default, so it stays null until filled; readers see null apart from an empty
         * page.
         */
        public List<RewardListBean> reward_list;

        public List<RewardListBean> getReward_list() {
            return reward_list;
        }

        public static class RewardListBean {

            public String name;
            /**
             * Epoch milliseconds.
             */
            public long date;
            /**
             * A double, so fractional amounts such as 0.3 are kept as sent.
             */
            public double value;

            public String getName() {
                return name;
            }

            public long getDate() {
                return date;
            }

            public double getValue() {
                return value;
            }
        }
    }
}
