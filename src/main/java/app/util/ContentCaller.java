/*
 * Wraps ContentResolver.call through the application context, so callers get a Bundle or null
 * instead of an exception. callWithRetry repeats calls that return null, and callAsync runs a call
 * on the shared worker handler and drops its result.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.core.CrashlyticsCore;

public class ContentCaller {
    public static Bundle callWithRetry(Context context, Uri uri, String method, String arg, Bundle extras) {
        try {
            int retries = 3;
            // Makes up to three calls and returns the first non-null Bundle, sleeping 3 ms after
            // each null. It then makes a fourth call and returns its result, even if null. A
            // throwable from any call ends the whole method with null.
            for (int i = 0; i < retries; i++) {
                Bundle result;
                result = context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
                if (result != null) {
                    return result;
                }
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    try {
                        CrashlyticsCore.getInstance().logException(e);
                    } catch (Throwable t) {
                        //ignored
                    }
                }
            }
            return context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Bundle call(Context context, Uri uri, String method, String arg, Bundle extras) {
        try {
            return context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Calls through the app's context. */
    public static Bundle call(Uri uri, String method, String arg, Bundle extras) {
        return call(AppContext.getContext(), uri, method, arg, extras);
    }

    public static void callAsync(final Context context, final Uri uri, final String method, final String arg, final Bundle extras) {
        HandlerHub.getInstance().getWorkerHandler().post(() -> call(context, uri, method, arg, extras));
    }
}
