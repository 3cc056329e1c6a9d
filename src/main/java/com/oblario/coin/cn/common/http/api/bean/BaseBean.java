/*
 * Plain fields filled by name from the server's JSON. data stays whatever the parser made of it,
 * so subclasses only give the answer its own type name.
 */
package com.oblario.coin.cn.common.http.api.bean;

/**
 * The answer envelope of the game server: a code, the data as parsed, a message.
 */
public class BaseBean {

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
