package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 金币买猪. The data is kept as parsed; callers read only the code.
 */
public class BuyPigByCoinBean extends BaseBean {
}
