package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 翻倍奖励. The data is kept as parsed; callers read only the code.
 */
public class RewardDoubleBean extends BaseBean {
}
