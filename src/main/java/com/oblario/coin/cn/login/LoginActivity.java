/*
 * Shows a login screen that waits for a login result delivered through the event bus and then
 * moves on. onCreate registers for one named event and onDestroy unregisters it. The static
 * postLoginResult sends a result under that event name. onEvent shows the result, resets the
 * privacy state, opens PigFarmActivity and finishes this screen.
 */
package com.oblario.coin.cn.login;

import android.os.Bundle;

import app.util.Event;
import app.events.EventBus;
import app.events.EventListener;
import app.base.BaseActivity;
import app.util.PrivacyManager;
import common.utils.android.ActivityNavigator;
import common.utils.android.ToastUtil;
import common.wechat.sdk.open.api.WeChatApi;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.farm.PigFarmActivity;

public class LoginActivity extends BaseActivity implements EventListener {

    /**
     * Static so the result can be posted without a reference to this activity; the event name and
     * key must match the ones used in onCreate and onEvent.
     */
    public static void postLoginResult(String result) {
        Event event = new Event();
        event.put("bundle_login_result_code", result);
        EventBus.post("notification_we_chat_login_result", event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBus.register("notification_we_chat_login_result", this);
        // The click handler only reacts when the WeChat API reports the app is not installed, by
        // showing a toast.
        findViewById(R.id.login_btn).setOnClickListener(v -> {
            if (!WeChatApi.getInstance().isInstalled()) {
                ToastUtil.show("微信还没有安装！！！");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public void onEvent(String name, Event event) {
        // Events with any other name are ignored.
        if (!"notification_we_chat_login_result".equals(name)) {
            return;
        }
        String result = event.getString("bundle_login_result_code");
        ToastUtil.show(result);
        PrivacyManager.getInstance().resetPrivacy();
        ActivityNavigator.start(this, PigFarmActivity.class);
        finish();
    }
}
