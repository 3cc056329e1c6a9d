/*
 * Checks the login screen. Without the login app installed, the button only shows a toast. A
 * result posted through the static postLoginResult shows its text as a toast, opens the farm and
 * finishes the screen.
 */
package com.oblario.coin.cn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.farm.PigFarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void withoutWeChatTheButtonToastsAndALoginResultOpensTheFarm() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_btn).performClick();
        // Robolectric's package manager lists no such app, so the button takes the not-installed
        // path and shows a toast.
        assertEquals("微信还没有安装！！！", ShadowToast.getTextOfLatestToast());

        // postLoginResult is static, so it reaches the live screen without a reference to it. It
        // acts synchronously, since the assertions follow immediately.
        LoginActivity.postLoginResult("登录成功");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PigFarmActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The finished activity still has to be destroyed to end its lifecycle.
        controller.destroy();
    }
}
