package lib.host.app.base;

import android.app.Application;

import app.ads.core.report.TridentLogManager;
import app.alert.AlertManager;
import app.push.PushTokenManager;
import app.session2.SessionTracker;
import app.util2.AppContext;
import app.zenvitix.RtotManager;
import lib.init.SdkInitializer;

/**
 * Base application of the app: holds the app key and sets the app context for the code that
 * reads it.
 */
public abstract class HsApplication extends Application {

    private static String processName;

    public abstract String getAppKey();

    public static String getProcessName() {
        if (processName == null) {
            processName = Application.getProcessName();
        }
        return processName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setContext(this);
        registerActivityLifecycleCallbacks(new SessionTracker());
        SdkInitializer.init(this);
        TridentLogManager.getInstance();
        PushTokenManager.getInstance().register2(this);
        RtotManager.getInstance();
        AlertManager.getInstance().register();
    }
}
