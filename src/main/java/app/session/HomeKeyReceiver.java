/*
 * Watches the system broadcast that closes system dialogs and records whether its reason was the
 * home key. register clears the flag and listens on the application context. unregister stops
 * listening but leaves the flag as it is, so the flag can be read after unregister to learn
 * whether the home key was pressed during that registration.
 */
package app.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.crashlytics.android.core.CrashlyticsCore;

class HomeKeyReceiver {
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    /**
     * Set from onReceive, which runs on the main thread because no handler is given to
     * registerReceiver. Only register resets it.
     */
    private boolean homeKeyPressed;
    private Context context;

    HomeKeyReceiver(Context context) {
        this.context = context;
        this.filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    void register() {
        homeKeyPressed = false;
        // The receiver object is reused until unregister clears it; the next register then builds
        // a new one.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                        String reason = intent.getStringExtra("reason");
                        if (reason != null && reason.equals("homekey")) {
                            homeKeyPressed = true;
                        }
                    }
                }
            };
        }

        try {
            context.getApplicationContext().registerReceiver(receiver, filter);
        } catch (Throwable t) {
            try {
                CrashlyticsCore.getInstance().logException(t);
            } catch (Throwable ex) {
            }
        }

    }

    void unregister() {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {
                }
            }
            receiver = null;
        }
    }

    boolean isHomeKeyPressed() {
        return homeKeyPressed;
    }
}
