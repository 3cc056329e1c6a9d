/*
 * Application base that, at process start, sets the shared app context first and then starts
 * session tracking, the ads config sync, SDK init, analytics logging, push token registration and
 * alert handling. The ads config manager is kept in a static field so that other code and tests
 * reach it through getAdsConfigManager; the field stays null until onCreate has run. The manager
 * is built from ConfigReader values, and every config it reports is pushed to SdkConfigReader.
 */
package lib.host.app.base;

import android.app.Application;

import com.crazystone.red.coin.cn.R;

import ads.config.AdsConfigManager;
import ads.config.SdkConfigReader;
import app.ads.core.report.TridentLogManager;
import app.alert.AlertManager;
import app.push.PushTokenManager;
import app.session.SessionTracker;
import app.util.ConfigReader;
import app.util.AppContext;
import app.zenvitix.RtotManager;
import lib.init.SdkInitializer;

/**
 * Base application of the app: holds the app key and sets the app context for the code that
 * reads it.
 */
public abstract class HsApplication extends Application {

    /**
     * Cached after the first lookup; Application.getProcessName needs API level 28.
     */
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
        // Comes first, so anything started below that reads AppContext finds the application.
        AppContext.setContext(this);
        registerActivityLifecycleCallbacks(new SessionTracker());
        // Built before SdkInitializer and TridentLogManager, so SdkConfigReader already holds the
        // packaged config when they start.
        adsConfigManager = startAdsConfig();
        SdkInitializer.init(this);
        TridentLogManager.getInstance();
        PushTokenManager.getInstance().register(this);
        RtotManager.getInstance();
        AlertManager.getInstance().register();
    }

    private static AdsConfigManager adsConfigManager;

    public static AdsConfigManager getAdsConfigManager() {
        return adsConfigManager;
    }

    /**
     * The ads config sync (the packaged config, the server's address and keys from the app config),
     * whose config the SDK config reader gets on each change.
     */
    private AdsConfigManager startAdsConfig() {
        final AdsConfigManager manager = new AdsConfigManager(this, R.raw.adconfig, "adsconfig", ConfigReader.getString("Servers", "AdsConfig"),
                ConfigReader.getString("libAdsConfig", "AppKey"), ConfigReader.getString("libAdsConfig", "KeyVersion"),
                Integer.parseInt(ConfigReader.getString("libAdsConfig", "GoldeneyeId")),
                Integer.parseInt(ConfigReader.getString("libAdsConfig", "CapacityId")),
                ConfigReader.getString("libAdsConfig", "SdkVersion"), ConfigReader.getString("libAdsConfig", "Placements"));
        // The listener is only set on the next line, so without this push the current config would
        // not reach the reader until the first change.
        SdkConfigReader.onConfigChanged(manager.getConfigMap());
        manager.setListener(() -> SdkConfigReader.onConfigChanged(manager.getConfigMap()));
        return manager;
    }
}
