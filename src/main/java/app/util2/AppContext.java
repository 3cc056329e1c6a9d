package app.util2;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.core.CrashlyticsCore;

public class AppContext {

    public static Application getApplication() {
        try {
            return (Application) context;
        } catch (Throwable e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
                //ignored
            }
            return null;
        }
    }

    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        return context;
    }

}
