package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 轮盘状态. The data is kept as parsed; callers read only the code.
 */
public class LotteryInfoBean extends BaseBean {
}
