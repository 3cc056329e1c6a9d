/*
 * Writes to the Android log only when logging is enabled. setLogEnabled fixes that choice. Until
 * it is called, isEnabled falls back to isDebuggable, which treats the app as debuggable when its
 * signing certificate's issuer contains Android Debug or its versionName ends with develop. The
 * answer is cached once that check succeeds. Every public method funnels into println, which
 * applies this gate.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Logger {
    private enum LogState {
        NOT_SET, ENABLED, DISABLED
    }

    /**
     * Stays NOT_SET until setLogEnabled runs; after that the debuggable check is bypassed.
     */
    private static LogState logState = LogState.NOT_SET;

    public static void debug(String message) {
        println(Log.DEBUG, "DefaultTag", message);
    }

    public static void debug(String tag, String message) {
        println(Log.DEBUG, tag, message);
    }

    public static boolean isDebuggable() {
        if (checked) {
            return debuggable;
        }
        Context context = AppContext.getContext();
        // Without a context the answer is false and is not cached, so a later call checks again.
        if (context == null) {
            return false;
        }
        try {
            // get package info
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            byte[] signature = packageInfo.signatures[0].toByteArray();
            InputStream certStream = new ByteArrayInputStream(signature);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(certStream);

            boolean developVersion = false;
            String versionName = packageInfo.versionName;

            if (!TextUtils.isEmpty(versionName)) {
                if (versionName.endsWith("develop")) {
                    developVersion = true;
                }
            }

            debuggable = (cert.getIssuerDN().toString().contains("Android Debug") || developVersion);
            // The answer is cached only after a full check. After an exception the method returns
            // false and checks again on the next call.
            checked = true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
                //ignored
            }
        }
        return debuggable;
    }

    public static void error(String message) {
        println(Log.ERROR, "DefaultTag", message);
    }

    public static void error(String tag, String message) {
        println(Log.ERROR, tag, message);
    }

    private static boolean checked = false;
    private static boolean debuggable = false;

    public static boolean isEnabled() {
        if (logState == LogState.NOT_SET) {
            return isDebuggable();
        } else {
            return logState == LogState.ENABLED;
        }
    }

    public static void logAd(String message) {
        info("GoldenEyeAd", message);
    }

    public static void info(String tag, String message) {
        println(Log.INFO, tag, message);
    }

    public static void logAdChance(String message) {
        info("GoldenEyeAdChance", message);
    }

    public static void logConfigBlock(String tag, String message) {
        logConfig(tag);

        if (message == null) {
            return;
        }

        // The body also needs isDebuggable, not just isEnabled, so setLogEnabled(true) alone logs
        // only the tag line when the app is not debuggable.
        if (!isDebuggable()) {
            return;
        }

        // Example: a 9000-character message is logged as characters 0-4000, 4000-8000 and
        // 8000-9000, followed by an end line.
        int maxBlock = 4000;
        for (int i = 0; i < message.length(); i += maxBlock) {
            if (message.length() <= i + maxBlock) {
                logConfig(message.substring(i));
            } else {
                logConfig(message.substring(i, i + maxBlock));
            }

        }
        logConfig("log config end");
    }

    public static void logConfig(String message) {
        info("GoldenEyeConfig", message);
    }

    /** When set, logCallSite also names the calling method. */
    public static boolean traceEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logState = enabled ? LogState.ENABLED : LogState.DISABLED;
    }

    public static void info(String message) {
        println(Log.INFO, "DefaultTag", message);
    }

    public static void logCallSite(String message) {
        // Index 1 of the stack trace is the method that called logCallSite. The string is built
        // even when logging is off.
        println(Log.DEBUG, "CallSite", traceEnabled ? new Throwable().getStackTrace()[1] + " " + message : message);
    }

    public static void verbose(String tag, String message) {
        println(Log.VERBOSE, tag, message);
    }

    private static void println(int priority, String tag, String message) {
        if (!isEnabled()) {
            return;
        }
        Log.println(priority, tag, message);
    }
}
