/*
 * Short toasts on the context held by AppContext, so they need no activity but do need AppContext
 * to be set first.
 */
package common.utils.android;

import android.widget.Toast;

import app.util.AppContext;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(AppContext.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
