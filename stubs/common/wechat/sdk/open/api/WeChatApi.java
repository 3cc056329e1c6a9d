package common.wechat.sdk.open.api;

/**
 * Stand-in for the WeChat sign-in SDK (not to be had here): WeChat is never installed, so no
 * sign-in can start.
 */
public class WeChatApi {

    private static final WeChatApi INSTANCE = new WeChatApi();

    public static WeChatApi getInstance() {
        return INSTANCE;
    }

    public boolean isInstalled() {
        return false;
    }
}
