/*
 * Abstract Callback subtype fixing the result type to ConfigBean.
 */
package app.config;

import app.network.call.Callback;

import com.oblario.coin.cn.common.http.api.bean.ConfigBean;

public abstract class ConfigCallback implements Callback<ConfigBean> {
}
