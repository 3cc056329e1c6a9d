package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 单个 Work. The data is kept as parsed; callers read only the code.
 */
public class WorkBean {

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
