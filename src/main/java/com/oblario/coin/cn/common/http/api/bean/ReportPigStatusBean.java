package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 汇报猪的状态. The data is kept as parsed; callers read only the code.
 */
public class ReportPigStatusBean {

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
