/*
 * Runs a Runnable under a string key and records the key when the run throws NoClassDefFoundError
 * or NoSuchFieldError, so later calls with that key are skipped; any other Throwable goes to
 * Crashlytics and leaves the key runnable.
 */
package app.util;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.HashSet;
import java.util.Set;

/**
 * 安全运行
 * 抛出 {@link NoClassDefFoundError} 或 {@link NoSuchFieldError} 的 key 之后不再执行。
 */
public class SafeRunner {

    public static Set<String> failedKeys = new HashSet<>();

    public static void runGuarded(Runnable notSafeRun, String key) {
        if (failedKeys.contains(key)) {
            return;
        }
        try {
            notSafeRun.run();
        } catch (NoClassDefFoundError | NoSuchFieldError e) {
            failedKeys.add(key);
        } catch (Throwable e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable e2) {
            }
        }
    }

}
