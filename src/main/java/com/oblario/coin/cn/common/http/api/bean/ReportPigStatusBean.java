package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 汇报猪的状态. The data is kept as parsed; callers read only the code.
 */
public class ReportPigStatusBean extends BaseBean {
}
