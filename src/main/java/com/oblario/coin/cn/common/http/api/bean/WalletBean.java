/*
 * Wallet answer with a typed data part: the coin count as an integer and the red-packet balance as
 * a double, read through the getters.
 */
package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 钱包：金币和红包余额
 */
public class WalletBean {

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

        public int current_pig_coin;
        /**
         * A double, so a fractional balance such as 0.35 is kept as sent.
         */
        public double red_packet;

        public int getCurrent_pig_coin() {
            return current_pig_coin;
        }

        public double getRed_packet() {
            return red_packet;
        }
    }
}
