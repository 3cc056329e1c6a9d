package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 单个 Work. The data is kept as parsed; callers read only the code.
 */
public class WorkBean extends BaseBean {
}
