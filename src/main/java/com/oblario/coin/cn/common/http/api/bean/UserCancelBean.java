package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 注销用户. The data is kept as parsed; callers read only the code.
 */
public class UserCancelBean extends BaseBean {
}
