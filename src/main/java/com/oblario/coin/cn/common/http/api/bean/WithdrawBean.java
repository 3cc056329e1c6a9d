package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 提现. The data is kept as parsed; callers read only the code.
 */
public class WithdrawBean extends BaseBean {
}
