/*
 * Sets up the application process. Right after attach, the base context is initialised. On create,
 * the main process runs the base class's creation plus analytics, autopilot and local config setup
 * as named tasks through TaskRunner, while any other process runs only the base class's creation.
 * The whole onCreate sits inside a performance trace section that is closed in a finally block, so
 * the section ends even when setup throws.
 */
package com.oblario.coin.cn;

import base.compat.context.ContextInitializer;
import base.compat.os.trace.PerfTrace;

import android.content.Context;
import android.text.TextUtils;

import app.autopilot.AutopilotHelper;
import app.config.PigConfigManager;

import lib.host.app.base.HsApplication;
import lib.task.startup.NamedTask;
import lib.task.startup.TaskRunner;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class PigFarmApplication extends HsApplication {

    private static final String AES_KEY = "config.ya";

    /**
     * The getAppKey override hands back the AES_KEY literal unchanged.
     */
    @Override
    public String getAppKey() {
        return AES_KEY;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base class attaches first, so ContextInitializer receives an application whose base
        // context is already set.
        super.attachBaseContext(base);
        ContextInitializer.init(this);
    }

    @Override
    public void onCreate() {
        PerfTrace.begin("PigFarmApplication#onCreate");
        try {
            final String pkgName = getPackageName();
            if (TextUtils.equals(HsApplication.getProcessName(), pkgName)) {
                //主进程中的时候，才需要进行下面的这些内容
                initTasks();
            } else {
                // Processes other than the main one still run the base class onCreate, but
                // directly and without the analytics, autopilot and config tasks.
                super.onCreate();
            }
        } finally {
            PerfTrace.end();
        }
    }

    public final void initAutopilot() {
        AutopilotHelper.initialize(this);
    }

    public final void initConfig() {
        PigConfigManager.getInstance().loadLocalConfig();
    }

    public final void initUmeng() {
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
    }

    public final void initTasks() {
        List<NamedTask> deferredTasks = new ArrayList<>();
        // The tasks are added in this order. super::onCreate binds to HsApplication's
        // implementation, not this override, so running it does not re-enter the process check
        // above.
        deferredTasks.add(new NamedTask("HSApplication#onCreate", super::onCreate));
        deferredTasks.add(new NamedTask("initUmeng", this::initUmeng));
        deferredTasks.add(new NamedTask("initAutopilot", this::initAutopilot));
        deferredTasks.add(new NamedTask("initConfig", this::initConfig));
        TaskRunner.runAll(deferredTasks);
    }
}
