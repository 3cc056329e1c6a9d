package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 轮盘结果. The data is kept as parsed; callers read only the code.
 */
public class LotteryResultBean extends BaseBean {
}
