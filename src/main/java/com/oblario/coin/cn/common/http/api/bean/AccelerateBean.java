package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 加速. The data is kept as parsed; callers read only the code.
 */
public class AccelerateBean extends BaseBean {
}
