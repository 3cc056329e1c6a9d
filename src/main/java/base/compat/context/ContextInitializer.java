/*
 * Hands the application to both context holders; it has to run before code that reads
 * AppContext.getContext, such as ConfigReader and ToastUtil.
 */
package base.compat.context;

import android.app.Application;

import app.autopilot.config.AppContextHolder;
import app.util.AppContext;

public class ContextInitializer {

    public static void init(Application application) {
        AppContext.setContext(application);
        AppContextHolder.setApplication(application);
    }
}
