package app.api;

import app.network.call.Callback;

import com.oblario.coin.cn.common.http.api.bean.BuyPigByCoinBean;

/**
 * Bridge until issue 6 ("API client") lands: the store's PigItemView names buyPigByCoin, and javac
 * compiles this excluded file through the source path. Take issue 6's ApiClient over this one.
 */
public final class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void buyPigByCoin(int pigLevel, Callback<BuyPigByCoinBean> callback) {
        callback.onFailure("ApiClient comes with issue 6");
    }
}
