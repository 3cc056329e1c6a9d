package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 签到奖励. The data is kept as parsed; callers read only the code.
 */
public class CheckInRewardBean extends BaseBean {
}
