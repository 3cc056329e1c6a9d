package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 任务奖励. The data is kept as parsed; callers read only the code.
 */
public class TaskRewardBean extends BaseBean {
}
