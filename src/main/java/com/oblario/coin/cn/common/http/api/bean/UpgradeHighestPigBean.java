package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 升级最高等级的猪. The data is kept as parsed; callers read only the code.
 */
public class UpgradeHighestPigBean extends BaseBean {
}
