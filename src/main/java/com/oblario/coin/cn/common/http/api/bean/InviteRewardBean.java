package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 接受邀请. The data is kept as parsed; callers read only the code.
 */
public class InviteRewardBean extends BaseBean {
}
