package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 邀请信息. The data is kept as parsed; callers read only the code.
 */
public class InviteBean extends BaseBean {
}
