package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: Work 奖励. The data is kept as parsed; callers read only the code.
 */
public class WorkRewardBean extends BaseBean {
}
