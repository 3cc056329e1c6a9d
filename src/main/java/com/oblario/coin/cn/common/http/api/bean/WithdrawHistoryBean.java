package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 提现历史. The data is kept as parsed; callers read only the code.
 */
public class WithdrawHistoryBean {

    public int code;
    public Object data;
    public String message;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
