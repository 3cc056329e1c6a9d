package net.vallara.trident.inner;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.CallProvider;

/**
 * Stand-in for the Trident analytics SDK's log provider: records each call it gets (method and
 * extras) and prints a line for it.
 */
public class TridentProvider extends CallProvider {

    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static Uri getLogUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".trident/log");
    }

    public static Uri getActivityUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".trident/activity");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String call = method + (extras == null ? "" : " " + extras);
        CALLS.add(call);
        System.out.println("trident provider: " + call);
        return new Bundle();
    }

    @Override
    public boolean onCreate() {
        return true;
    }
}
