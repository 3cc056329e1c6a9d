package com.oblario.coin.cn.common.http.api.bean;

/**
 * Bridge until issue 6 brings the response beans; take issue 6's over this one.
 */
public class BuyPigByCoinBean {
}
